/*
 * Shows the groups available on the server in a read-only table and lets the user create, edit,
 * join, delete and search them. addModel queries the server through QunManager and fills one row
 * per group with a running number, name, description, member count and administrator. It also
 * records in the shared mapID which group id belongs to each running number. Button clicks reach
 * actionPerformed, which dispatches to the dialog, join and delete handlers. Join and delete send
 * requests through QunManager and act on the operation code returned in the reply. Search runs in
 * keyReleased, which reloads the whole list and then drops rows whose name lacks the typed text.
 */
package org.zalmelor.sparkimpl.plugin.qun;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.component.CheckNode;

public class QunUIComponent extends JPanel implements ActionListener, KeyListener, FocusListener {
    private JTable table = null;//表格实现类
    private DefaultTableModel defaultModel = null;//表格数据存储
    private JTextField serachNameField = new JTextField();
    private JLabel serachLabel = new JLabel(Res.getString("qun.serach.name"));

    private final JButton createQunButton = new JButton(Res.getString("addressbooks.create"));
    private final JButton updateQunButton = new JButton(Res.getString("addressbooks.update"));
    private final JButton deleteQunButton = new JButton(Res.getString("addressbooks.delete"));
    private final JButton joinQunButton = new JButton("加入群");

    /**
     * Column headers; the same Vector is passed again to setDataVector on every reload.
     */
    private Vector titleVector = new Vector();//表格的标题
    /**
     * Row storage. After setDataVector the model works on this Vector, so clearing the model's
     * data vector also empties it before addModel appends again.
     */
    private Vector mainVector = new Vector();//表格的数据
    private QunManager qunManager;
    /**
     * Maps the displayed running number, "1" for the first row, to the group id. It is static, so
     * every instance shares it, and each addModel call clears it.
     */
    public static final Map<String, String> mapID = new HashMap<String, String>();

    public QunUIComponent() {
        setLayout(new BorderLayout());
        //名称管理界面标题

        titleVector.add(Res.getString("addressbooks.ordernumber"));
        titleVector.add(Res.getString("qun.table.title.qunname"));
        titleVector.add(Res.getString("qun.table.title.description"));
        titleVector.add(Res.getString("qun.table.title.number"));
        titleVector.add(Res.getString("qun.table.title.admin.number"));

        qunManager = new QunManager();
        // No cell is editable, so groups change only through the dialogs and requests.
        defaultModel = new DefaultTableModel(titleVector, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        table = new JTable(defaultModel);
        table.setPreferredScrollableViewportSize(new Dimension(600, 450));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Loads data right away so the table is filled when the panel first appears.
        addModel();
        JScrollPane scrollPane = new JScrollPane(table);

        JPanel panel = new JPanel();
        // A no-argument GridLayout places the added components side by side in one row, in the
        // order they are added.
        JPanel buttonPanel = new JPanel(new GridLayout());
        buttonPanel.add(createQunButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        buttonPanel.add(updateQunButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        buttonPanel.add(joinQunButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        buttonPanel.add(serachLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(serachNameField, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(buttonPanel, BorderLayout.CENTER);
        // All four buttons share this class as listener; actionPerformed tells them apart by event
        // source.
        createQunButton.addActionListener(this);
        updateQunButton.addActionListener(this);
        deleteQunButton.addActionListener(this);
        joinQunButton.addActionListener(this);

        // Search is driven by key releases; the focus callbacks and the other key callbacks are
        // empty.
        serachNameField.addKeyListener(this);
        serachNameField.addFocusListener(this);


        add(panel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == createQunButton) {
            createQunDialog();
        } else if (e.getSource() == updateQunButton) {
            updateQunDialog();
        } else if (e.getSource() == deleteQunButton) {
            deleteQuns();
        } else if (e.getSource() == joinQunButton) {
            joinQun();
        }
    }

    /**
     * 添加Table中群的模型数据
     */
    private void addModel() {
        try {
            mapID.clear();
            // Numbering restarts at 1 on each call, matching the cleared mapID, so a row's first
            // column is always a key into mapID. Example: three groups yield rows "1", "2" and
            // "3", each mapped to that group's id.
            int count = 1;
            QunInfo info = QunManager.getQunInfo(SparkManager.getSessionManager().getConnection());
            List<QunInfo.QunItem> quList = info.getQunItems();
            for (QunInfo.QunItem item : quList) {
                Vector rowData = new Vector();
                rowData.add(String.valueOf(count));
                rowData.add(item.getQunName());//群的名字
                rowData.add(item.getDescription());//群的描述
                rowData.add(item.getNumber());//群的成员数量
                rowData.add(item.getAdmin());//群中的管理员
                // Rows are appended to mainVector, so callers clear the model's data vector first;
                // otherwise each reload would duplicate the rows.
                mainVector.add(rowData);
                mapID.put(String.valueOf(count), item.getQunId());
                count++;
            }
            // Setting the data vector rebuilds the table's columns, so the widths below must be
            // applied again after every load.
            defaultModel.setDataVector(mainVector, titleVector);
            TableColumn column = null;
            // The number, member-count and administrator columns are capped at 60, 80 and 80
            // pixels; the name and description columns prefer 120 and 180.
            for (int i = 0; i < 5; i++) {
                column = table.getColumnModel().getColumn(i);
                if (i == 0) {
                    column.setMaxWidth(60);
                } else if (i == 1) {
                    column.setPreferredWidth(120);
                } else if (i == 2) {
                    column.setPreferredWidth(180);
                } else if (i == 3) {
                    column.setMaxWidth(80);
                } else if (i == 4) {
                    column.setMaxWidth(80);
                }
            }
        } catch (XMPPException e) {
            // On a failed query the model keeps whatever mainVector holds, which is empty after a
            // caller's clear, and an error dialog is shown.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "读取群列表失败！", Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
        }

    }

    /*新建群对话框*/
    private void createQunDialog() {

        QunCreateDialog qunCreateDialog = new QunCreateDialog(table, defaultModel);
        qunCreateDialog.invoke(this, Res.getString("addressbooks.create"));

    }

    /**
     * 加入群
     */
    private void joinQun() {
        // Joining needs a selection. Only the first selected row is used, even if several are
        // selected.
        if (table.getSelectedRows().length == 0) {
            JOptionPane.showMessageDialog(this,
                    Res.getString("addressbooks.delete.error.alert"),
                    Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        int isYes = JOptionPane.showConfirmDialog(this, "真的要加入选中的组织吗？",
                Res.getString("addressbooks.create.alert"),
                JOptionPane.YES_NO_OPTION);
        if (isYes == JOptionPane.YES_OPTION) {
            int row = table.getSelectedRow();
            String groupName = (String) table.getValueAt(row, 1);
            QunInfo info = new QunInfo();
            QunInfo.QunItem item = new QunInfo.QunItem();
            // The request sends operation "join" with the group name from column 1. The reply's
            // first item carries the outcome code in its operation field.
            item.setOperater("join");
            item.setQunName(groupName);
            info.setQunItems(item);
            try {
                info = qunManager.joinQun(SparkManager.getSessionManager().getConnection(), info);
                String op = info.getQunItems().get(0).getOperater();
                if ("userexsist".equals(op)) {
                    JOptionPane.showMessageDialog(this, " 用户已经在此组织中了，不用再加入了!", "操作", JOptionPane.PLAIN_MESSAGE);
                } else if ("addsuccess".equals(op)) {
                    // On success the member-count cell is raised by one in place, so "5" becomes
                    // "6", without reloading the table. The cell is cast to String and parsed, so
                    // it must hold a decimal number.
                    String number = (String) table.getValueAt(row, 3);
                    table.setValueAt(String.valueOf(Integer.parseInt(number) + 1), row, 3);
                    table.updateUI();
                    table.validate();

                    JPanel qunMainPanel = Workspace
                            .getInstance()
                            .getContactList()
                            .getQunMainPanel();
                    String jid = SparkManager.getSessionManager().getJID();
                    if (jid.contains("/")) {
                        jid = jid.split("/")[0];
                    }
                    QunTree qunTree = QunTree.getInstance();
                    // The group list is reloaded so a newly joined group can be added to QunTree
                    // with its current administrators and members.
                    QunInfo reloadedInfo = Workspace
                            .getInstance()
                            .getContactList()
                            .reloadQunInfo();
                    List<QunInfo.QunItem> quList = reloadedInfo.getQunItems();
                    JTree tree = qunTree.getTree();
                    CheckNode node = qunTree.getQunNode(groupName);
                    CheckNode childNode = new CheckNode();
                    childNode.setAssociatedObject(jid);
                    // A group node is built only when the tree has none for this group, from the
                    // reloaded item whose name equals the trimmed group name. An existing group
                    // node is left as it is.
                    if (node == null) {
                        for (QunInfo.QunItem qunItem : quList) {
                            if (qunItem.getQunName().equals(groupName.trim())) {
                                qunTree.setQunItem(qunTree.getRoot(), qunItem);
                                break;
                            }
                        }
                        tree.updateUI();
                        tree.repaint();
                    }
                    qunMainPanel.validate();
                    qunMainPanel.updateUI();

                    JOptionPane.showMessageDialog(this, "加入成功!", "操作", JOptionPane.PLAIN_MESSAGE);
                } else if ("groupnotexsist".equals(op)) {
                    // "groupnotexsist" shows a not-found message; any other reply code shows
                    // nothing.
                    JOptionPane.showMessageDialog(this, "没有找到此组织，加入失败！", "操作", JOptionPane.PLAIN_MESSAGE);
                }
            } catch (XMPPException e) {
                JOptionPane.showMessageDialog(this,
                        "加入失败。。。",
                        Res.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            }

        }

    }

    /*调用修改群对话框*/
    private void updateQunDialog() {
        // Editing needs a selection. The dialog is prefilled from the first selected row's name
        // and description.
        if (table.getSelectedRows().length == 0) {
            JOptionPane.showMessageDialog(this,
                    Res.getString("addressbooks.alert.unselection"),
                    Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
            return;

        }
        int row = table.getSelectedRow();
        QunCreateDialog updatequnDialog = new QunCreateDialog(table, defaultModel);
        updatequnDialog.setQunName((String) table.getValueAt(row, 1));
        updatequnDialog.setDescription((String) table.getValueAt(row, 2));
        updatequnDialog.invoke(this, Res.getString("addressbooks.update"));

    }

    /*删除选中的群*/
    private void deleteQuns() {
        if (table.getSelectedRows().length == 0) {
            JOptionPane.showMessageDialog(this,
                    Res.getString("addressbooks.delete.error.alert"),
                    Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        int isYes = JOptionPane.showConfirmDialog(this,
                Res
                        .getString("addressbooks.delete.cofirm.info"),
                Res
                        .getString("addressbooks.create.alert"),
                JOptionPane.YES_NO_OPTION);
        if (isYes == JOptionPane.YES_OPTION) {
            // Each selected row's column-0 number is turned into a group id through mapID, so all
            // selected groups go out in one request.
            int[] rows = table.getSelectedRows();

            QunInfo info = new QunInfo();
            info.getToDel().clear();
            for (int i = 0; i < rows.length; i++) {
                info.addToDel(
                        mapID.get(table.getValueAt(rows[i], 0)));
            }

            try {
                QunManager.deleteQunInfo(SparkManager.getSessionManager().getConnection(), info);
                // The j-- cancels the loop's j++, so the loop keeps removing the first selected
                // row until no selection remains. The reload below then rebuilds the table from
                // the server anyway.
                for (int j = 0; j < (table.getSelectedRows().length); j++) {
                    defaultModel.removeRow(table.getSelectedRow());
                    j--;
                }
                // Clearing first keeps addModel from appending to the old rows.
                defaultModel.getDataVector().clear();
                addModel();

                JOptionPane.showMessageDialog(this, Res
                                .getString("addressbooks.delete.ok.alert"),
                        Res
                                .getString("addressbooks.create.alert"),

                        JOptionPane.INFORMATION_MESSAGE);

            } catch (Exception e) {
                // Any exception from the request or the reload shows the delete error and returns
                // before the success message.
                JOptionPane
                        .showMessageDialog(
                                this,
                                Res
                                        .getString("addressbooks.delete.error.alert"),
                                Res
                                        .getString("title.error"),
                                JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }

    public void focusGained(FocusEvent e) {

    }

    public void focusLost(FocusEvent e) {

    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {
        // Each key release refetches the whole list from the server. It then filters the list by a
        // case-insensitive substring match on the group name.
        String value = serachNameField.getText().trim();
        if (value != null) {
            value = value.toLowerCase();
        }
        defaultModel.getDataVector().clear();
        addModel();
        for (int i = 0; i < table.getRowCount(); i++) {

            String name = (String) table.getValueAt(i, 1);
            name = name.toLowerCase();
            // An empty query matches every name, because indexOf("") is 0. Example: "dev" keeps
            // "DevTeam" and removes "Sales". After removeRow the next row moves to index i, so i--
            // makes the loop check it too.
            if (name.indexOf(value) == -1) {
                defaultModel.removeRow(i);
                i--;
            }

        }
        // Running numbers and mapID come from the full list, so a filtered row still resolves to
        // its group id when deleting.
        table.revalidate();

    }

    public void keyTyped(KeyEvent e) {

    }


}
