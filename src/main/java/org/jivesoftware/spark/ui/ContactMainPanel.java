/*
 * Switches the area under the roster's top level between an organizer panel and a contact list
 * scroll pane, inside one BorderLayout panel driven by two buttons. The one-argument
 * getContactMainPanel creates a single shared instance, and the no-argument getContactMainPanel
 * fetches it later; OrganizerPanel also uses the no-argument version. The contact button always
 * sits at NORTH. The organizer panel or the contact list takes CENTER, and the organizer button is
 * added at SOUTH only while the contact list shows. Two boolean flags record which view is shown
 * and are kept in step with each component's visibility.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.ResourceUtils;

/**
 * 花名册的第一层下面划分三个panel，该类用于对该三个panel进行处理<br>
 * 包含的panel有：本地树形结构，仪表盘，贡献人<br>
 * 
 */
public class ContactMainPanel implements ActionListener {

	/**
	 * Shared instance; stays null until the one-argument getContactMainPanel runs.
	 */
	private static ContactMainPanel contactMain;
	private JPanel mainPanel = new JPanel();// 仪表盘与贡献人都加载到该pannel上
	private JPanel qunPanel = new JPanel();
	private OrganizerPanel organizer;// 仪表盘
	/**
	 * These start true and false to match the constructor, which puts the organizer in CENTER
	 * (when loading is enabled) and leaves the contact list out.
	 */
	private boolean organizerVisible = true;// 仪表盘是否显示
	private boolean contactVisible = false;// 贡献人是否显示
	private JButton organizerButton = new JButton();// 切换到仪表盘
	private JButton contactButton = new JButton();// 切换到贡献人
	private JScrollPane contactListScrollPane;// 贡献人

	public ContactMainPanel(JScrollPane contactListScrollPane) {
		mainPanel.setLayout(new BorderLayout());
		qunPanel.setLayout(new BorderLayout());
		contactButton.setIcon(SparkRes.getImageIcon("button.sipt.organizerImag"));
		organizerButton.setIcon(SparkRes.getImageIcon("button.sipt.contactImag"));
		ResourceUtils.resButton(organizerButton, Res.getString("button.sipt.organizer"));
		ResourceUtils.resButton(contactButton, Res.getString("button.sipt.contact"));
		setButtonStyle(contactButton);
		setButtonStyle(organizerButton);
		this.contactListScrollPane = contactListScrollPane;
		organizer = OrganizerPanel.getOrganizerPanel();
		mainPanel.add(contactButton, BorderLayout.NORTH);
		// When Workspace.isLoadOrg() is false, CENTER starts empty even though organizerVisible is
		// true, and the first click on the contact button then shows the contact list.
		if (Workspace.isLoadOrg()) {
			mainPanel.add(organizer.getManinPanl(), BorderLayout.CENTER);
		}
		qunPanel.setBackground((Color) UIManager.get("List.background"));
		contactButton.addActionListener(this);
		organizerButton.addActionListener(this);
	}

	/**
	 * Gives a button black, left-aligned text and a hand cursor while the mouse is over it, and
	 * restores the default cursor on exit.
	 */
	public void setButtonStyle(final JButton button) {
		button.setForeground(Color.BLACK);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent mouseEvent) {
				button.setCursor(GraphicUtils.HAND_CURSOR);
			}

			public void mouseExited(MouseEvent mouseEvent) {
				button.setCursor(GraphicUtils.DEFAULT_CURSOR);
			}
		});
	}

	/**
	 * Returns null if called before the one-argument overload has created the instance.
	 */
	public static ContactMainPanel getContactMainPanel() {
		return contactMain;
	}

	/**
	 * Creates the instance on the first call only; later calls ignore the scroll pane passed in
	 * and return the existing one.
	 */
	public static ContactMainPanel getContactMainPanel(final JScrollPane contactListScrollPane) {
		if (null == contactMain) {
			contactMain = new ContactMainPanel(contactListScrollPane);
			return contactMain;
		}
		return contactMain;
	}

	/**
	 * 把仪表盘起起
	 */
	private void showOrganizer() {
		contactButton.setIcon(SparkRes.getImageIcon("button.sipt.contactImag"));

		// The old CENTER component is removed before the new one is added, because assigning a new
		// component to a BorderLayout constraint does not take the old child out of the container;
		// removing a component that is not present does nothing.
		this.getMainPanel().remove(organizerButton);
		this.getMainPanel().remove(contactListScrollPane);
		this.getMainPanel().add(organizer.getManinPanl(), BorderLayout.CENTER);

		// These setters also toggle component visibility, so the flags and what is shown stay
		// consistent.
		this.setOrganizerVisible(true);
		this.setContactVisible(false);
	}

	public void showContactList() {
		contactButton.setIcon(SparkRes.getImageIcon("button.sipt.organizerImag"));
		this.getMainPanel().remove(organizer.getManinPanl());
		this.getMainPanel().add(contactListScrollPane, BorderLayout.CENTER);
		this.getMainPanel().add(organizerButton, BorderLayout.SOUTH);
		this.setOrganizerVisible(false);
		this.setContactVisible(true);
	}

	/**
	 * Each button toggles between the views using the current flags: with the organizer showing,
	 * either button shows the contact list, and with the contact list showing, either button shows
	 * the organizer.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(contactButton)) {
			if (this.isContactVisible()) {
				this.showOrganizer();
			} else {
				this.showContactList();
			}

		}
		if (e.getSource().equals(organizerButton)) {
			if (this.isOrganizerVisible()) {
				this.showContactList();
			} else {
				this.showOrganizer();
			}

		}
		// updateUI refreshes the panel after the components were swapped, so the new layout is
		// drawn.
		mainPanel.updateUI();
	}

	public JPanel getMainPanel() {
		return mainPanel;
	}

	public JScrollPane getContactListScrollPane() {
		return contactListScrollPane;
	}

	public JPanel getQunPanel() {
		return qunPanel;
	}

	public boolean isOrganizerVisible() {
		return organizerVisible;
	}

	/**
	 * Keeps the flag and the organizer panel's visibility in step.
	 */
	public void setOrganizerVisible(boolean organizerVisible) {
		this.organizerVisible = organizerVisible;
		this.organizer.getManinPanl().setVisible(organizerVisible);
	}

	public boolean isContactVisible() {
		return contactVisible;
	}

	public void setContactVisible(boolean contactVisible) {
		this.contactVisible = contactVisible;
		this.contactListScrollPane.setVisible(contactVisible);
	}

}
