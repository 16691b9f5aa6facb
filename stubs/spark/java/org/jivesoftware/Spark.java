/* Stand-in for the Spark client (host program): the client start, doing the host's part only. */
package org.jivesoftware;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.spark.MainWindow;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.ui.BackManagerPanel;
import org.jivesoftware.spark.ui.BackPanel;
import org.jivesoftware.spark.ui.ContactMainPanel;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.MSNTransport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.QQTransport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.Transport;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.zalmelor.enterprise.chat.xmpp.account.AccountPlugin;
import org.zalmelor.enterprise.chat.xmpp.manager.EnterSparkManager;
import org.zalmelor.sparkimpl.plugin.addressbooks.AddressBookPlugin;
import org.zalmelor.sparkimpl.plugin.addressbooks.AddressBooksUI;
import org.zalmelor.sparkimpl.plugin.gateway.GatewayPrefernce;
import org.zalmelor.sparkimpl.plugin.groxyChat.ProxyChatPlugin;
import org.zalmelor.sparkimpl.plugin.mycontact.MyContactPanel;
import org.zalmelor.sparkimpl.plugin.mycontact.MyContactsPlugin;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationPlugin;
import org.zalmelor.sparkimpl.plugin.qun.QunUI;
import org.zalmelor.sparkimpl.plugin.saveChatData.ChatDataPlugin;
import org.zalmelor.sparkimpl.plugin.vcard.MyVcardPlugin;
import org.zalmelor.sparkimpl.plugin.wangpan.CompanyFileSync;
import org.zalmelor.sparkimpl.plugin.wangpan.FileSync;
import org.zalmelor.sparkimpl.plugin.wangpan.KuaipanLocalAPIImp;
import org.zalmelor.sparkimpl.plugin.wangpan.WangpanManager;
import org.zalmelor.sparkimpl.plugin.wangpan.WangpanPanel;
import org.zalmelor.sparkimpl.plugin.wangpan.wangpan.WangpanAPI;
import org.zalmelor.sparkimpl.shownotice.ShowNoticePlugin;

/**
 * Logs in (-Dspark.host, -Dspark.domain, -Dspark.username, -Dspark.password, or the same four as
 * arguments), then opens the main window with the project's plug-ins and panels.
 */
public class Spark {

	/**
	 * Unlike the real Spark client, which takes the account from its login dialog, this start logs
	 * in at once with no dialog, always on port 5222, with security disabled and the resource
	 * Spark.
	 */
	public static void main(String[] args) throws Exception {
		final String host = option(args, 0, "spark.host", "127.0.0.1");
		String domain = option(args, 1, "spark.domain", "chat.example");
		String username = option(args, 2, "spark.username", "wangfang");
		String password = option(args, 3, "spark.password", "PASSWORD");

		ConnectionConfiguration config = new ConnectionConfiguration(host, 5222, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		con.login(username, password, "Spark");

		SparkManager.getSessionManager().initializeSession(con, username, password);
		EnterSparkManager.getSessionManager().initializeSession(con, username, password);
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		pref.setXmppHost(host);
		pref.setNickname(username);
		SparkManager.getChatManager();

		con.addPacketListener(new PacketListener() {
			public void processPacket(final Packet packet) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Workspace.getInstance().getStatusBar().setStatus(((Message) packet).getBody());
					}
				});
			}
		}, new MessageTypeFilter(Message.Type.headline));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				openMainWindow();
			}
		});
	}

	private static String option(String[] args, int index, String property, String defaultValue) {
		return args.length > index ? args[index] : System.getProperty(property, defaultValue);
	}

	private static void openMainWindow() {
		final MainWindow mainWindow = SparkManager.getMainWindow();
		final Workspace workspace = Workspace.getInstance();
		mainWindow.getContentPane().add(workspace, BorderLayout.CENTER);

		new AccountPlugin().initialize();
		new ChatDataPlugin().initialize();
		new ProxyChatPlugin().initialize();
		new ShowNoticePlugin().initialize();
		MyContactsPlugin.getInstance().initialize();
		new AddressBookPlugin().initialize();
		OrganizationPlugin.getInstance().initialize();
		MyVcardPlugin.getInstance().initialize();

		ContactMainPanel contactMainPanel = ContactMainPanel
				.getContactMainPanel(workspace.getContactList().getContactListScrollPane());
		// the organization tree shows first; the buttons switch to the roster and back
		contactMainPanel.setOrganizerVisible(true);
		contactMainPanel.setContactVisible(false);
		workspace.getWorkspacePane().addTab(Res.getString("tab.contacts"), contactMainPanel.getMainPanel());
		workspace.getWorkspacePane().addTab("我的群", workspace.getContactList().getQunMainPanel());
		workspace.getWorkspacePane().addTab("我的联系人", MyContactPanel.getInstance());
		workspace.getWorkspacePane().addTab("客户", MyContactPanel.getCustomerInstance());
		workspace.getWorkspacePane().addTab("供应商", MyContactPanel.getSupplierInstance());
		// 公司网盘: the company net disk on the XMPP host (port 9090); CompanyFileSync keeps the local 公司网盘 folder in step with it
		WangpanAPI wangpanAPI = new WangpanAPI();
		WangpanPanel companyPanel = new WangpanPanel(wangpanAPI);
		companyPanel.setPanKey("WANGPAN_PANE");
		workspace.getWorkspacePane().addTab("公司网盘", companyPanel);
		companyPanel.buildWangpanUI(false);
		new File(CompanyFileSync.getLocalPath()).mkdirs();
		new CompanyFileSync(wangpanAPI).watch();
		// 快盘: the Kuaipan disk; once a token is stored, FileSync keeps the local folder in step with it
		WangpanPanel kuaipanPanel = new WangpanPanel(new KuaipanLocalAPIImp());
		workspace.getWorkspacePane().addTab("快盘", kuaipanPanel);
		workspace.setKuaipanPanel(kuaipanPanel);
		kuaipanPanel.buildKuaipanUI(false);
		new Thread(new Runnable() {
			public void run() {
				if (new WangpanManager(SparkManager.getConnection()).findToken() != null) {
					new File(FileSync.getLocalPath()).mkdirs();
					FileSync fileSync = new FileSync(new KuaipanLocalAPIImp());
					Workspace.getInstance().setFileSync(fileSync);
					fileSync.watch();
				}
			}
		}).start();
		workspace.getWorkspacePane().addTab("后台", new BackManagerPanel());
		new BackPanel();

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("工具");
		JMenuItem gatewayItem = new JMenuItem("IM设置");
		gatewayItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GatewayPrefernce preference = new GatewayPrefernce(findTransports());
				JDialog dialog = new JDialog(mainWindow, preference.getListName());
				dialog.getContentPane().add(preference.getGUI());
				dialog.pack();
				dialog.setLocationRelativeTo(mainWindow);
				dialog.setVisible(true);
			}
		});
		menu.add(gatewayItem);
		JMenuItem qunItem = new JMenuItem("群管理");
		qunItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				QunUI.getInstance().getJFrame().setVisible(true);
			}
		});
		menu.add(qunItem);
		JMenuItem addressBooksItem = new JMenuItem("通讯录管理");
		addressBooksItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddressBooksUI.getInstance().getJFrame().setVisible(true);
			}
		});
		menu.add(addressBooksItem);
		menuBar.add(menu);
		mainWindow.setJMenuBar(menuBar);

		mainWindow.setSize(560, 640);
		mainWindow.setVisible(true);
	}

	/** The gateways that disco finds on the server. */
	private static List<Transport> findTransports() {
		List<Transport> transports = new ArrayList<Transport>();
		XMPPConnection con = SparkManager.getConnection();
		ServiceDiscoveryManager disco = ServiceDiscoveryManager.getInstanceFor(con);
		try {
			Iterator<DiscoverItems.Item> items = disco.discoverItems(con.getServiceName()).getItems();
			while (items.hasNext()) {
				String jid = items.next().getEntityID();
				Iterator<DiscoverInfo.Identity> identities = disco.discoverInfo(jid).getIdentities();
				while (identities.hasNext()) {
					DiscoverInfo.Identity identity = identities.next();
					if ("gateway".equals(identity.getCategory()) && "qq".equals(identity.getType())) {
						transports.add(new QQTransport(jid));
					} else if ("gateway".equals(identity.getCategory()) && "msn".equals(identity.getType())) {
						transports.add(new MSNTransport(jid));
					}
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return transports;
	}
}
