/*
 * Shows a disconnect message with a retry button and reconnects in the background when the button
 * is pressed. setClosedOnError hides the button and setDisconnectReason sets the text. A press
 * disables the button and starts a new thread. That thread connects only if the session manager
 * reports the session invalid. It then returns to the Swing event thread to show the outcome and
 * re-enable the button, and if the session is now valid it restores the contacts tab.
 */
package org.zalmelor.enterprise.chat.xmpp.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.zalmelor.enterprise.chat.xmpp.manager.EnterSparkManager;
import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.ui.ContactMainPanel;

/**
 * 与中心服务器断开后代替联系人页显示：断开原因和“重新连接”按钮。
 */
public class EnterpriseRetryPanel extends JPanel implements ActionListener {
	private JLabel descriptionLabel = new JLabel();
	private JButton retryButton = new JButton("重新连接");
	private boolean closedOnError;

	public EnterpriseRetryPanel() {
		setLayout(new GridBagLayout());
		setBackground(Color.white);
		// The label row has no vertical weight, while the button row takes all of it and anchors
		// north, so the button sits just under the label and spare space falls below it.
		add(descriptionLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		add(retryButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		retryButton.addActionListener(this);
	}

	/**
	 * 因出错断开时 Smack 会自己重连，不再提供重新连接按钮。
	 */
	public void setClosedOnError(boolean onError) {
		closedOnError = onError;
		retryButton.setVisible(!closedOnError);
	}

	public void setDisconnectReason(String reason) {
		descriptionLabel.setText(reason);
	}

	public void actionPerformed(ActionEvent e) {
		retryButton.setEnabled(false);
		descriptionLabel.setText("正在重新连接...");
		// Connecting blocks, so it runs off the event thread and the window stays responsive; the
		// label and button are only updated back on the event thread.
		new Thread(new Runnable() {
			public void run() {
				String text;
				try {
					if (!EnterSparkManager.getSessionManager().isSessionValidate()) {
						EnterSparkManager.getSessionManager().getConnection().connect();
					}
					text = "已重新连接到服务器";
				} catch (Exception ex) {
					text = "重新连接失败：" + ex.getMessage();
				}
				final String message = text;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						descriptionLabel.setText(message);
						retryButton.setEnabled(true);
						if (EnterSparkManager.getSessionManager().isSessionValidate()) {
							JTabbedPane pane = Workspace.getInstance().getWorkspacePane();
							pane.setComponentAt(pane.indexOfTab(Res.getString("tab.contacts")), ContactMainPanel.getContactMainPanel().getMainPanel());
							pane.repaint();
						}
					}
				});
			}
		}).start();
	}
}
