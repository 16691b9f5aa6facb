/*
 * Holds one contact as fourteen string fields with plain getters and setters. Nothing is
 * validated, defaulted or derived, so each field stays null until it is set.
 */
package org.zalmelor.sparkimpl.plugin.mycontact.model;

/**
 * 联系人
 */
public class MyContact {
	/**
	 * Identifier of the contact; this class never assigns it, so a new instance keeps null until a
	 * caller sets one.
	 */
	private String myContactId;
	private String partyId;
	/**
	 * Refers to a group by id only; no group object is held, so keeping the id current is left to
	 * callers.
	 */
	private String myContactGroupId;
	private String contactName;
	private String nickname;
	/**
	 * Separate from phoneNumber below; setting one leaves the other unchanged.
	 */
	private String telephoneNumber;
	private String phoneNumber;
	/**
	 * Kept as plain text; no address format is checked.
	 */
	private String emailAddress;
	private String contactAddress;
	private String companyName;
	private String companyAddress;
	/**
	 * The accessors for this field are getCompanyPhome and setCompanyPhome, so callers must use
	 * that spelling.
	 */
	private String companyPhome;
	private String companyFax;
	/**
	 * Free text with no length limit or check in this class.
	 */
	private String remark;

	public String getMyContactId() {
		return myContactId;
	}

	public void setMyContactId(String myContactId) {
		this.myContactId = myContactId;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getMyContactGroupId() {
		return myContactGroupId;
	}

	public void setMyContactGroupId(String myContactGroupId) {
		this.myContactGroupId = myContactGroupId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyPhome() {
		return companyPhome;
	}

	public void setCompanyPhome(String companyPhome) {
		this.companyPhome = companyPhome;
	}

	public String getCompanyFax() {
		return companyFax;
	}

	public void setCompanyFax(String companyFax) {
		this.companyFax = companyFax;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
