/*
 * Registers the address-books IQ provider and adds an address book button to the workspace command
 * panel. Clicking the button builds a URL on the chat connection's host at port 8090. The URL
 * carries the username and password joined with & and passed through Azdg.encrypt, and it is
 * opened in the browser.
 */
package org.zalmelor.sparkimpl.plugin.addressbooks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.zalmelor.enterprise.chat.xmpp.manager.EnterSparkManager;
import org.zalmelor.spark.encryptordecrypt.Azdg;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.util.BrowserLauncher;

/**
 * The AddressBookPlugin is responsible for all addressBook integration.
 */
public class AddressBookPlugin implements Plugin {

    public boolean canShutDown() {
        return false;
    }

    public void initialize() {

        // Add the IQProvider.
        ProviderManager.getInstance().addIQProvider("addressBooks", "address-books", new AddressBooksProvider());


        // Insert position for the button: the index of the first JLabel in the command panel, or
        // -1 when there is none, which Container.add treats as appending at the end.
        int index = -1;

        // Add the address book button.
        JPanel commandPanel = SparkManager.getWorkspace().getCommandPanel();

        for (int i = 0; i < commandPanel.getComponentCount(); i++) {
            if (commandPanel.getComponent(i) instanceof JLabel) {
                index = i;
                break;
            }
        }

        //创建通讯录按钮
        RolloverButton addressBookButton = new RolloverButton("通讯录",SparkRes.getImageIcon("user_addressbook_IMAGE"));
        addressBookButton.setToolTipText(Res.getString("addressbooks.select.info"));

        // Both values are read once when initialize runs, so every later click reuses them.
        final String username = SparkManager.getSessionManager().getUsername();
        String pwd = SparkManager.getSessionManager().getPassword();
        addressBookButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                	StringBuffer unp = new StringBuffer(username);
        			// Before Azdg.encrypt with Azdg.key is applied, unp has the form
        			// username&password, for example demo&secret.
        			unp.append("&").append(pwd);
        			StringBuffer sb = new StringBuffer("http://");
        			sb.append(SparkManager.getSessionManager().getConnection().getHost());
        			sb.append(":8090/myportal/control/singlePointLookMyContactInfo?unp=");
        			sb.append(Azdg.encrypt(unp.toString(), Azdg.key));
        			BrowserLauncher.openURL(sb.toString());
                } catch ( IOException e3) {
                    e3.printStackTrace();
                    JOptionPane.showMessageDialog(null, Res.getString("browser.open.error"), Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // The button is added only when isLoginCenterServer returns false.
        if( !EnterSparkManager.isLoginCenterServer()){
        	commandPanel.add(addressBookButton,index);
        }
    }


    public void shutdown() {
        // Do Nothing
    }

    public void uninstall() {

    }
}
