/*
 * Builds one address book manager window and reuses it. The window holds a title panel above an
 * AddressBooksUIComponent, inside a scroll pane. The first call to getInstance creates the frame,
 * sizes it to 700x600, centres it and shows it. Later calls return the same instance without
 * showing the frame again. Closing the window calls AddressBooksManager.exit on the current
 * session connection, and any XMPPException from that call is only printed.
 */
package org.zalmelor.sparkimpl.plugin.addressbooks;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.util.GraphicUtils;

public class AddressBooksUI { 
	/**
	 * Set on the first getInstance call and never reset, so closing the window does not let a new
	 * frame be built.
	 */
	private static AddressBooksUI instance = null;
    final JFrame frame = new JFrame(Res.getString("addressbooks.info.manager"));
    
    private AddressBooksUI(){
        frame.setIconImage(SparkManager.getMainWindow().getIconImage());
        
        final ImageIcon addressBookIcon = SparkRes.getImageIcon("user_addressbook_IMAGE");
        final TitlePanel titlePanel = new TitlePanel(Res.getString("addressbooks.create.info"), Res.getString("addressbooks.edit.info.alert"), addressBookIcon, true);
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
        mainPanel.add(titlePanel);
        mainPanel.add(new AddressBooksUIComponent());
        
        final JScrollPane pane = new JScrollPane(mainPanel);
        
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(pane, BorderLayout.CENTER);
        frame.pack();
        // Runs after pack, so this fixed size replaces the packed size; together with
        // setResizable(false) the window stays at 700x600.
        frame.setSize(700, 600);
        frame.setResizable(false);
        GraphicUtils.centerWindowOnComponent(frame, null);
        frame.setVisible(true);   
        // Added after setVisible, so the listener is in place for any close that follows. The
        // default close operation hides the frame rather than disposing it.
        frame.addWindowListener(new WindowAdapter(){
			
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					new AddressBooksManager().exit(SparkManager.getSessionManager().getConnection());
				} catch (XMPPException e1) {
					e1.printStackTrace();
				}
				
			}
        	
        });
    }	
    
    /**
     * Lazily creates the window, which makes it visible on the first call only; every later call
     * returns the same object.
     */
    public static AddressBooksUI getInstance(){
    	if(instance == null){
    		instance = new AddressBooksUI();
    	}
    	return instance;
    }
   
    public JFrame getJFrame(){
    	 return frame;
    }
}
