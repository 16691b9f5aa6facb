/*
 * Renders each contact-tree cell as one reused panel: a label followed by a phone button and an
 * email button. For every cell the renderer rewrites the label text and icon and both buttons'
 * text and icons from the node's associated object. Because the same panel draws every row, each
 * branch has to reset the buttons so that values from the previous row do not carry over. The
 * settings for showing the phone and email text are read from local preferences on every call, so
 * a change in those settings shows up on the next repaint.
 */
package org.zalmelor.sparkimpl.plugin.mycontact;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import org.zalmelor.spark.component.PersonUiButton;
import org.zalmelor.spark.component.TreeLabel;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactGroup;
import org.zalmelor.sparkimpl.plugin.mycontact.model.OrgContact;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * 树与树节点的渲染
 */
public class MyContactTreeRender extends JPanel implements TreeCellRenderer {    
	/**
	 * Fetched once when the renderer is built; isShowPhone and isShowEmail are still asked on each
	 * render.
	 */
	private LocalPreferences localPreferences = SettingsManager.getLocalPreferences();
	private TreeLabel label;
	PersonUiButton phoneButton;
	PersonUiButton emailButton;

	/**
	 * Creates a default renderer.
	 */
	public MyContactTreeRender() {
		super();
		// A left-aligned FlowLayout with zero gaps puts the label and the two buttons side by side
		// in the order they are added.
		setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
		
		// The label is added first so the name comes before the phone and email buttons.
		add( label = new TreeLabel());
		
		phoneButton = new PersonUiButton(SparkRes.getImageIcon("ON_PHONE_IMAGE"));
		add(phoneButton, java.awt.BorderLayout.EAST);
		
		emailButton = new PersonUiButton(SparkRes.getImageIcon("SEND_MAIL_IMAGE_16x16"));
		add(emailButton, java.awt.BorderLayout.EAST);		
		
		// Only the initial colour is set here; selection and focus state are passed to the label
		// on each render.
		label.setForeground(UIManager.getColor("Tree.textForeground"));
		setBackground(Color.white);
	}

	/**
	 * Sets the value of the current tree cell to value. If selected is true, the cell will be drawn as if selected. If expanded is true the node is currently expanded and if leaf is true the node represets a leaf and if hasFocus is true the node currently has focus. tree is the JTree the receiver is being configured for. Returns the Component that the renderer uses to draw the value.
	 * 
	 * @return Component
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Starts from the tree's default text for the value; the contact branch below replaces it
		// with a computed name.
		String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
		
		// Every call returns this same panel, so each property must be set again on every call.
		setEnabled(tree.isEnabled());
		label.setFont(tree.getFont());
		label.setText(stringValue);
		
		phoneButton.setFont(tree.getFont());
		emailButton.setFont(tree.getFont());

		
		MyContact person = null;
		// The cast assumes every node in the tree is a CheckNode; any other node type throws
		// ClassCastException here.
		CheckNode node = (CheckNode) value;
		if (node.getAssociatedObject() instanceof MyContact) {
			person = (MyContact) node.getAssociatedObject();
			String contactName = person.getNickname();
			// A blank or null nickname falls back to the contact name. For example, nickname "  "
			// and contact name "Li" give "Li".
			if (contactName == null || contactName.trim().length() == 0){
				contactName = person.getContactName();
			}
			
			// Organisation contacts get their organisation name in brackets when it is not blank,
			// e.g. "Li" with org "Sales" becomes "Li(Sales)".
			if (person instanceof OrgContact){
				OrgContact oc = (OrgContact)person;
				if (oc.getOrgName() != null && oc.getOrgName().trim().length() > 0){
					contactName+="("+oc.getOrgName()+")";
				}			
			}
			
			label.setText(contactName);
			label.setIcon(SparkRes.getImageIcon("TREE_LEAF_IMAGE"));
			// A blank mobile number falls back to the telephone number. Only a null result hides
			// the phone icon; an empty string still shows it.
			String phoneNumber = person.getPhoneNumber();
			if (phoneNumber == null || phoneNumber.trim().length()==0){
				phoneNumber = person.getTelephoneNumber();
			}
			// The icon appears whenever a number exists, and the number text appears only when the
			// show-phone preference is on.
			if (phoneNumber != null){
				if(localPreferences.isShowPhone()){
					phoneButton.setText(phoneNumber);
				}else{
					phoneButton.setText("");
				}
				
				phoneButton.setIcon(SparkRes.getImageIcon("ON_PHONE_IMAGE"));
			}else{
				phoneButton.setText("");
				phoneButton.setIcon(null);
			}
			
			// The email button follows the same rule: icon when an address exists, text only when
			// the show-email preference is on.
			if (person.getEmailAddress() != null){
				if (localPreferences.isShowEmail()){
					emailButton.setText(person.getEmailAddress());
				}else{
					emailButton.setText("");
				}
				emailButton.setIcon(SparkRes.getImageIcon("SEND_MAIL_IMAGE_16x16"));
			}else{
				emailButton.setText("");
				emailButton.setIcon(null);
			}
			
		} else if (node.getAssociatedObject() instanceof MyContactGroup){

			// Group nodes and all other nodes clear both buttons so that a reused panel does not
			// show a previous contact's details.
			phoneButton.setText("");
			phoneButton.setIcon(null);
			
			emailButton.setText("");
			emailButton.setIcon(null);	
		}else{
			phoneButton.setText("");
			phoneButton.setIcon(null);
			
			emailButton.setText("");
			emailButton.setIcon(null);
		}
		// The label draws its own selection and focus look, since the panel's background stays
		// white.
		label.setSelected(selected);
		label.setFocus(hasFocus);
		

		// A node's own icon, such as a presence icon, takes the place of the leaf image set above;
		// the earlier icon stays when the node has none.
		Icon icon = node.getIcon();
		if (icon != null) {
			label.setIcon(icon);
		}
		// The same panel is returned for every row; JTree paints it and then reuses it for the
		// next cell.
		return this;
	}
}
