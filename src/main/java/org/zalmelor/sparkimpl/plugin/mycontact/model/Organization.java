/*
 * An Organization is a MyContact with a free-form type string, for which the two constants give
 * CUSTOMER and SUPPLIER, and a list of OrgContact people that starts empty so addOrgContact works
 * at once.
 */
package org.zalmelor.sparkimpl.plugin.mycontact.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系组织
 */
public class Organization extends MyContact {

	public static String ORGANIZATION_TYPE_CUSTOMER="CUSTOMER";
	public static String ORGANIZATION_TYPE_SUPPLIER="SUPPLIER";

	

	String type;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	List<OrgContact> orgContacts = new ArrayList<OrgContact>();
	
	public List<OrgContact> getOrgContacts() {
		return orgContacts;
	}

	public void setOrgContacts(List<OrgContact> orgContacts) {
		this.orgContacts = orgContacts;
	}

	
	public void addOrgContact(OrgContact myContact) {
		this.orgContacts.add(myContact);
	}
}
