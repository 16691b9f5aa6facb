/*
 * Builds a light-grey panel of buttons that each open a web page in the system browser, logging
 * the current chat user into a server-side application by putting their encrypted credentials in
 * the URL. The constructor styles the buttons, registers this panel as their ActionListener and
 * adds a shared hover effect. It then moves the mail and enterprise-app buttons into the workspace
 * command panel, ahead of its first label. On each click, actionPerformed reads the session
 * username and password, joins them as "user&password" and encrypts them with Azdg. It chooses the
 * target path by comparing the event source with each button. A separate helper asks the same host
 * for the user's partyId over HTTP and returns it in a map.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.zalmelor.spark.encryptordecrypt.Azdg;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.util.BrowserLauncher;
import org.jivesoftware.spark.util.GraphicUtils;

/**
 * <p>Description:  单点实现         </p>
 */

public class BackPanel extends JPanel implements ActionListener {
	private final RolloverButton mailButton = new RolloverButton("邮件",
			SparkRes.getImageIcon("MAIL_16x16"));

	private final JButton departmentButton = new JButton("部门管理");

	private final RolloverButton enterpriseAppButton = new RolloverButton("企业应用",
			SparkRes.getImageIcon("user_addressbook_IMAGE"));
	private final JButton deleteQunButton0 = new JButton();

	private final JButton attendanceButton = new JButton("考勤管理");

	private final JButton positionButton = new JButton("职位管理");

	private final JButton skillButton = new JButton("技能管理");

	private final JButton deleteQunButton21 = new JButton(Res
			.getString("addressbooks.delete"));

	private final JButton hrSettingsButton = new JButton("参数设置");

	private final JButton manufacturingButton = new JButton("生产管理");

	private final JButton workPlanButton = new JButton("工作计划");

	private final JButton deleteQunButton4 = new JButton(Res
			.getString("addressbooks.delete"));

	private JLabel lbl1 = new JLabel();

	private JLabel lbl2 = new JLabel();

	private JLabel lbl3 = new JLabel();

	private JLabel lbl4 = new JLabel();

	/**
	 * Gives a button a link-like hover look: hand cursor and blue text while the pointer is over
	 * it, default cursor and black text once it leaves. Each call adds one more listener, so
	 * calling it twice on the same button doubles the handlers.
	 */
	private void setMouseLister(final JButton button) {
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent mouseEvent) {
				button.setCursor(GraphicUtils.HAND_CURSOR);
				button.setForeground(Color.blue);
			}

			public void mouseExited(MouseEvent mouseEvent) {
				button.setCursor(GraphicUtils.DEFAULT_CURSOR);
				button.setForeground(Color.black);
			}
		});
	}

	/**
	 * Needs the workspace command panel from SparkManager to be available, since the last steps
	 * insert buttons into it.
	 */
	public BackPanel() {
		this.setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		JPanel westPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		panel.setLayout(new GridBagLayout());
		// The same light grey is used for this grid, the west column and the outer panel so they
		// read as one surface.
		panel.setBackground(new Color(243, 246, 247));
		westPanel.setBackground(new Color(243, 246, 247));

		this.setBackground(new Color(243, 246, 247));
		// An unfilled content area lets the grey background show through the button; each button
		// below is treated the same way.
		mailButton.setContentAreaFilled(false);

		departmentButton.setContentAreaFilled(false);

		enterpriseAppButton.setContentAreaFilled(false);

		// Each of the nine action buttons routes its clicks to actionPerformed on this panel,
		// which tells them apart by event source.
		mailButton.addActionListener(this);
		departmentButton.addActionListener(this);
		enterpriseAppButton.addActionListener(this);

		setMouseLister(mailButton);
		setMouseLister(departmentButton);
		setMouseLister(enterpriseAppButton);

		// The grid cells (0,0) and (2,0) leave column 1 empty; both buttons are later added to the
		// command panel, and a Swing component has only one parent, so that detaches them from
		// this grid.
		panel.add(mailButton, new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		panel.add(enterpriseAppButton, new GridBagConstraints(2, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		// second

		attendanceButton.setContentAreaFilled(false);

		positionButton.setContentAreaFilled(false);

		skillButton.setContentAreaFilled(false);

		attendanceButton.addActionListener(this);
		positionButton.addActionListener(this);
		skillButton.addActionListener(this);

		setMouseLister(attendanceButton);
		setMouseLister(positionButton);
		setMouseLister(skillButton);

		// third
		hrSettingsButton.setContentAreaFilled(false);

		manufacturingButton.setContentAreaFilled(false);

		workPlanButton.setContentAreaFilled(false);

		hrSettingsButton.addActionListener(this);
		manufacturingButton.addActionListener(this);
		workPlanButton.addActionListener(this);

		setMouseLister(hrSettingsButton);
		setMouseLister(manufacturingButton);
		setMouseLister(workPlanButton);

		
		
		westPanel.add(panel, new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		// At BorderLayout.WEST the column keeps its preferred width on the left and is not
		// stretched across the panel.
		this.add(westPanel, BorderLayout.WEST);
		// Finds the first JLabel in the command panel; if there is none, index stays -1, which
		// Container.add treats as appending at the end.
		int index = -1;
		JPanel commandPanel = SparkManager.getWorkspace().getCommandPanel();
		for (int i = 0; i < commandPanel.getComponentCount(); i++) {
			if (commandPanel.getComponent(i) instanceof JLabel) {
				index = i;
				break;
			}
		}
		// Inserting before the label shifts it one place to the right, so the search is repeated
		// before the second insert. Example: with the label at 3, enterpriseAppButton takes 3 and
		// the label moves to 4; the next search finds 4 and mailButton goes there, giving the
		// order app, mail, label.
		commandPanel.add(enterpriseAppButton, index);
		index = -1;
		for (int i = 0; i < commandPanel.getComponentCount(); i++) {
			if (commandPanel.getComponent(i) instanceof JLabel) {
				index = i;
				break;
			}
		}
		commandPanel.add(mailButton, index);
		// validate and then repaint make the command panel lay out and show the two new buttons
		// right away.
		commandPanel.validate();
		commandPanel.repaint();
	}

	/**
	 * Asks the portal on port 8090 of the chat server's host for data on the logged-in user and
	 * returns a map that holds at most "partyId". The map stays empty when the status is not 200,
	 * the body is null or does not start with "{", or an HTTP or I/O error occurs, because those
	 * exceptions are caught and dropped.
	 */
	private Map<String, String> getEmailAndpwdAndPartyId() {

		Map<String, String> map = new HashMap<String, String>();
		String username = SparkManager.getSessionManager().getUsername();

		// The username is appended to the query string as is, with no URL encoding.
		StringBuffer sb = new StringBuffer("http://")
				.append(
						SparkManager.getSessionManager().getConnection()
								.getHost()).append(
						":8090/myportal/control/getEmailAndpwdAndPartyId")
				.append("?userLoginId=").append(username);
		HttpClient httpClient = new HttpClient();
		GetMethod getMethod = new GetMethod(sb.toString());
		// The finally block releases the connection whether the request succeeds, gets a status
		// other than 200, or throws.
		try {
			// 执行getMethod
			int statusCode = httpClient.executeMethod(getMethod);
			if (statusCode == HttpStatus.SC_OK) {
				// 读取内容
				byte[] responseBody = getMethod.getResponseBody();

				if (responseBody != null) {
					// No charset is given, so the body is decoded with the platform default.
					String str = new String(responseBody);
					// Only a body that looks like a JSON object is parsed; anything else leaves
					// the map empty.
					if (str.startsWith("{")) {
						JSONObject json = JSONObject.fromObject(str);
						map.put("partyId", json.getString("partyId"));

					}
				}

			}
		} catch (HttpException e) {

		} catch (IOException e) {

		} finally {
			// 释放连接
			getMethod.releaseConnection();
		}
		return map;
	}


	/**
	 * Each branch sends the same unp value, the credential pair encrypted with Azdg.key, as the
	 * unp query parameter; only the host, port and path differ between buttons.
	 */
	public void actionPerformed(ActionEvent e) {

		String username = SparkManager.getSessionManager().getUsername();
		String pwd = SparkManager.getSessionManager().getPassword();

		// Example: user "amy" with password "pw" gives "amy&pw", which is encrypted before it goes
		// into any URL.
		StringBuffer unp = new StringBuffer(username);
		unp.append("&").append(pwd);

		// Sources are compared by identity, so only the exact button instances held in these
		// fields match.
		if (e.getSource() == mailButton) {
			try {
				StringBuffer sb = new StringBuffer("http://");
				sb.append(SparkManager.getSessionManager().getConnection().getHost());
				sb.append(":8090/myportal/control/singlePointSupplyChainMain?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				// openURL can throw IOException; each branch catches it and only prints the stack
				// trace, so a failed launch shows nothing to the user.
				BrowserLauncher.openURL(sb.toString());
				 // Resets the mail button's label and refreshes the command panel that now holds
				 // the button.
				 mailButton.setText("邮件");
				 JPanel commandPanel = SparkManager.getWorkspace().getCommandPanel();
				 commandPanel.validate();
				 commandPanel.repaint();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// 部门管理btn
		} else if (e.getSource() == departmentButton) {
			
			try {
				StringBuffer sb = new StringBuffer("http://");
				sb.append(SparkManager.getSessionManager().getConnection().getHost());
				// The human-resources pages use the /humanres context on port 8090, while mail and
				// the enterprise app use /myportal.
				sb.append(":8090/humanres/control/singlePontListEmployments?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// 企业应用
		} else if (e.getSource() == enterpriseAppButton) {
		
		try{
		    StringBuffer sb = new StringBuffer("http://");
		    sb.append(SparkManager.getSessionManager().getConnection().getHost());
		    sb.append(":8090/myportal/control/singlePointMain?unp=");
		    sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
			BrowserLauncher.openURL(sb.toString());
			    } catch (IOException ex) {
			     ex.printStackTrace();
			    }
			    // 考勤管理
	    } else if (e.getSource() == attendanceButton) {

		try {

		    StringBuffer sb = new StringBuffer("http://");
		    sb.append(SparkManager.getSessionManager().getConnection().getHost());
		    sb.append(":8090/humanres/control/singleEditEmployeeLeaves?unp=");
		    sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
			BrowserLauncher.openURL(sb.toString());

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	// 职位管理
	 } else if (e.getSource() == positionButton) {

		 try {

			    StringBuffer sb = new StringBuffer("http://");
			    sb.append(SparkManager.getSessionManager().getConnection().getHost());
			    sb.append(":8090/humanres/control/singlePointListEmplPositions?unp=");
			    sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// 技能管理
		} else if (e.getSource() == skillButton) {
			try {
				 StringBuffer sb = new StringBuffer("http://");
				 sb.append(SparkManager.getSessionManager().getConnection().getHost());
				sb.append(":8090/humanres/control/singlePointEditEmployeeSkills?unp=");
				    sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// 参数设置
		} else if (e.getSource() == hrSettingsButton) {
			try {
				StringBuffer sb = new StringBuffer("http://");
				sb.append(SparkManager.getSessionManager().getConnection().getHost());
				sb.append(":8090/humanres/control/singlePointglobalHRSettings?unp=");
			    sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
			    BrowserLauncher.openURL(sb.toString());
			} catch (IOException ex) {
			ex.printStackTrace();
			}

			// 生产管理
		} else if (e.getSource() == manufacturingButton) {

			try {
				// Unlike the branches above, this URL is fixed to localhost port 8443 rather than
				// built from the session host.
				StringBuffer sb = new StringBuffer("http://localhost:8443/manufacturing/control/singlePointmain?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// work plan
		} else if (e.getSource() == workPlanButton) {
			try {
				// Also fixed to localhost port 8443 instead of the session host.
				StringBuffer sb = new StringBuffer("https://localhost:8443/workeffort/control/singlePointmain?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}
}
