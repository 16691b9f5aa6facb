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
	private final RolloverButton createQunButton = new RolloverButton("邮件",
			SparkRes.getImageIcon("MAIL_16x16"));

	private final JButton updateQunButton = new JButton("部门管理");

	private final RolloverButton deleteQunButton = new RolloverButton("企业应用",
			SparkRes.getImageIcon("user_addressbook_IMAGE"));
	private final JButton deleteQunButton0 = new JButton();

	private final JButton createQunButton2 = new JButton("考勤管理");

	private final JButton updateQunButton2 = new JButton("职位管理");

	private final JButton deleteQunButton2 = new JButton("技能管理");

	private final JButton deleteQunButton21 = new JButton(Res
			.getString("addressbooks.delete"));

	private final JButton createQunButton3 = new JButton("参数设置");

	private final JButton updateQunButton3 = new JButton("生产管理");

	private final JButton deleteQunButton3 = new JButton("工作计划");

	private final JButton deleteQunButton4 = new JButton(Res
			.getString("addressbooks.delete"));

	private JLabel lbl1 = new JLabel();

	private JLabel lbl2 = new JLabel();

	private JLabel lbl3 = new JLabel();

	private JLabel lbl4 = new JLabel();

	private void setMouseLister(final JButton j) {
		j.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent mouseEvent) {
				j.setCursor(GraphicUtils.HAND_CURSOR);
				j.setForeground(Color.blue);
			}

			public void mouseExited(MouseEvent mouseEvent) {
				j.setCursor(GraphicUtils.DEFAULT_CURSOR);
				j.setForeground(Color.black);
			}
		});
	}

	public BackPanel() {
		this.setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		JPanel pane2 = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		panel.setLayout(new GridBagLayout());
		panel.setBackground(new Color(243, 246, 247));
		pane2.setBackground(new Color(243, 246, 247));

		this.setBackground(new Color(243, 246, 247));
		createQunButton.setContentAreaFilled(false);

		updateQunButton.setContentAreaFilled(false);

		deleteQunButton.setContentAreaFilled(false);

		createQunButton.addActionListener(this);
		updateQunButton.addActionListener(this);
		deleteQunButton.addActionListener(this);

		setMouseLister(createQunButton);
		setMouseLister(updateQunButton);
		setMouseLister(deleteQunButton);

		panel.add(createQunButton, new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		panel.add(deleteQunButton, new GridBagConstraints(2, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		// second

		createQunButton2.setContentAreaFilled(false);

		updateQunButton2.setContentAreaFilled(false);

		deleteQunButton2.setContentAreaFilled(false);

		createQunButton2.addActionListener(this);
		updateQunButton2.addActionListener(this);
		deleteQunButton2.addActionListener(this);

		setMouseLister(createQunButton2);
		setMouseLister(updateQunButton2);
		setMouseLister(deleteQunButton2);

		// third
		createQunButton3.setContentAreaFilled(false);

		updateQunButton3.setContentAreaFilled(false);

		deleteQunButton3.setContentAreaFilled(false);

		createQunButton3.addActionListener(this);
		updateQunButton3.addActionListener(this);
		deleteQunButton3.addActionListener(this);

		setMouseLister(createQunButton3);
		setMouseLister(updateQunButton3);
		setMouseLister(deleteQunButton3);

		
		
		pane2.add(panel, new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(pane2, BorderLayout.WEST);
		int index = -1;
		JPanel commandPanel = SparkManager.getWorkspace().getCommandPanel();
		for (int i = 0; i < commandPanel.getComponentCount(); i++) {
			if (commandPanel.getComponent(i) instanceof JLabel) {
				index = i;
				break;
			}
		}
		commandPanel.add(deleteQunButton, index);
		index = -1;
		for (int i = 0; i < commandPanel.getComponentCount(); i++) {
			if (commandPanel.getComponent(i) instanceof JLabel) {
				index = i;
				break;
			}
		}
		commandPanel.add(createQunButton, index);
		commandPanel.validate();
		commandPanel.repaint();
	}

	private Map<String, String> getEmailAndpwdAndPartyId() {

		Map<String, String> map = new HashMap<String, String>();
		String username = SparkManager.getSessionManager().getUsername();

		StringBuffer sb = new StringBuffer("http://")
				.append(
						SparkManager.getSessionManager().getConnection()
								.getHost()).append(
						":8090/myportal/control/getEmailAndpwdAndPartyId")
				.append("?userLoginId=").append(username);
		HttpClient httpClient = new HttpClient();
		GetMethod getMethod = new GetMethod(sb.toString());
		try {
			// 执行getMethod
			int statusCode = httpClient.executeMethod(getMethod);
			if (statusCode == HttpStatus.SC_OK) {
				// 读取内容
				byte[] responseBody = getMethod.getResponseBody();

				if (responseBody != null) {
					String str = new String(responseBody);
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


	public void actionPerformed(ActionEvent e) {

		String username = SparkManager.getSessionManager().getUsername();
		String pwd = SparkManager.getSessionManager().getPassword();

		StringBuffer unp = new StringBuffer(username);
		unp.append("&").append(pwd);

		if (e.getSource() == createQunButton) {
			try {
				StringBuffer sb = new StringBuffer("http://");
				sb.append(SparkManager.getSessionManager().getConnection().getHost());
				sb.append(":8090/myportal/control/singlePointSupplyChainMain?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());
				 createQunButton.setText("邮件");
				 JPanel commandPanel = SparkManager.getWorkspace().getCommandPanel();
				 commandPanel.validate();
				 commandPanel.repaint();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// 部门管理btn
		} else if (e.getSource() == updateQunButton) {
			
			try {
				StringBuffer sb = new StringBuffer("http://");
				sb.append(SparkManager.getSessionManager().getConnection().getHost());
				sb.append(":8090/humanres/control/singlePontListEmployments?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// 企业应用
		} else if (e.getSource() == deleteQunButton) {
		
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
	    } else if (e.getSource() == createQunButton2) {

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
	 } else if (e.getSource() == updateQunButton2) {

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
		} else if (e.getSource() == deleteQunButton2) {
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
		} else if (e.getSource() == createQunButton3) {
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
		} else if (e.getSource() == updateQunButton3) {

			try {
				StringBuffer sb = new StringBuffer("http://localhost:8443/manufacturing/control/singlePointmain?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// work plan
		} else if (e.getSource() == deleteQunButton3) {
			try {
				StringBuffer sb = new StringBuffer("https://localhost:8443/workeffort/control/singlePointmain?unp=");
				sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
				BrowserLauncher.openURL(sb.toString());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}
}
