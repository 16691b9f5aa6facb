/*
 * Defines an IQ packet whose child element carries address book entries to write and ids to
 * remove. Callers add entries and ids, then getChildElementXML turns both lists into one
 * addressBooks element in the address-books namespace, entries first and ids after.
 * AddressbookItem is the plain holder for one entry's fields.
 */
package org.zalmelor.sparkimpl.plugin.addressbooks;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class AddressBookInfo extends IQ {
	private List<AddressbookItem> addressbookItems;
	/**
	 * Ids queued by addToDel; each one becomes its own items element holding a single item.
	 */
	private List<String> toDel = new ArrayList<String>();

	public List<String> getToDel() {
		return toDel;
	}

	public void addToDel(String id) {
		this.toDel.add(id);
	}

	public List<AddressbookItem> getAddressbookItems() {
		return addressbookItems;
	}

	/**
	 * Appends one entry rather than replacing the list built in the constructor, so calling it
	 * twice sends two addressbook elements.
	 */
	public void setAddressbookItems(AddressbookItem addressbookItem) {
		this.addressbookItems.add(addressbookItem);
	}

	public AddressBookInfo() {
		addressbookItems = new ArrayList<AddressbookItem>();
	}

	/**
	 * Every field value goes through escapeForXML, so characters such as < or & in user input stay
	 * text inside the markup. The element names, including ncikname and phonTell, must stay
	 * exactly as written. With one entry and ids a and b, the output is one addressBooks element
	 * holding one addressbook element and then two separate items elements.
	 */
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<addressBooks xmlns=\"address-books\">");
		for (AddressbookItem item : addressbookItems) {
			buf.append("<addressbook>");
			buf.append("<addressbookId>").append(StringUtils.escapeForXML(item.getAddressbookId()))
					.append("</addressbookId>");
			buf.append("<ncikname>").append(StringUtils.escapeForXML(item.getName())).append("</ncikname>");
			buf.append("<companyName>").append(StringUtils.escapeForXML(item.getCompanyName()))
					.append("</companyName>");
			buf.append("<departmentName>").append(StringUtils.escapeForXML(item.getDepartmentName()))
					.append("</departmentName>");
			buf.append("<tell>").append(StringUtils.escapeForXML(item.getTell())).append("</tell>");
			buf.append("<phonTell>").append(StringUtils.escapeForXML(item.getPhoneTell()))
					.append("</phonTell>");
			buf.append("<email>").append(StringUtils.escapeForXML(item.getEmail())).append("</email>");
			buf.append("<operater>").append(StringUtils.escapeForXML(item.getOperater())).append("</operater>");
			buf.append("</addressbook>");
		}
		for (String str : toDel) {
			buf.append("<items>");
			buf.append("<item>").append(StringUtils.escapeForXML(str)).append("</item>");
			buf.append("</items>");
		}
		buf.append("</addressBooks>");
		return buf.toString();
	}

	/**
	 * One address book entry. Its operater string is written as the operater element, and the
	 * dialog sets it to create or update.
	 */
	public static class AddressbookItem {

		private String addressbookId;
		private String name;
		private String companyName;
		private String departmentName;
		private String tell;
		private String phoneTell;
		private String email;
		private String username;
		private String operater;

		public String getOperater() {
			return operater;
		}

		public void setOperater(String operater) {
			this.operater = operater;
		}

		public String getAddressbookId() {
			return addressbookId;
		}

		public void setAddressbookId(String addressbookId) {
			this.addressbookId = addressbookId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCompanyName() {
			return companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}

		public String getDepartmentName() {
			return departmentName;
		}

		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}

		public String getTell() {
			return tell;
		}

		public void setTell(String tell) {
			this.tell = tell;
		}

		public String getPhoneTell() {
			return phoneTell;
		}

		public void setPhoneTell(String phoneTell) {
			this.phoneTell = phoneTell;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

	}
}
