/*
 * A bordered Swing panel shows a one-root check tree whose nodes can only be expanded, never
 * collapsed. Hovering over the tree shows a hand cursor. Double-clicking a row opens a web page in
 * the system browser.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.zalmelor.spark.component.CustomTreeRender;
import org.zalmelor.spark.encryptordecrypt.Azdg;
import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.component.JiveTreeNode;
import org.jivesoftware.spark.component.Tree;
import org.jivesoftware.spark.util.BrowserLauncher;
import org.jivesoftware.spark.util.GraphicUtils;

public class BackManagerPanel extends JPanel {
	private JTree tree;
	private JiveTreeNode rootNode;
	
	public BackManagerPanel() {
		 
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        setLayout(new GridBagLayout());

        CheckNode root = new CheckNode(Res.getString(
        		"back.manager.action"), true, UIManager
                .getIcon("Tree.openIcon"));
        
      

        tree = new Tree(root) {

			// Only expand requests reach the superclass, so collapse requests from clicks, keys or
			// code are dropped and an opened node stays open.
			protected void setExpandedState(TreePath path, boolean state) {
				if (state) {
					super.setExpandedState(path, state);
				}
			}
		};
		
		// The cursor change covers the whole tree area, not just the rows.
		tree.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent mouseEvent) {
				tree.setCursor(GraphicUtils.HAND_CURSOR);
			}

			public void mouseExited(MouseEvent mouseEvent) {
				tree.setCursor(GraphicUtils.DEFAULT_CURSOR);
			}
		});

		tree.setCellRenderer(new org.zalmelor.spark.component.CustomTreeRender());
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// With the toggle count set this high, a double-click never toggles expansion, so the
		// listener below can handle it without the node also opening.
		tree.setToggleClickCount(1000);
		tree.putClientProperty("JTree.lineStyle", "Angled");

        JScrollPane scrollPane = new JScrollPane(tree);

        // The scroll pane is the only child, so the grid cell and span do not offset it; the 1.0
        // weights with BOTH fill make it take all of the panel's space.
        add(scrollPane, new GridBagConstraints(2, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0,
				0));

        tree.addMouseListener(new MouseAdapter() {
            
            public void mouseClicked(MouseEvent mouseEvent) {
                // Single clicks are ignored; the path is null when the click lands below the last
                // row or outside any row.
                if (mouseEvent.getClickCount() == 2) {
                    TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                    if (path == null) {
                        return;
                    }
                    // The cast throws ClassCastException if the tree holds a node that is not a
                    // JiveTreeNode.
                    final JiveTreeNode node = (JiveTreeNode)path.getLastPathComponent();
                    if (node != null) {
                    	 
                    
                    	 String host = SparkManager.getSessionManager()
							.getConnection().getHost();
					     String username = SparkManager.getSessionManager().getUsername();
					     String pwd = SparkManager.getSessionManager().getPassword();
					   
                         String url = Res.getString("server.host.port");
                         String serverName = Res.getString("server.name");
					     StringBuffer unp = new StringBuffer(username);
					     unp.append("&").append(pwd);
					     StringBuffer sb = new StringBuffer("https://localhost:8443/humanres/control/login?unp=");
					     sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
					  
					     // If the browser cannot be launched, the IOException is printed to
					     // standard error and the click has no other effect.
					     try {
						    String forumUrl = "http://www.portal.example/";
                            BrowserLauncher.openURL(forumUrl);
					        } catch (IOException e) {
					           e.printStackTrace();

					     }
                        
                    }
                }
            }
        });
        this.setBackground(Color.white);
    }
	
}
