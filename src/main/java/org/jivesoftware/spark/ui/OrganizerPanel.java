/*
 * Holds the single shared organizer panel, an empty BorderLayout panel that ContactMainPanel
 * places in its CENTER, along with a styled button that switches back to the contact list. The
 * constructor is private, so getOrganizerPanel creates the instance lazily. Clicking the button
 * goes through ContactMainPanel's no-argument accessor, so ContactMainPanel must already have been
 * created by then.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.ResourceUtils;

public class OrganizerPanel implements ActionListener {

	private static OrganizerPanel organizer;
	private JPanel mainPanel;
	private JPanel xghPanel;
	private JPanel ogranzierPanel;
	private JButton organizerButton = new JButton();

	/**
	 * The tree and avatar icons are loaded once per instance, when the object is built.
	 */
	ImageIcon openIcon = SparkRes.getImageIcon("TREE_OPEN_IMAGE");
	ImageIcon closeIcon = SparkRes.getImageIcon("TREE_CLOSE_IMAGE");
	ImageIcon leafIcon = SparkRes.getImageIcon("TREE_LEAF_IMAGE");
	ImageIcon offline = SparkRes.getImageIcon("DEFAULT_AVATAR_16x16_IMAGE");

	private OrganizerPanel() {
		mainPanel = new JPanel(new BorderLayout());
		
		ogranzierPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		
		organizerButton.addActionListener(this);
		organizerButton.setIcon(SparkRes.getImageIcon("button.sipt.organizerImag"));
		ResourceUtils.resButton(organizerButton, Res.getString("button.sipt.organizer"));
		organizerButton.setForeground(Color.black);
		// Shows a hand cursor while hovering and the default cursor on leaving.
		organizerButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent mouseEvent) {
				organizerButton.setCursor(GraphicUtils.HAND_CURSOR);
			}

			public void mouseExited(MouseEvent mouseEvent) {
				organizerButton.setCursor(GraphicUtils.DEFAULT_CURSOR);
			}
		});
		organizerButton.setHorizontalAlignment(SwingConstants.LEFT);

	}

	/**
	 * Builds the instance on the first call and returns the same one afterwards.
	 */
	public static OrganizerPanel getOrganizerPanel() {
		if (null == organizer) {
			organizer = new OrganizerPanel();
			return organizer;
		}

		return organizer;
	}

	/* 返回仪表盘mainPanel */
	public JPanel getManinPanl() {
		return mainPanel;
	}
	public JPanel getXghJPanel() {
		return xghPanel;
	}

	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(organizerButton)) {
			// Shows the contact list unconditionally, then refreshes the containing panel so the
			// swap is painted.
			ContactMainPanel.getContactMainPanel().showContactList();
			ContactMainPanel.getContactMainPanel().getMainPanel().updateUI();
		}
	}

}
