/*
 * Holds one parsed contact payload: a command string plus four lists of groups, personal contacts,
 * supplier organizations and customer organizations. The lists start empty, so the add methods can
 * be called at once. Getters return the stored list itself and setters keep the caller's list, so
 * later changes on either side are shared. main parses a small sample string with dom4j to see
 * whether it reads as XML.
 */
package org.zalmelor.sparkimpl.plugin.mycontact.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 用户自己的联系人信息
 * 
 */

public class MyContactInfo  {

	private String command;

	/**
	 * Because each list starts empty, a fresh object reports no contacts rather than null; a
	 * setter given null would undo that, and the matching add method would then throw.
	 */
	private List<MyContactGroup> myContactGroups = new ArrayList<MyContactGroup>();
	private List<MyContact> myContacts = new ArrayList<MyContact>();
	private List<Organization> supplierContacts = new ArrayList<Organization>();
	private List<Organization> customerContacts = new ArrayList<Organization>();

	public void addCustomerContact(Organization myContact) {
		this.customerContacts.add(myContact);
	}

	public void addSupplierContact(Organization myContact) {
		this.supplierContacts.add(myContact);
	}

	public void addMyContactGroup(MyContactGroup myContactGroup) {
		this.myContactGroups.add(myContactGroup);
	}
	
	public void addMyContact(MyContact myContact) {
		this.myContacts.add(myContact);
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<MyContactGroup> getMyContactGroups() {
		return myContactGroups;
	}

	public void setMyContactGroups(List<MyContactGroup> myContactGroups) {
		this.myContactGroups = myContactGroups;
	}

	public List<MyContact> getMyContacts() {
		return myContacts;
	}

	public void setMyContacts(List<MyContact> myContacts) {
		this.myContacts = myContacts;
	}

	public List<Organization> getSupplierContacts() {
		return supplierContacts;
	}

	public void setSupplierContacts(List<Organization> supplierContacts) {
		this.supplierContacts = supplierContacts;
	}

	public List<Organization> getCustomerContacts() {
		return customerContacts;
	}

	public void setCustomerContacts(List<Organization> customerContacts) {
		this.customerContacts = customerContacts;
	}

	public static void main(String[] args) throws IOException, SAXException,
			Exception {
		String xml=" <my-contact-info id=\"1\">\n"+
			"<command/>\n"+
			"</my-contact-info>\n";
		SAXReader saxReader = new SAXReader();

		try {  
			 Document document = saxReader.read(new StringReader(xml));  
            
         document.getRootElement();  
      
       
		} catch (DocumentException e) {  
           e.printStackTrace();  
       } 
	}
}
