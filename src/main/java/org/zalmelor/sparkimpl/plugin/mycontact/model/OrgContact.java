/*
 * Extends MyContact with a type string and an organization id and name. Like the base class, it
 * only stores values, which are all null until set.
 */
package org.zalmelor.sparkimpl.plugin.mycontact.model;

/**
 * 客户或供应商组织的联系人
 */
public class OrgContact extends MyContact {
	private String type;
	private String orgId;
	private String orgName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
