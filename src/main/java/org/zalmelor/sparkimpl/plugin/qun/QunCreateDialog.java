package org.zalmelor.sparkimpl.plugin.qun;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.ResourceUtils;

/**
 * 新建和修改群的对话框
 */
public class QunCreateDialog extends JPanel {

	private JLabel qunNameLabel = new JLabel();
	private JLabel descriptionLabel = new JLabel();
	private TextField qunNameField = new TextField();
	private TextField descriptionField = new TextField();

	private JTable table;
	private DefaultTableModel defaultModel;
	private QunManager qunManager = new QunManager();

	/**
	 * table and defaultModel are the qun list this dialog adds rows to and edits rows in.
	 */
	public QunCreateDialog(JTable table, DefaultTableModel defaultModel) {
		this.table = table;
		this.defaultModel = defaultModel;

		qunNameField.setFont(new Font("default", Font.PLAIN, 13));
		descriptionField.setFont(new Font("default", Font.PLAIN, 13));
		setLayout(new GridBagLayout());
		add(qunNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(qunNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(descriptionField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		ResourceUtils.resLabel(qunNameLabel, qunNameField,
				Res.getString("qun.table.title.qunname") + ":");
		ResourceUtils.resLabel(descriptionLabel, descriptionField,
				Res.getString("qun.table.title.description") + ":");
	}

	/**
	 * operater is the first button's label and also selects the action. It must equal the
	 * "addressbooks.create" or "addressbooks.update" string; any other label gives a button with
	 * no effect.
	 */
	public void invoke(Component parent, String operater) {
		TitlePanel titlePanel = new TitlePanel(Res.getString("qun.create.info"),
				Res.getString("qun.edit.info.alert"),
				SparkRes.getImageIcon("user_addressbook_IMAGE"), true);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(titlePanel, BorderLayout.NORTH);

		Object[] options = new Object[] { operater, Res.getString("close") };
		final JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		mainPanel.add(pane, BorderLayout.CENTER);

		// A throwaway option pane only provides the dialog. Its content is replaced by mainPanel
		// below.
		final JDialog dlg = new JOptionPane().createDialog(parent, Res.getString("qun.info.manager"));
		dlg.pack();
		dlg.setSize(400, 250);
		dlg.setContentPane(mainPanel);
		dlg.setLocationRelativeTo(parent);

		PropertyChangeListener changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				Object value = pane.getValue();
				// Any Integer value, or the close label, hides the dialog.
				if (value instanceof Integer || Res.getString("close").equals(value)) {
					dlg.setVisible(false);
				} else if (Res.getString("addressbooks.create").equals(value)) {
					if (validatePanel()) {
						createQun();
					}
					// A property change fires only when the value changes. Resetting it lets the
					// same button work again.
					pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				} else if (Res.getString("addressbooks.update").equals(value)) {
					if (validatePanel()) {
						if (updateQun()) {
							// Only a successful update closes the dialog. Create keeps it open
							// with cleared fields, so more quns can be made.
							dlg.setVisible(false);
						}
					}
					pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				}
			}
		};
		pane.addPropertyChangeListener(changeListener);
		dlg.setVisible(true);
		dlg.toFront();
		dlg.requestFocus();
	}

	/**
	 * 新建群：放入表格和我的群，清空输入
	 */
	private void createQun() {
		QunInfo info = new QunInfo();
		QunInfo.QunItem item = getQunItem();
		item.setOperater("create");
		info.setQunItems(item);
		try {
			info = qunManager.createQunInfo(SparkManager.getSessionManager().getConnection(), info);
			// The created item, with its qun ID, comes from the server's reply, not from the local
			// item.
			item = info.getQunItems().get(0);
			Vector<String> rowData = new Vector<String>();
			// Row numbers start at 1. With 3 rows the new one is "4".
			int index = table.getRowCount() + 1;
			rowData.add(String.valueOf(index));
			rowData.add(item.getQunName());
			rowData.add(item.getDescription());
			rowData.add(item.getNumber());
			rowData.add(item.getAdmin());
			// mapID maps the shown row number to the qun ID. updateQun looks it up through column
			// 0.
			QunUIComponent.mapID.put(String.valueOf(index), item.getQunId());
			defaultModel.addRow(rowData);

			JTree tree = QunTree.getInstance().getTree();
			// If the qun tree is not built yet, only the table is updated.
			if (tree != null) {
				QunTree.getInstance().setQunItem(QunTree.getInstance().getRoot(), item);
				tree.updateUI();
			}
			showMessage("群创建成功!");
			setQunName("");
			setDescription("");
		} catch (XMPPException e) {
			showError("创建群失败!");
		}
	}

	/**
	 * 修改选中的群，群的ID取自QunUIComponent.mapID
	 */
	private boolean updateQun() {
		// Works on the selected row. Column 0 is the mapID key and column 1 the current name.
		int row = table.getSelectedRow();
		QunInfo info = new QunInfo();
		QunInfo.QunItem item = getQunItem();
		item.setQunId(QunUIComponent.mapID.get(table.getValueAt(row, 0)));
		item.setOperater("update");
		info.setQunItems(item);
		try {
			qunManager.createQunInfo(SparkManager.getSessionManager().getConnection(), info);
			// The tree node is found by the old name, so column 1 is read before it is overwritten
			// below.
			CheckNode node = QunTree.getInstance().getQunNode((String) table.getValueAt(row, 1));
			if (node != null) {
				node.setUserObject(item.getQunName());
			}
			// Only the name and description columns change. Number and admin stay as they were.
			defaultModel.setValueAt(item.getQunName(), row, 1);
			defaultModel.setValueAt(item.getDescription(), row, 2);
			showMessage("群修改成功!");
			return true;
		} catch (XMPPException e) {
			showError("修改群失败!");
			return false;
		}
	}

	public String getQunName() {
		return qunNameField.getText();
	}

	public String getDescription() {
		return descriptionField.getText();
	}

	public void setQunName(String qunName) {
		qunNameField.setText(qunName);
	}

	public void setDescription(String description) {
		descriptionField.setText(description);
	}

	private QunInfo.QunItem getQunItem() {
		QunInfo.QunItem item = new QunInfo.QunItem();
		// The name is trimmed; the description is kept as typed.
		item.setQunName(getQunName().trim());
		item.setDescription(getDescription());
		return item;
	}

	private boolean validatePanel() {
		// The name is trimmed first, so a name of only spaces is rejected.
		if (!ModelUtil.hasLength(getQunName().trim())) {
			showError("请输入群名称!");
			qunNameField.requestFocus();
			return false;
		}
		return true;
	}

	private void showError(String message) {
		JOptionPane.showMessageDialog(this, message, Res.getString("title.error"),
				JOptionPane.ERROR_MESSAGE);
	}

	private void showMessage(String message) {
		JOptionPane.showMessageDialog(this, message, Res.getString("addressbooks.create.alert"),
				JOptionPane.PLAIN_MESSAGE);
	}
}
