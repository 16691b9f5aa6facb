/*
 * Edits organization-tree rows as a panel holding a name label and phone and email buttons, so
 * that a press on a row can act on the person behind it. JTree calls getTreeCellEditorComponent
 * first. That call stores the node in value, which the email button's press handler and
 * getCellEditorValue read later. For a person node, each button shows its text only when the local
 * preferences allow it, but keeps its icon whenever that data exists. Pressing the email button
 * opens a browser on a portal URL built from the session host and the encrypted login, then ends
 * editing.
 */
package org.zalmelor.spark.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URLEncoder;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

import org.zalmelor.spark.encryptordecrypt.Azdg;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.util.BrowserLauncher;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class CustomTreeEditorRender extends AbstractCellEditor implements
		TreeCellEditor, MouseListener {
	private LocalPreferences localPreferences = SettingsManager
			.getLocalPreferences();
	PersonUiButton phoneButton;
	PersonUiButton emailButton;
	Label phoneLabel;
	Label emailLabel;
	private TreeLabel label;
	private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	/**
	 * Holds the node from the last getTreeCellEditorComponent call; the press handler and
	 * getCellEditorValue depend on that call having happened.
	 */
	private Object value;

	public CustomTreeEditorRender() {
		// Create tree label
		label = new TreeLabel();
		panel.add(label);
		// 电话
		phoneButton = new PersonUiButton(
				SparkRes.getImageIcon("ON_PHONE_IMAGE"));
		// FlowLayout ignores the BorderLayout.EAST constraint, so the label, phone button and
		// email button sit left to right in the order they were added.
		panel.add(phoneButton, BorderLayout.EAST);
		// 电子邮件
		emailButton = new PersonUiButton(
				SparkRes.getImageIcon("SEND_MAIL_IMAGE_16x16"));
		panel.add(emailButton, BorderLayout.EAST);
		emailButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {

			}

			@Override
			public void mouseEntered(MouseEvent arg0) {

			}

			@Override
			public void mouseExited(MouseEvent arg0) {

			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				OrganizationInfo.Person person = null;
				// Assumes the tree is built from CheckNode objects; any other node type throws
				// ClassCastException here.
				CheckNode node = (CheckNode) value;
				if (node.getAssociatedObject() instanceof OrganizationInfo.Person) {
					person = (OrganizationInfo.Person) node
							.getAssociatedObject();
					String username = SparkManager.getSessionManager()
							.getUsername();
					String pwd = SparkManager.getSessionManager().getPassword();

					// Joins the user name and password as name&password, for example user1 and
					// secret give user1&secret. The pair is then encrypted with Azdg before it
					// goes into the unp query parameter.
					StringBuffer unp = new StringBuffer(username);
					unp.append("&").append(pwd);
					StringBuffer sb = new StringBuffer("http://");
					sb.append(
							SparkManager.getSessionManager().getConnection()
									.getHost()).append(":");
					sb.append("8090");
					sb.append("/myportal/control/sendEmail?unp=");
					sb.append(Azdg.encrypt(unp.toString(), Azdg.key));

					try {
						// A null email becomes an empty jumpToEmail value. Otherwise URL encoding
						// turns characters such as @ into %40, so the address survives the query
						// string.
						sb.append("&jumpToEmail=").append(person.getEmail() == null ? "" : URLEncoder.encode(person.getEmail(), "UTF-8"))
								.append("&jumpfromContact=Y");
						// The catch covers both the encoding step and the browser launch, because
						// UnsupportedEncodingException is an IOException.
						BrowserLauncher.openURL(sb.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs on every press, whether or not the node is a person, so the tree leaves
				// editing mode after each click.
				stopCellEditing();
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {

			}
		});

	}

	// editor methods
	public Object getCellEditorValue() {
		return value.toString();
	}

	// TreeCellEditor Specific
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		this.value = value;
		label.setFont(tree.getFont());
		// The default text is the node's toString; person nodes replace it with the person's name
		// just below.
		label.setText(value.toString());
		OrganizationInfo.Person person = null;
		CheckNode node = (CheckNode) value;
		if (node.getAssociatedObject() instanceof OrganizationInfo.Person) {
			person = (OrganizationInfo.Person) node.getAssociatedObject();
			label.setText(person.getName());
			// A null phone clears both the text and the icon, so a button never shows an icon for
			// missing data.
			if (person.getPhone() != null) {
				if (localPreferences.isShowPhone()) {
					phoneButton.setText(person.getPhone());
				} else {
					phoneButton.setText("");
				}
				phoneButton.setIcon(SparkRes
						.getImageIcon("ON_PHONE_IMAGE"));
			} else {
				phoneButton.setText("");
				phoneButton.setIcon(null);
			}
			// 设置电子邮件
			if (person.getEmail() != null) {
				if (localPreferences.isShowEmail()) {
					emailButton.setText(person.getEmail());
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
			// One panel serves every edited row, so non-person nodes must clear both buttons or
			// they would keep the previous person's text and icons.
			phoneButton.setText("");
			phoneButton.setIcon(null);
			emailButton.setText("");
			emailButton.setIcon(null);
		}

		// Set selection states
		label.setSelected(isSelected);

		// Set icon
		if (leaf) {
			// Only leaves get the node's icon; folders show none whether expanded or collapsed.
			label.setIcon(node.getIcon());
		} else if (expanded) {
			label.setIcon(null);
		} else {
			label.setIcon(null);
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
