/*
 * Shows one address-book contact as a grid of labelled text fields and wraps it in a non-modal
 * dialog with OK and Close buttons. The constructor fills the fields from the contact, and
 * invokeDialog builds the dialog, finds its buttons by their localized text and attaches the
 * behaviour. For a plain contact, OK sends the edited fields to the server through
 * MyContactManager and copies them back into the contact only on success. For an Organization or
 * OrgContact, the fields are made read-only and the OK button becomes an edit button that opens a
 * browser page instead. The errors field carries the server's failure text from updateMyContact to
 * the OK handler.
 */
package org.zalmelor.sparkimpl.plugin.mycontact;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.zalmelor.spark.encryptordecrypt.Azdg;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.OrgContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.Organization;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.BrowserLauncher;

/**
 * 显示MyContact的信息.
 *
 */
public class MyContactDialog extends JPanel {
    /**
     * Contact being shown. Its setters are called only by updateLocal, after the server has
     * accepted the update.
     */
    MyContact myContact;
    JLabel title;
    JScrollPane pane;
    TextArea remark;
    /**
     * This field and the two after it are filled from the contact but never added to the layout.
     * They only carry the ids into the MyContact built by updateMyContact.
     */
    JTextField myContactId;
    JTextField partyId;
    JTextField myContactGroupId;
    JTextField contactName;
    JTextField nickname;
    JTextField telephoneNumber;
    JTextField phoneNumber;
    JTextField emailAddress;
    JTextField contactAddress;
    JTextField companyName;
    JTextField companyAddress;
    JTextField companyPhome;
    JTextField companyFax;
    /**
     * Set in invokeDialog to the pane's OK button, and null until then. Its text is changed to the
     * edit label for organization contacts, which is what the OK handler branches on.
     */
    JButton okButton;
    /**
     * Written by updateMyContact when an update fails, and shown in the OK handler's error
     * message.
     */
    String errors = "";
    /**
     * Every field is built with its value from the contact before any layout is done, so the
     * updated object can later be rebuilt from the fields.
     */
    public MyContactDialog(final MyContact myContact) {
        this.myContact = myContact;
        
        setLayout(new GridBagLayout());
        myContactId = new JTextField(myContact.getMyContactId());
        partyId = new JTextField(myContact.getPartyId());
        myContactGroupId = new JTextField(myContact.getMyContactGroupId());
        contactName = new JTextField(myContact.getContactName());
        nickname = new JTextField(myContact.getNickname());
        telephoneNumber = new JTextField(myContact.getTelephoneNumber());
        phoneNumber = new JTextField(myContact.getPhoneNumber());
        emailAddress = new JTextField(myContact.getEmailAddress());
        contactAddress = new JTextField(myContact.getContactAddress());
        companyName = new JTextField(myContact.getCompanyName());
        companyAddress = new JTextField(myContact.getCompanyAddress());
        companyPhome = new JTextField(myContact.getCompanyPhome());
        companyFax = new JTextField(myContact.getCompanyFax());
        
        // The grid has four columns of label/field pairs. The single title field is reused for
        // each label, since a label needs no later access.
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.contactName"), JLabel.RIGHT);
        add(title,new GridBagConstraints(0, 0, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        // The name and nickname fields have weightx 1.0, so columns 1 and 3 take the extra width
        // when the panel is wider than it needs to be.
        add(contactName,new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.nickname"), JLabel.RIGHT);
        add(title,new GridBagConstraints(2, 0, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(nickname,new GridBagConstraints(3, 0, 1, 1, 1.0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.telephoneNumber"), JLabel.RIGHT);
        add(title,new GridBagConstraints(0, 1, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(telephoneNumber,new GridBagConstraints(1, 1, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.phoneNumber"), JLabel.RIGHT);
        add(title,new GridBagConstraints(2, 1, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(phoneNumber,new GridBagConstraints(3, 1, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.contactAddress"), JLabel.RIGHT);
        add(title,new GridBagConstraints(0, 2, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        // The address spans three columns (1 to 3), so it lines up under both field columns of the
        // rows above.
        add(contactAddress,new GridBagConstraints(1, 2, 3, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.companyName"), JLabel.RIGHT);
        add(title,new GridBagConstraints(0, 3, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(companyName,new GridBagConstraints(1, 3, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.emailAddress"), JLabel.RIGHT);
        add(title,new GridBagConstraints(2, 3, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(emailAddress,new GridBagConstraints(3, 3, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.companyPhome"), JLabel.RIGHT);
        add(title,new GridBagConstraints(0, 4, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(companyPhome,new GridBagConstraints(1, 4, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.companyFax"), JLabel.RIGHT);
        add(title,new GridBagConstraints(2, 4, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(companyFax,new GridBagConstraints(3, 4, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.companyAddress"), JLabel.RIGHT);
        add(title,new GridBagConstraints(0, 5, 1, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        add(companyAddress,new GridBagConstraints(1, 5, 3, 1, 0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
        		0));
        
        title = new JLabel(Res.getString("plugin.mycontact.mycontactinfo.mycontact.remark"), JLabel.RIGHT);
        add(title,new GridBagConstraints(0, 6, 1, 1,1.0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
        		0));
        
        // An AWT TextArea, five rows by fifteen columns, with only a vertical scrollbar. It spans
        // the full width like the address rows.
        remark = new TextArea(myContact.getRemark(), 5, 15, TextArea.SCROLLBARS_VERTICAL_ONLY);
        add(remark,new GridBagConstraints(1, 6, 3, 1, 1.0, 0,
        		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }
    
    /**
     * Walks the component tree depth first and appends every JButton to the given list. It does
     * not descend into a JButton's own children. A null component adds nothing, but the list
     * itself must be non-null.
     */
    public static void loadButtons(JComponent comp, List<JButton> buttons) {
        if (comp == null) {
            return;
        }
        for (Component c : comp.getComponents()) {
            if (c instanceof JButton) {
                buttons.add((JButton) c);
            } else if (c instanceof JComponent) {
                loadButtons((JComponent) c, buttons);
            }
        }
    }
    
    /**
     * Shows this panel in a dialog centred on screen. Returns right after showing it, since the
     * dialog is non-modal.
     */
    public void invokeDialog() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        
        Object[] options = { Res.getString("ok"),
        		Res.getString("close") };
        // The option pane holds this panel and offers two buttons labelled with the localized OK
        // and Close strings. Those labels are how the buttons are found again below.
        final JOptionPane pane = new JOptionPane(this,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                options, options[0]);

        mainPanel.add(pane, BorderLayout.CENTER);
        // A fresh, empty JOptionPane is used only to get a dialog owned by the main window and
        // titled with the contact name. Its content is replaced by mainPanel a few lines down.
        final JDialog dlg = new JOptionPane().createDialog(SparkManager.getMainWindow(), myContact.getContactName());
        dlg.setModal(false);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.pack();
        // Called after pack, so the dialog is fixed at 600 by 400 pixels whatever the packed size
        // was.
        dlg.setSize(600, 400);
        dlg.setResizable(false);
        dlg.setContentPane(mainPanel);
        dlg.setLocationRelativeTo(null);
        
        PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String value = (String) pane.getValue();
                System.out.println("p value:"+value+" e.property:"+e.getPropertyName());
                if (!dlg.isVisible())
                    return;
                if (Res.getString("close").equals(value)) {
                    dlg.dispose();
                }
                else if (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
                    if (validateInput()) {
                    }
                }
            }

        };
        // The JOptionPane builds its own buttons, so a recursive search is the way to reach them
        // and attach listeners.
        final List<JButton> buttons = new ArrayList<JButton>();
        loadButtons(pane, buttons);
        for (final JButton component : buttons) {
            if (Res.getString("ok").equals(component.getText())) {
            	okButton = component;
            	// A single listener handles both modes. It checks the button's text at click time,
            	// because the text is switched to the edit label only after this listener is
            	// attached.
            	component.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
		            	// The edit branch is taken only when the OK button shows the edit label,
		            	// which invokeDialog sets for Organization and OrgContact contacts.
		            	if (e.getSource() == okButton && okButton.getText().equals(Res.getString("menuitem.edit"))) {
		            		// Read-only contacts are edited in the web application
		            		String username = SparkManager.getSessionManager().getUsername();
                    		String pwd = SparkManager.getSessionManager().getPassword();
                    		// Joins the session username and password with "&". For example, u1
                    		// and p1 give "u1&p1", which is encrypted below and sent as the unp
                    		// parameter.
                    		StringBuffer unp = new StringBuffer(username);
                    		unp.append("&").append(pwd);
                    		// The URL starts from the host of the current XMPP connection.
                    		StringBuffer sb = new StringBuffer("http://");
                    		sb.append(SparkManager.getSessionManager().getConnection().getHost());

                    		// The path is chosen by contact class and type: organizations get an
                    		// info page by partyId, and org contacts get a linkman page that also
                    		// passes the owning organization id. If no branch matches, the
                    		// encrypted value follows the host directly.
                    		if (myContact instanceof Organization && ((Organization)myContact).getType().equals(Organization.ORGANIZATION_TYPE_CUSTOMER)) {
                    			sb.append(":8090/customermgr/control/customerInfoAgent?partyId="+myContact.getMyContactId()+"&unp=");
                    		}
                    		else if (myContact instanceof Organization && ((Organization)myContact).getType().equals(Organization.ORGANIZATION_TYPE_SUPPLIER)) {
                    			sb.append(":8090/suppliermgr/control/supplierInfoAgent?partyId="+myContact.getMyContactId()+"&unp=");
                    		}
                    		else if (myContact instanceof OrgContact && ((OrgContact)myContact).getType().equals(Organization.ORGANIZATION_TYPE_CUSTOMER)) {
                    			sb.append(":8090/customermgr/control/customerLinkmanInfoAgent?partyIdCustomer="+((OrgContact)myContact).getOrgId()+"&partyId="+myContact.getMyContactId()+"&unp=");
                    		}
                    		else if (myContact instanceof OrgContact && ((OrgContact)myContact).getType().equals(Organization.ORGANIZATION_TYPE_SUPPLIER)) {
                    			sb.append(":8090/suppliermgr/control/supplierLinkmanInfoAgent?partyIdCustomer="+((OrgContact)myContact).getOrgId()+"&partyId="+myContact.getMyContactId()+"&unp=");
                    		}
                    		// Encrypts the joined credentials with Azdg and appends the result as
                    		// the unp value that ends every path above.
                    		sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
                    		try {
								BrowserLauncher.openURL(sb.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(null, Res.getString("browser.open.error"), Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
							}
		                    // The dialog is disposed whether or not the browser opened. A launch
		                    // failure is reported in its own error box first.
		                    dlg.dispose();
		                    
		            	}
		            	else {
		            		// When the update fails, the dialog stays open with the user's edits,
		            		// and the server's result text (or a fallback message) is shown.
		            		if (!updateMyContact()) {
		            			JOptionPane.showMessageDialog(null, Res.getString("title.error")+":"+errors, Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		            		}
		            		else {
		            			updateLocal();
		            			dlg.dispose();
		            		}
		            	}
					}
				});
            	// Re-checks the input after every change to the name or telephone field and
            	// enables the OK button only while validateInput passes.
            	DocumentListener dl = new DocumentListener() {
                    public void warn() {
                        if (validateInput()) {
                            if (okButton != null) {
                            	okButton.setEnabled(true);
                            }
                        }
                        else {
                            if (okButton != null) {
                            	okButton.setEnabled(false);
                            }
                        }

                    }
                    public void removeUpdate(DocumentEvent e) {
                        warn();
                    }

                    public void insertUpdate(DocumentEvent e) {
                        warn();
                    }

                    public void changedUpdate(DocumentEvent e) {
                        warn();
                    }
                };
                // Only these two fields are watched, because validateInput checks only these two.
                contactName.getDocument().addDocumentListener(dl);
                telephoneNumber.getDocument().addDocumentListener(dl);
            }
            else if (Res.getString("close").equals(component.getText())) {
            	// Close just disposes the dialog. Nothing is sent and the contact is unchanged.
            	component.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						dlg.dispose();
					}
				});
            }
        }
        // The dialog is shown before the OK button is relabelled and the fields are locked, so
        // organization contacts briefly show the normal labels.
        dlg.setVisible(true);
        dlg.toFront();
        dlg.requestFocus();
        if (myContact instanceof OrgContact || myContact instanceof Organization) {
        	if (okButton != null) {
        		okButton.setText(Res.getString("menuitem.edit"));
        		disableInput();
        	}
        }
    }
    
    /**
     * Always false for Organization and OrgContact. Otherwise the name must contain a non-space
     * character, and a non-blank telephone must parse as a long.
     */
    private boolean validateInput () {
    	if (myContact instanceof OrgContact || myContact instanceof Organization) {
        	return false;
        }
    	boolean result = true;
    	if (contactName.getText() == null || contactName.getText().trim().length() == 0) {
    		result = false;
    	}
    	
    	// Blankness is checked on the trimmed text, but the untrimmed text is parsed. So "12345"
    	// passes, while " 12345" or "123-45" fails and pops a message naming the telephone field.
    	if (telephoneNumber.getText() != null && telephoneNumber.getText().trim().length() > 0) {
    		try {
        		Long.parseLong(telephoneNumber.getText());
        	}
        	catch (Exception e) {
        		result = false;
        		JOptionPane.showMessageDialog(this, Res.getString("plugin.mycontact.mycontactinfo.mycontact.telephoneNumber")+"必须为数字。");
        	}
    	}
    	return result;
    }
    
	/**
	 * Builds a new MyContact from the current field values instead of changing the shown one, so
	 * the original stays unchanged if the server rejects the update.
	 */
	private boolean updateMyContact() {
		MyContact contact = new MyContact();
		contact.setMyContactId(myContactId.getText());
		contact.setPartyId(partyId.getText());
		contact.setMyContactGroupId(myContactGroupId.getText());
		contact.setContactName(contactName.getText());
		contact.setNickname(nickname.getText());
		contact.setTelephoneNumber(telephoneNumber.getText());
		contact.setPhoneNumber(phoneNumber.getText());
		contact.setEmailAddress(emailAddress.getText());
		contact.setContactAddress(contactAddress.getText());
		contact.setCompanyName(companyName.getText());
		contact.setCompanyAddress(companyAddress.getText());
		contact.setCompanyPhome(companyPhome.getText());
		contact.setCompanyFax(companyFax.getText());
		contact.setRemark(remark.getText());
		
		XMPPConnection con = SparkManager.getSessionManager().getConnection();
		MyContactManager contactManager = new MyContactManager(con);
		MyContactIQ resultIq = contactManager.updateMyContact(contact);
		
		// Success only when a response came back and its result equals "success". Any other result
		// string becomes the error text.
		if (resultIq != null && resultIq.getResult().equals("success")) {
			return true;
		}
		else {
			// A null response means no reply was obtained, so the localized update-error text is
			// used.
			errors = resultIq != null ? resultIq.getResult() : Res.getString("addressbooks.update.error.info");
			return false;
		}
	}
	
	/**
	 * Locks all fields, including the three hidden id fields, so organization contacts can only be
	 * changed through the edit page.
	 */
	private void disableInput () {
		remark.setEditable(false);
		myContactId.setEditable(false);
        partyId.setEditable(false);
        myContactGroupId.setEditable(false);
        contactName.setEditable(false);
        nickname.setEditable(false);
        telephoneNumber.setEditable(false);
        phoneNumber.setEditable(false);
        emailAddress.setEditable(false);
        contactAddress.setEditable(false);
        companyName.setEditable(false);
        companyAddress.setEditable(false);
        companyPhome.setEditable(false);
        companyFax.setEditable(false);
	}
	
	/**
	 * Copies the accepted field values into the contact passed to the constructor, so whoever
	 * holds that object sees the update.
	 */
	private void updateLocal() {
		myContact.setMyContactId(myContactId.getText());
		myContact.setPartyId(partyId.getText());
		myContact.setMyContactGroupId(myContactGroupId.getText());
		myContact.setContactName(contactName.getText());
		myContact.setNickname(nickname.getText());
		myContact.setTelephoneNumber(telephoneNumber.getText());
		myContact.setPhoneNumber(phoneNumber.getText());
		myContact.setEmailAddress(emailAddress.getText());
		myContact.setContactAddress(contactAddress.getText());
		myContact.setCompanyName(companyName.getText());
		myContact.setCompanyAddress(companyAddress.getText());
		myContact.setCompanyPhome(companyPhome.getText());
		myContact.setCompanyFax(companyFax.getText());
		myContact.setRemark(remark.getText());
	}
}
