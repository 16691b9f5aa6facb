/*
 * Keeps one shared tree model of the user's groups and turns it into a Swing JTree with click
 * handling and live presence icons. createTreeUI walks a QunInfo and adds one node per group under
 * the root. Through setCheckNode, each group node gets one child per administrator and member,
 * whose associated object is a full JID, and every such contact node is also recorded in
 * cotactItmes. The timer started by fleshTree then refreshes the icon of each recorded node from
 * PresenceManager every 500 ms. Other classes reach the same instance through getInstance and add
 * groups later with setQunItem; until createTreeUI or setTree has run, tree is null and expansion
 * is skipped.
 */
package org.zalmelor.sparkimpl.plugin.qun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.zalmelor.spark.component.CustomTreeRender;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.util.SwingWorker;

/**
 * 处理数据的model和view工作
 */
public class QunTree {

    /**
     * Lazily created single instance, built under LOCK in getInstance.
     */
    private static QunTree Instance = null;
    private static final Object LOCK = new Object();
    public JTree tree;//处理界面展现逻辑
    /**
     * Parent of every group node. The constructor sets its associated object to "root", which the
     * double-click handler checks so that no chat is opened for it.
     */
    public CheckNode root = new CheckNode("我的群");//组织机构数据
    public CheckNode getRoot() {
        return root;
    }

    public JTree getTree() {
        return tree;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    /**
     * Every administrator and member node added through setCheckNode or setCheckNodeOfMenber. The
     * presence timer walks this set and calls toString on each entry's associated object, so each
     * entry needs one.
     */
    private Set<CheckNode> cotactItmes = new HashSet<>();

    private QunTree() {
        root.setAssociatedObject("root");
    }


    /**
     * Provide Singleton accessor to the QunTree object.
     *
     * @return the only instance of QunTree.
     */
    public static QunTree getInstance() {
        // Synchronizing on LOCK makes concurrent first calls share a single instance.
        synchronized (LOCK) {
            if (null == Instance) {
                Instance = new QunTree();
            }
        }
        return Instance;
    }

    /**
     * 设置组节点
     *
     * @param parentNode
     * @param item
     * @return
     */
    public CheckNode setQunItem(CheckNode parentNode, QunInfo.QunItem item) {
        // Creates a node labelled with the group name, fills it with administrators and members,
        // appends it as the last child of parentNode and returns it. For example, an item named
        // "A" with one administrator and two members yields node "A" with three children.
        String qunName = item.getQunName();
        CheckNode qunNode = new CheckNode(qunName);
        setCheckNode(qunNode, item);
        parentNode.add(qunNode);
        // Expanding the parent's path makes the new group visible at once. Before createTreeUI or
        // setTree assigns tree, only the model changes.
        if (tree != null) tree.expandPath(new TreePath(parentNode.getPath()));
        return qunNode;
    }

    /**
     * 设置节点的联系人
     *
     * @param node
     * @param childNode
     * @return
     */
    public CheckNode setCheckNodeOfMenber(CheckNode node, CheckNode childNode) {
        // Adds an already built contact node and registers it for presence refresh. The caller
        // must set its associated object first, because the timer reads it.
        node.add(childNode);
        cotactItmes.add(childNode);
        return node;
    }

    /**
     * 设置管理员和成员
     *
     * @param node
     * @param item
     * @return
     */
    public CheckNode setCheckNode(CheckNode node, QunInfo.QunItem item) {
        // Appends administrators first, then members, each as a child labelled with the map's
        // display name and carrying the JID key as associated object. A key without "@" gets the
        // current server address appended, so "user1" becomes "user1@" plus that address. Keys
        // that already contain "@" are kept as they are. A JID present in both maps yields two
        // nodes.
        Iterator admIterator = item.getAdministrators().keySet().iterator();
        while (admIterator.hasNext()) {
            String jid = admIterator.next().toString();
            String jidName = item.getAdministrators().get(jid);
            CheckNode admNode = new CheckNode(jidName);
            if (!jid.contains("@")) {
                jid += "@" + SparkManager.getSessionManager().getServerAddress();
            }
            admNode.setAssociatedObject(jid);
            node.add(admNode);
            cotactItmes.add(admNode);
        }
        // Same steps as the administrator loop, applied to the members map.
        Iterator MenberIterator = item.getMembers().keySet().iterator();
        while (MenberIterator.hasNext()) {
            String jid = MenberIterator.next().toString();
            String jidName = item.getMembers().get(jid);
            CheckNode menberNode = new CheckNode(jidName);

            if (!jid.contains("@")) {
                jid += "@" + SparkManager.getSessionManager().getServerAddress();
            }

            menberNode.setAssociatedObject(jid);
            node.add(menberNode);
            cotactItmes.add(menberNode);
        }
        return node;
    }

    /**
     * 根据组织机构名字得到节点
     *
     * @param qunName 组织名字
     * @return 传递过来的组织名字所对应的组织节点
     */
    public CheckNode getQunNode(String qunName) {
        // Scans only the root's direct children and returns the first whose label equals qunName
        // exactly, or null when none matches. Deeper nodes are never searched.
        CheckNode node = null;
        int size = root.getChildCount();
        for (int i = 0; i < size; i++) {
            System.out.println("lg:" + i);
            System.out.println("33:" + root.getChildAt(i));
            // The label is the user object's string, which for group nodes is the name given to
            // setQunItem.
            String nodeName = ((CheckNode) root.getChildAt(i)).getUserObject().toString();
            if (qunName.equals(nodeName)) {
                node = (CheckNode) root.getChildAt(i);
                break;
            }
        }
        return node;
    }

    /**
     * 生成组织机构树
     *
     * @param info
     * @return tree对象
     */
    public JTree createTreeUI(QunInfo info) {
        // Each call adds the info's groups to the same shared root again and starts another
        // refresh timer.
        List<QunInfo.QunItem> qunItemList = info.getQunItems();
        for (QunInfo.QunItem item : qunItemList) {
            setQunItem(root, item);
        }
        //设置树结构和节点渲染等
        tree = new JTree(root);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new CustomTreeRender());
        //树结构选择模式为单选
        //模式1为SINGLE_TREE_SELECTION：在树上一次只能选择一个TreePath;
        //模式2为CONTIGUOUS_TREE_SELECTION:只能选择一组连续的TreePath，并且在这连续 的一组TreePath中，每个元素按照行号串联起来；
        //模式3为DISCONTIGUOUS_TREE_SELECTION :组成多个按照行号联系起来的多组TreePath;
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // With a toggle count of 1000 clicks, JTree's own expand/collapse on double-click
        // practically never fires, which leaves expand and collapse to NodeSelectionListener.
        tree.setToggleClickCount(1000);
        tree.putClientProperty("JTree.lineStyle", "Angled");

        // The listener handles chat opening, the leave-group popup and expand/collapse. The
        // fleshTree call after it starts the icon refresh that needs tree to be set.
        tree.addMouseListener(new NodeSelectionListener(tree));

        //启动线程，定时刷新联系人状态
        fleshTree();
        return tree;
    }

    //处理树节点的鼠标点击
    class NodeSelectionListener extends MouseAdapter {
        /**
         * Handles clicks on tree rows, keeping its own reference to the tree it was attached to.
         */
        JTree tree;

        NodeSelectionListener(JTree jTree) {
            tree = jTree;
        }

        //自定义鼠标点击事件的处理
        @Override
        public void mouseClicked(MouseEvent e) {
            //得到鼠标点击的坐标
            int x = e.getX();
            int y = e.getY();
            //通过e得到的鼠标点击的点，以XY的方式获得所在树中的行
            int row = tree.getRowForLocation(x, y);
            //根据得到的树中的行，获得某一行的TreePath
            TreePath path = tree.getPathForRow(row);
            // A click outside any row gives row -1 and a null path, so nothing happens.
            if (path != null) {
                // Any exception inside, such as a path component that is not a CheckNode, is
                // caught and ignored, so a click never raises an error.
                try {
                    //根据某一行的TreePath得到该TreePath中的最后一个组件，并将该组件类型CheckNode
                    CheckNode node = (CheckNode) path.getLastPathComponent();
                    // Nodes without a label are ignored.
                    if (node.getUserObject() == null) {
                        return;
                    }
                    //如果该节点有联系人且鼠标双击
                    if (node.getAssociatedObject() != null && e.getClickCount() == 2) {
                        // A double-click on a node with an associated object opens a chat with
                        // that JID and the node's label. The root carries "root" and is skipped,
                        // and single clicks on contacts do nothing.
                        if (!node.getAssociatedObject().toString().equals("root")) {
                            // 通过用户点击的树中node得到该联系人的jid,然后激活聊天室
                            SparkManager.getChatManager().activateChat(node.getAssociatedObject().toString(), node.getUserObject().toString());
                        }

                    } else if (node.getAssociatedObject() == null && e.getButton() == MouseEvent.BUTTON3) {
                        //显示退出群的弹出菜单
                        JPopupMenu popup = new JPopupMenu();
                        // A right-click on a node whose associated object is null offers a menu
                        // item to leave that group; group nodes built by setQunItem get no
                        // associated object assigned.
                        JMenuItem deleteMenu = new JMenuItem("退出此群", SparkRes.getImageIcon("SMALL_DELETE"));
                        // Captured for the action listener so the request names the group that was
                        // clicked.
                        final String qunName = node.getUserObject().toString();
                        deleteMenu.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                String jid = SparkManager.getConnection().getUser();
                                jid = jid.substring(0, jid.indexOf("@"));

                                int ok = JOptionPane.showConfirmDialog(null, "您真的要退出此群吗?", Res.getString("title.confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                if (ok == JOptionPane.YES_OPTION) {
                                    // The request carries one item with operation "delete" and the
                                    // group name. The server's answer comes back in the operation
                                    // field of the reply's first item.
                                    QunInfo info = new QunInfo();
                                    QunInfo.QunItem item = new QunInfo.QunItem();
                                    item.setOperater("delete");
                                    item.setQunName(qunName);
                                    info.setQunItems(item);
                                    try {
                                        info = QunManager.deleteQunInfo(SparkManager.getSessionManager().getConnection(), info);
                                        String op = info.getQunItems().get(0).getOperater();
                                        if ("deleteSuccess".equals(op)) {
                                            // Only "deleteSuccess" detaches the group node from
                                            // the root. "usernotexsist" and "QunNotFound" just
                                            // show messages, and any other reply is ignored.
                                            root.remove(node);
                                        } else if ("usernotexsist".equals(op)) {
                                            JOptionPane.showMessageDialog(null, "您的账户不在群" + qunName + "里!", "操作", JOptionPane.PLAIN_MESSAGE);
                                        } else if ("QunNotFound".equals(op)) {
                                            JOptionPane.showMessageDialog(null, "群不存在", "操作", JOptionPane.PLAIN_MESSAGE);
                                        }
                                    } catch (XMPPException e1) {
                                        // A failed request prints the stack trace and shows an
                                        // error dialog, leaving the tree unchanged.
                                        e1.printStackTrace();
                                        JOptionPane.showMessageDialog(null, "退出失败。。。", Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            }
                        });

                        popup.add(deleteMenu);
                        popup.show(tree, e.getX(), e.getY());
                        return;
                    } else if (node.getAssociatedObject() == null && e.getClickCount() == 1) {
                        // A single click on a group node expands the current selection path rather
                        // than the clicked path.
                        tree.expandPath(tree.getSelectionPath());
                        return;
                    } else if (node.getAssociatedObject() == null && e.getClickCount() == 2) {
                        // A double-click on a group node collapses the selection path again.
                        tree.collapsePath(tree.getSelectionPath());
                        return;
                    }
                } catch (Exception ex) {
                }
            }

        }
    }

    /**
     * Fleshes out the tree periodically for user updates.
     */
    private void fleshTree() {
        // The worker's construct only creates and starts a Swing Timer, which keeps firing after
        // construct returns; finished does nothing.
        SwingWorker qunThreadWorker = new SwingWorker() {
            public Object construct() {

                // Every 500 ms, on the event dispatch thread, this refreshes the icon of each
                // recorded contact node. It then calls updateUI and repaint so the new icons
                // appear, which needs tree to be set.
                Timer timer = new Timer(500, new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        for (CheckNode checknode : cotactItmes) {
                            setCheckNode(checknode);
                        }
                        tree.updateUI();
                        tree.repaint();

                    }
                });

                timer.start();

                return null;
            }

            public void finished() {
            }
        };

        qunThreadWorker.start();
    }

    private void setCheckNode(CheckNode checknode) {

        // Looks up the current Presence for the node's JID and sets the matching icon. It fails if
        // the node has no associated object.
        Presence presence = PresenceManager
                .getPresence(checknode.getAssociatedObject().toString());
        checknode.setIcon(PresenceManager.getIconFromPresence(presence));
    }
}
