/*
 * Builds a panel holding one flat, underlined button. Clicking the button reads the current
 * session's username and password and joins them as "username&password". It passes that string
 * through Azdg.encrypt with Azdg.key and opens the browser on port 8090 of the connection's host,
 * with the result as the unp query parameter. A second listener only switches the cursor to a hand
 * while the pointer is over the button.
 */
package org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.zalmelor.spark.encryptordecrypt.Azdg;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.BrowserLauncher;

/**
 * Panel with a single button that opens the communication event editor
 * of the server in the browser, passing the encrypted session credentials.
 *
 */
public class SendEmail extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Created when the field is initialised, so the constructor can style it and both listeners
     * can reach it.
     */
    private TransferButton sendButton = new TransferButton();
    public SendEmail() {

        setLayout(new GridBagLayout());
        setBackground(new Color(250, 249, 242));
        sendButton.setText("是");
        sendButton.setForeground(new Color(73, 113, 196));
        sendButton.setFont(new Font("Dialog", Font.BOLD, 15));
        sendButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(73, 113, 196)));
        // With zero weights the button is never stretched, and NONE fill keeps its preferred size;
        // the 100-pixel left inset moves it right within its cell.
        add(sendButton, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 100, 0, 0), 0, 0));
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
		  // mouseClicked fires only when press and release happen at the same spot on the button,
		  // so a drag does not open the browser.
		  sendButton.addMouseListener(new MouseAdapter() {
			  public void mouseClicked(MouseEvent mouseEvent){
				  try {
					String username = SparkManager.getSessionManager().getUsername();
					String pwd = SparkManager.getSessionManager().getPassword();
					// StringBuffer throws on a null username, while a null password is appended as
					// the text "null".
					StringBuffer unp = new StringBuffer(username);
					unp.append("&").append(pwd);
					StringBuffer sb = new StringBuffer("http://");
					sb.append(SparkManager.getSessionManager().getConnection().getHost());
					sb.append(":8090/partymgr/control/SinglePointEditCommunicationEvent?unp=");
					// The joined string is appended only after passing through Azdg.encrypt with
					// Azdg.key; no URL encoding is applied to that result here.
					sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
					BrowserLauncher.openURL(sb.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}	    
			  }
		  });
	        // Kept separate from the click listener; it only swaps between the hand and default
	        // cursors as the pointer enters and leaves.
	        sendButton.addMouseListener(new MouseAdapter() {
	            public void mouseEntered(MouseEvent e) {
	                sendButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
	            }
	            public void mouseExited(MouseEvent e) {
	                sendButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	            }
	        });	 
	        
    }

    /**
     * Simple Transfer button.
     */
    public class TransferButton extends JButton {

        private static final long serialVersionUID = 1L;
        public TransferButton() {
            decorate();
        }

        public TransferButton(String text, Icon icon) {
            super(text, icon);
            decorate();
        }

        /**
         * Border painting is off, so the matte border set by SendEmail still adds its insets but
         * is not drawn. The content area is not filled, yet the button stays opaque so its
         * background is still painted.
         */
        private void decorate() {
            setBorderPainted(false);
            setOpaque(true);
            setContentAreaFilled(false);
            setMargin(new Insets(1, 1, 1, 1));
        }


    };


}
