/*
 * Shows a single, fixed-size window for managing groups, with a title panel above a QunUIComponent
 * inside a scroll pane. The constructor builds and shows the frame on the first getInstance call.
 * Closing disposes the frame but keeps the instance. getJFrame, called while the frame is hidden,
 * swaps in a fresh QunUIComponent, which reloads the group table from the server. It does not make
 * the frame visible itself.
 */
package org.zalmelor.sparkimpl.plugin.qun;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.util.GraphicUtils;

public class QunUI {
    private ImageIcon icon;
    private TitlePanel titlePanel;
    /**
     * The current table component, replaced by setContextPane each time the hidden frame is
     * requested.
     */
    private QunUIComponent contextUI;
    private static QunUI instance = null;
    private JFrame frame = new JFrame(Res.getString("qun.info.manager"));
    private JPanel mainPanel = new JPanel();


    /**
     * Removes the old component and adds a new one below the title panel. It then makes a new
     * scroll pane around mainPanel the entire content pane, replacing the BorderLayout content set
     * up in the constructor.
     */
    private void setContextPane(){
        mainPanel.remove(contextUI);
        contextUI = new QunUIComponent();
        mainPanel.add(contextUI);
        JScrollPane pane = new JScrollPane(mainPanel);
        frame.setContentPane(pane);

    }
    private QunUI() {
        frame.setIconImage(SparkManager.getMainWindow().getIconImage());
        icon = SparkRes.getImageIcon("user_addressbook_IMAGE");
        titlePanel = new TitlePanel(Res.getString("qun.create.info"), Res
                .getString("qun.edit.info.alert"),
                icon, true);

        mainPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
        mainPanel.add(titlePanel);
        contextUI = new QunUIComponent();
        mainPanel.add(contextUI);
        JScrollPane pane = new JScrollPane(mainPanel);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(pane, BorderLayout.CENTER);

        frame.pack();
        // pack lays the frame out first; the size is then fixed at 700 by 600 and resizing is
        // disabled.
        frame.setSize(700, 600);
        frame.setResizable(false);
        GraphicUtils.centerWindowOnComponent(frame, null);
        frame.setVisible(true);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.dispose();
            }
        });
    }

    public static QunUI getInstance() {
        if (instance == null)
            instance = new QunUI();
        return instance;
    }

    public JFrame getJFrame() {
        // A hidden frame, for instance after the user closed it, gets freshly loaded contents; a
        // visible one is returned unchanged.
        if (!frame.isVisible())
            setContextPane();
        return frame;
    }
}
