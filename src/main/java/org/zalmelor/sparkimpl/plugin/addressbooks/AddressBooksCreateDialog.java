/*
 * A form panel for entering one contact's name, company, department, two phone numbers and email,
 * shown by invoke inside a dialog whose first button creates or updates the contact. On create it
 * sends the entry through AddressBooksManager.createBookInfo, appends a row to the shared table
 * model and records the new server id in AddressBooksUIComponent.mapID. It then clears the form
 * for the next entry. On update it sends the entry with the id from setID and rewrites the
 * selected table row.
 */
package org.zalmelor.sparkimpl.plugin.addressbooks;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.zalmelor.sparkimpl.plugin.addressbooks.AddressBookInfo.AddressbookItem;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.log.Log;

public class AddressBooksCreateDialog extends JPanel {

	private JLabel nameLabel = new JLabel();
	private JLabel companyNameLabel = new JLabel();
	private JLabel departmentNameLabel = new JLabel();
	private JLabel tellLabel = new JLabel();
	private JLabel phonTellLabel = new JLabel();
	private JLabel emailLabel = new JLabel();

	/**
	 * The table and model come from the caller; this panel only adds rows to them or rewrites rows
	 * in them.
	 */
	private JTable table;
	private DefaultTableModel defaultModel;

	private AddressBooksManager addressBooksManager;

	private TextField companyNameField = new TextField();
	private TextField departmentNameField = new TextField();
	private TextField tellField = new TextField();
	private TextField phonTellField = new TextField();
	private TextField emailField = new TextField();
	private TextField nameField = new TextField();
	/**
	 * Server id of the entry being edited, set through setID before invoke; only the update path
	 * reads it.
	 */
	private String id;

	public AddressBooksCreateDialog(JTable table,DefaultTableModel defaultModel) {

		// If jbInit throws, the exception is only logged and the manager, table and model stay
		// null, so invoke would fail later.
		try {
			jbInit();
			addressBooksManager=new AddressBooksManager();
			this.table=table;
			this.defaultModel=defaultModel;
		} catch (Exception e) {
			Log.error(e);
		}
	}
	
	private void jbInit() throws Exception {

		companyNameField.setFont(new Font("default", Font.PLAIN, 13));
		departmentNameField.setFont(new Font("default", Font.PLAIN, 13));
		tellField.setFont(new Font("default", Font.PLAIN, 13));
		phonTellField.setFont(new Font("default", Font.PLAIN, 13));
		emailField.setFont(new Font("default", Font.PLAIN, 13));
		nameField.setFont(new Font("default", Font.PLAIN, 13));

		// Each row y pairs a label in column 0 with a field in column 1. Only the fields have
		// weightx 1.0, so any extra width goes to them.
		this.setLayout(new GridBagLayout());


		// Layout basic components
		this.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		this.add(companyNameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(companyNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		this.add(departmentNameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(departmentNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		this.add(tellField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(tellLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		this.add(phonTellField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(phonTellLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		this.add(emailField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(emailLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		
		// Translate dialog panel.
		ResourceUtils.resLabel(nameLabel, nameField,
				Res.getString("addressbooks.own.name") + ":");
		ResourceUtils.resLabel(companyNameLabel, companyNameField,
				Res.getString("addressbooks.company.name") + ":");
		ResourceUtils.resLabel(departmentNameLabel, departmentNameField,
				Res.getString("addressbooks.department.name") + ":");
		ResourceUtils.resLabel(tellLabel, tellField,
				Res.getString("addressbooks.tell") + ":");
		ResourceUtils.resLabel(phonTellLabel, phonTellField,
				Res.getString("addressbooks.phone.tell") + ":");
		ResourceUtils.resLabel(emailLabel, emailField,
				Res.getString("addressbooks.email") + ":");
	}


	/**
	 * The operater text becomes the first button's label. The listener also compares it against
	 * the addressbooks.create and addressbooks.update resources, so a caller must pass one of
	 * those two strings for the button to do anything.
	 */
	public void invoke(Component parent,String operater) {

		TitlePanel titlePanel = new TitlePanel(
				Res.getString("addressbooks.create.info"),
				Res.getString("addressbooks.edit.info.alert"),
				SparkRes.getImageIcon("user_addressbook_IMAGE"), true);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(titlePanel, BorderLayout.NORTH);

		Object[] options = new Object[] { operater, Res.getString("close") };
		final JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);

		mainPanel.add(pane, BorderLayout.CENTER);
		final JDialog dlg = new JOptionPane().createDialog(parent,
				Res.getString("addressbooks.info"));
		
		dlg.pack();
		dlg.setSize(400, 350);
		dlg.setContentPane(mainPanel);
		dlg.setLocationRelativeTo(parent);

		// JOptionPane fires a value property change only when the value changes, so every branch
		// that keeps the dialog open sets the value back to UNINITIALIZED_VALUE; without that, a
		// second press of the same button would be ignored. That reset fires this listener again
		// with a String that matches no branch.
		PropertyChangeListener changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				Object o = pane.getValue();
				// An Integer value, such as a standard option code, hides the dialog without any
				// action.
				if (o instanceof Integer) { // This can happen
					dlg.setVisible(false);
					return;
				}
				String value = (String) pane.getValue();

				// Close only hides the dialog and leaves the table as it is.
				if (Res.getString("close").equals(value)) {

					dlg.setVisible(false);

				} else if (Res.getString("addressbooks.create").equals(value)) {
					// check name.
					if (validatePanel()) {
						// The packet carries exactly one entry marked create, and the first entry
						// of the reply is read back below.
						AddressBookInfo info = new AddressBookInfo();
						AddressbookItem item = getAddressbookItem();
						item.setOperater("create");
						info.setAddressbookItems(item);
						try {
							info = addressBooksManager.createBookInfo(SparkManager
									.getSessionManager().getConnection(), info);
							item = info.getAddressbookItems().get(0);
							// Success is judged by the returned entry carrying a non-empty id; a
							// null or empty id is treated as a failed create.
							if (null != item.getAddressbookId() && !"".equals(item.getAddressbookId())) {
								showMessage(Res
										.getString("addressbooks.create.ok"),
										Res.getString("addressbooks.create.alert"));
								//放入表格
								Vector<String> rowData=new Vector<String>();
								// The sequence column is the row count plus one, so with 3 rows
								// the new row shows 4, and mapID maps that same "4" to the server
								// id.
								int index=table.getRowCount()+1;
								rowData.add(String.valueOf(index));//序号
								rowData.add(item.getName());
								rowData.add(item.getCompanyName());
								rowData.add(item.getDepartmentName());
								rowData.add(item.getTell());
								rowData.add(item.getPhoneTell());
								rowData.add(item.getEmail());
								AddressBooksUIComponent.mapID.put(String.valueOf(index), item.getAddressbookId());
								defaultModel.addRow(rowData);

								// Clearing the fields and resetting the value keeps the dialog
								// open for another entry.
								setNcikName("");
								setCompanyName("");
								setDepartmentName("");
								setTell("");
								setPhonTell("");
								setEmail("");
								
								pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
							} else {
								showError(Res.getString("addressbooks.create.error.info"));
								pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
							}
						} catch (XMPPException e1) {
							showError(Res.getString("addressbooks.create.error.info"));
							pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
						}
					} else {
						pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					}
				} else if (Res.getString("addressbooks.update").equals(value)) {
					// check name.
					if (validatePanel()) {
						AddressBookInfo info = new AddressBookInfo();
						AddressbookItem item = getAddressbookItem();
						item.setAddressbookId(id);
						item.setOperater("update");
						info.setAddressbookItems(item);
						try {
							info = addressBooksManager.createBookInfo(SparkManager
									.getSessionManager().getConnection(), info);
							// The selected row is read before the dialog is hidden. Columns 1 to 6
							// are then rewritten from the values that were sent, not from the
							// server reply, and column 0 keeps its sequence number.
							int row=table.getSelectedRow();
							dlg.setVisible(false);
							showMessage(Res
									.getString("addressbooks.update.ok.info"),
									Res.getString("addressbooks.create.alert"));
							defaultModel.setValueAt(item.getName(), row, 1);
							defaultModel.setValueAt(item.getCompanyName(), row, 2);
							defaultModel.setValueAt(item.getDepartmentName(), row, 3);
							defaultModel.setValueAt(item.getTell(), row, 4);
							defaultModel.setValueAt(item.getPhoneTell(), row, 5);
							defaultModel.setValueAt(item.getEmail(), row, 6);

						} catch (XMPPException e1) {
							showError(Res.getString("addressbooks.update.error.info"));
							pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
						}
					} else {
						pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					}
				}
			}
		};
		table.revalidate();
		pane.addPropertyChangeListener(changeListener);
		// The dialog from createDialog is modal, so setVisible blocks until it is hidden; that is
		// why the listener has to be attached before this call.
		dlg.setVisible(true);

		dlg.toFront();
		dlg.requestFocus();
	}

	// Getters for the panel
	/**
	 * 得到联系人姓名
	 * 
	 * @return
	 */
	public String getNcikName() {
		return nameField.getText();
	}

	/**
	 * 得到联系人邮箱
	 * 
	 * @return
	 */
	public String getEmail() {
		return emailField.getText();
	}

	public String getPhonTell() {
		return phonTellField.getText();
	}

	public String getTell() {
		return tellField.getText();
	}

	public String getDepartmentName() {
		return departmentNameField.getText();
	}

	public String getCompanyName() {
		return companyNameField.getText();
	}

	// Setters for the panel
	public void setNcikName(String name) {
		nameField.setText(name);
	}

	public void setEmail(String email) {
		emailField.setText(email);
	}
	
	public void setCompanyName(String companyName) {
		companyNameField.setText(companyName);
	}
	
	public void setDepartmentName(String departmentName) {
		departmentNameField.setText(departmentName);
	}
	
	public void setTell(String tell) {
		tellField.setText(tell);
	}
	
	public void setPhonTell(String phonTell) {
		phonTellField.setText(phonTell);
	}	

	/**
	 * Both message helpers use this panel as the parent, so their popups are placed relative to
	 * the form.
	 */
	private void showError(String errorMessage) {
		JOptionPane.showMessageDialog(this, errorMessage,
				Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
	}

	private void showMessage(String message, String title) {
		JOptionPane.showMessageDialog(this, message, title,
				JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Only the name is checked. On an empty name the error is shown, focus moves to the name
	 * field, and false keeps the dialog open.
	 */
	private boolean validatePanel() {
		if (!ModelUtil.hasLength(getNcikName())) {
			showError(Res.getString("addressbooks.name.error"));
			nameField.requestFocus();
			return false;
		}
		
		return true;
	}

	/**
	 * Sets the 通讯录ID.
	 * 
	 * @param id
	 */
	public void setID(String id) {
		this.id = id;
	}
	
	/**
	 * Builds a fresh entry from the current field texts with no id or operater set; the create and
	 * update branches add those.
	 */
	private AddressbookItem getAddressbookItem() {
		AddressbookItem info = new AddressbookItem();
		info.setName(getNcikName());
		info.setCompanyName(getCompanyName());
		info.setDepartmentName(getDepartmentName());
		info.setTell(getTell());
		info.setPhoneTell(getPhonTell());
		info.setEmail(getEmail());

		return info;
	}
}
