package org.zalmelor.sparkimpl.plugin.mycontact;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URLEncoder;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

import org.zalmelor.spark.component.PersonUiButton;
import org.zalmelor.spark.component.TreeLabel;
import org.zalmelor.spark.encryptordecrypt.Azdg;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.OrgContact;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.util.BrowserLauncher;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class MyContactTreeEditorRender extends AbstractCellEditor implements
		TreeCellEditor, MouseListener {

	private LocalPreferences localPreferences = SettingsManager
			.getLocalPreferences();

	PersonUiButton phoneButton;

	PersonUiButton emailButton;

	Label phoneLabel;

	Label emailLabel;

	// User Interface
	private TreeLabel label;

	private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	private Object value;

	public MyContactTreeEditorRender() {
		label = new TreeLabel();

		panel.add(label);

		phoneButton = new PersonUiButton(
				SparkRes.getImageIcon("ON_PHONE_IMAGE"));
		panel.add(phoneButton, BorderLayout.EAST);

		emailButton = new PersonUiButton(
				SparkRes.getImageIcon("SEND_MAIL_IMAGE_16x16"));
		panel.add(emailButton, BorderLayout.EAST);
		emailButton.addMouseListener((new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {

			}

			@Override
			public void mousePressed(MouseEvent arg0) {

				MyContact person = null;
				CheckNode node = (CheckNode) value;
				if (node.getAssociatedObject() instanceof MyContact) {
					person = (MyContact) node.getAssociatedObject();
					String username = SparkManager.getSessionManager()
							.getUsername();
					String pwd = SparkManager.getSessionManager().getPassword();
					StringBuffer unp = new StringBuffer(username);
					unp.append("&").append(pwd);
					StringBuffer sb = new StringBuffer("http://");
					sb.append(SparkManager.getSessionManager().getConnection()
							.getHost());
					sb.append(":8090/myportal/control/sendEmail?unp=");
					sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
					try {
						sb.append("&jumpToEmail=")
								.append(person.getEmailAddress() == null ? "" : URLEncoder.encode(person.getEmailAddress(), "UTF-8"))
								.append("&jumpfromContact=Y");
						BrowserLauncher.openURL(sb.toString());
					} catch (IOException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(null, Res.getString("browser.open.error"), Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
					}
				}
				stopCellEditing();
			}

			@Override
			public void mouseExited(MouseEvent arg0) {

			}

			@Override
			public void mouseEntered(MouseEvent arg0) {

			}

			@Override
			public void mouseClicked(MouseEvent arg0) {

			}
		}));
	}

	public Object getCellEditorValue() {
		return value.toString();
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		this.value = value;

		label.setFont(tree.getFont());
		label.setText(value.toString());

		MyContact person = null;
		CheckNode node = (CheckNode) value;
		if (node.getAssociatedObject() instanceof MyContact) {
			person = (MyContact) node.getAssociatedObject();

			String contactName = person.getNickname();
			if (contactName == null || contactName.trim().length() == 0) {
				contactName = person.getContactName();
			}
			if (person instanceof OrgContact) {
				OrgContact oc = (OrgContact) person;
				if (oc.getOrgName() != null
						&& oc.getOrgName().trim().length() > 0) {
					contactName += "(" + oc.getOrgName() + ")";
				}
			}

			label.setText(contactName);
			label.setIcon(SparkRes.getImageIcon("TREE_LEAF_IMAGE"));

			String phoneNumber = person.getPhoneNumber();
			if (phoneNumber == null || phoneNumber.trim().length() == 0) {
				phoneNumber = person.getTelephoneNumber();
			}
			if (phoneNumber != null) {
				if (localPreferences.isShowPhone()) {
					phoneButton.setText(phoneNumber);
				} else {
					phoneButton.setText("");
				}
				phoneButton.setIcon(SparkRes
						.getImageIcon("ON_PHONE_IMAGE"));

			} else {
				phoneButton.setText("");
				phoneButton.setIcon(null);
			}
			if (person.getEmailAddress() != null) {
				if (localPreferences.isShowEmail()) {
					emailButton.setText(person.getEmailAddress());
				} else {
					emailButton.setText("");
				}
				emailButton.setIcon(SparkRes
						.getImageIcon("SEND_MAIL_IMAGE_16x16"));
			} else {
				emailButton.setText("");
				emailButton.setIcon(null);
			}
		} else {
			phoneButton.setText("");
			phoneButton.setIcon(null);
			emailButton.setText("");
			emailButton.setIcon(null);
		}
		label.setSelected(isSelected);

		Icon icon = node.getIcon();
		if (icon != null) {
			label.setIcon(icon);
		}

		return panel;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		System.out.println("Clicked: " + value.toString());
		stopCellEditing();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
