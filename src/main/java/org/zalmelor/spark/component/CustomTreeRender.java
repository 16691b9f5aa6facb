/*
 * Draws every organization-tree row with this one reused panel. Each row shows the tree's text, or
 * a person's name, followed by phone and email buttons whose text follows the local show-phone and
 * show-email preferences. Each call resets all label and button state, since no row may inherit
 * what the previous row painted.
 */
package org.zalmelor.spark.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class CustomTreeRender extends JPanel implements TreeCellRenderer {
	private LocalPreferences localPreferences = SettingsManager
			.getLocalPreferences();

	private TreeLabel label;
	PersonUiButton phoneButton;
	PersonUiButton emailButton;

	public CustomTreeRender() {
		// Create tree label
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		add(label = new TreeLabel());
		// 电话
		phoneButton = new PersonUiButton(
				SparkRes.getImageIcon("ON_PHONE_IMAGE"));
		// FlowLayout ignores the BorderLayout.EAST constraint, so the three components line up
		// left to right in the order they were added.
		add(phoneButton, BorderLayout.EAST);
		// 电子邮件
		emailButton = new PersonUiButton(
				SparkRes.getImageIcon("SEND_MAIL_IMAGE_16x16"));
		add(emailButton, BorderLayout.EAST);
		label.setForeground(UIManager.getColor("Tree.textForeground"));
		this.setBackground(Color.white);
	}

	// TreeCellRenderer Specific
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// Supplies the display text for non-person nodes; person nodes overwrite it with the name
		// a few lines below.
		String stringValue = tree.convertValueToText(value, selected, expanded,
				leaf, row, hasFocus);

		setEnabled(tree.isEnabled());
		// Set Font
		label.setFont(tree.getFont());

		label.setText(stringValue);
		//设置电话和email字体
		phoneButton.setFont(tree.getFont());
		// The buttons take the tree font too, so phone and email text match the name.
		emailButton.setFont(tree.getFont());
		OrganizationInfo.Person person = null;
		// Requires every node to be a CheckNode; another type throws ClassCastException.
		CheckNode node = (CheckNode) value;
		if (node.getAssociatedObject() instanceof OrganizationInfo.Person) {
			person = (OrganizationInfo.Person) node.getAssociatedObject();
			label.setText(person.getName());
			// 设置电话号码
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
		}else{
			// Non-person rows blank both buttons; otherwise they would repeat the last person's
			// phone and email.
			phoneButton.setText("");
			phoneButton.setIcon(null);
			emailButton.setText("");
			emailButton.setIcon(null);
		}

		// Set selection states
		label.setSelected(selected);
		// Focus passes to the label along with selection, so the focused row can be drawn
		// differently.
		label.setFocus(hasFocus);

		// Set icon
		if (leaf) {
			// Use the CheckNode icon if specified.
			label.setIcon(node.getIcon());
		} else if (expanded) {
			// Folders get no icon whether expanded or collapsed; only leaves show the CheckNode
			// icon.
			label.setIcon(null);
		} else {
			label.setIcon(null);
		}

		return this;
	}
}
