/*
 * A contact group as a plain record: its id, a party id and a display name, each kept as a string,
 * with getters and setters that do no checking or linking.
 */
package org.zalmelor.sparkimpl.plugin.mycontact.model;

/**
 * 联系人组
 */
public class MyContactGroup {
	private String myContactGroupId;	
	private String partyId;		
     private String contactGroupName;

	public String getMyContactGroupId() {
		return myContactGroupId;
	}
	public void setMyContactGroupId(String myContactGroupId) {
		this.myContactGroupId = myContactGroupId;
	}
	public String getPartyId() {
		return partyId;
	}
	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}
	public String getContactGroupName() {
		return contactGroupName;
	}
	
	public void setContactGroupName(String contactGroupName) {
		this.contactGroupName = contactGroupName;
	}
	
}
