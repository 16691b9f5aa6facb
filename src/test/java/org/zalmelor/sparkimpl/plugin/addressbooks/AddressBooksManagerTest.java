package org.zalmelor.sparkimpl.plugin.addressbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zalmelor.sparkimpl.plugin.addressbooks.AddressBookInfo.AddressbookItem;

public class AddressBooksManagerTest {
	private XMPPConnection con;
	private AddressBooksManager manager = new AddressBooksManager();

	@Before
	public void login() throws Exception {
		// as AddressBookPlugin.initialize() does
		ProviderManager.getInstance().addIQProvider("addressBooks", "address-books", new AddressBooksProvider());
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		con = new XMPPConnection(config);
		con.connect();
		con.login("lisi", "PASSWORD", "addressbooks-test");
	}

	@After
	public void logout() {
		con.disconnect();
	}

	/**
	 * Sends one item with operater "create" or "update" and returns the first item of the server's
	 * answer. A create passes a null id, and the id is taken from that answer.
	 */
	private AddressbookItem save(String operater, String id, String name) throws Exception {
		AddressbookItem item = new AddressbookItem();
		item.setOperater(operater);
		item.setAddressbookId(id);
		item.setName(name);
		item.setCompanyName("示例公司");
		item.setDepartmentName("销售部");
		item.setTell("010-1234");
		item.setPhoneTell("13900000000");
		item.setEmail("a@b.example");
		AddressBookInfo info = new AddressBookInfo();
		info.setAddressbookItems(item);
		return manager.createBookInfo(con, info).getAddressbookItems().get(0);
	}

	/**
	 * Fetches the whole list from the server on every call, so it shows what is stored. Returns
	 * null when no item has the id.
	 */
	private AddressbookItem listed(String id) throws Exception {
		for (AddressbookItem item : manager.getAddressBookInfo(con).getAddressbookItems()) {
			if (item.getAddressbookId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void createUpdateAndDelete() throws Exception {
		String id = save("create", null, "张三").getAddressbookId();
		assertEquals("张三", listed(id).getName());
		assertEquals("13900000000", listed(id).getPhoneTell());

		assertEquals("张三丰", save("update", id, "张三丰").getName());
		assertEquals("张三丰", listed(id).getName());

		AddressBookInfo del = new AddressBookInfo();
		del.addToDel(id);
		manager.deleteBookInfo(con, del);
		assertNull(listed(id));
		manager.exit(con);
	}

	@Test
	public void fieldsWithAmpersandAndAngleBracketsAreKept() throws Exception {
		String id = save("create", null, "张三 & <李四>").getAddressbookId();
		assertEquals("张三 & <李四>", listed(id).getName());
		AddressBookInfo del = new AddressBookInfo();
		del.addToDel(id);
		manager.deleteBookInfo(con, del);
	}

	/**
	 * Depth-first search for the first button whose text equals TEXT exactly. Returns null when
	 * there is none.
	 */
	static AbstractButton button(Container parent, String text) {
		for (Component c : parent.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses OPERATER twice in the entry dialog, then 关闭; returns the messages it showed. */
	private List<Object> pressTwice(final AddressBooksCreateDialog dialog, final String operater) throws Exception {
		final List<Object> shown = new ArrayList<Object>();
		// Held in an array so the anonymous listener can count the presses.
		final int[] presses = { 0 };
		// Every 100 ms on the event thread, this answers OK to one open message and returns. Only
		// when no message is open does it press a button: OPERATER for the first two presses, then
		// 关闭.
		Timer answer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						shown.add(pane.getMessage());
						pane.setValue(JOptionPane.OK_OPTION);
						return;
					}
				}
				Window dlg = SwingUtilities.getWindowAncestor(dialog);
				if (dlg != null && dlg.isShowing()) {
					// pressed after this tick, so that the Timer goes on while a message is open
					final AbstractButton press = button(dlg, presses[0]++ < 2 ? operater : Res.getString("close"));
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							press.doClick();
						}
					});
				}
			}
		});
		answer.start();
		try {
			// Blocks until dialog.invoke returns. The Timer is stopped even if it throws, so it
			// presses nothing in later tests.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					dialog.invoke(null, operater);
				}
			});
		} finally {
			answer.stop();
		}
		return shown;
	}

	@Test
	public void createAndUpdateAnswerAgainAfterAServerError() throws Exception {
		// Makes con the session connection. The interceptor added to con below can only redirect
		// the dialog's requests if they go through it.
		SparkManager.getSessionManager().initializeSession(con, "lisi", "PASSWORD");
		// Seven rows and no columns.
		DefaultTableModel model = new DefaultTableModel(7, 0);
		AddressBooksCreateDialog dialog = new AddressBooksCreateDialog(new JTable(model), model);
		dialog.setNcikName("王五");
		// an entry removed meanwhile: the server answers item-not-found
		dialog.setID("0");
		// Both presses must show the failure message: after one error, the dialog still answers
		// the next press.
		assertEquals("[修改失败。, 修改失败。]", pressTwice(dialog, Res.getString("addressbooks.update")).toString());

		// the request goes to an account that does not exist: the server answers service-unavailable
		con.addPacketInterceptor(new PacketInterceptor() {
			public void interceptPacket(Packet packet) {
				packet.setTo("nobody@chat.example");
			}
		}, new PacketTypeFilter(AddressBookInfo.class));
		dialog = new AddressBooksCreateDialog(new JTable(model), model);
		dialog.setNcikName("王五");
		assertEquals("[新建失败。, 新建失败。]", pressTwice(dialog, Res.getString("addressbooks.create")).toString());
	}
}
