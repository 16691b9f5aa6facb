/*
 * Builds a Swing settings panel for two gateway transports, keyed "qq." and "msn.", each with
 * username and password fields, a save-password checkbox, and login and logout buttons.
 * setPanelMap must run before addPanel, the setters or loadData, because those members use the
 * components it creates. Login goes through autoLogin, which registers with the transport found in
 * transportMap, sends the status bar's presence to that transport's service name, and flips the
 * button pair. saveData writes passwords to the shared LocalPreferences, or clears them there,
 * when the checkbox changes, when a password field loses focus, and after a successful login.
 */
package org.zalmelor.sparkimpl.plugin.gateway;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.Transport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.TransportUtils;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * Acts as its own ActionListener for both login buttons, both checkboxes and the second logout
 * button; the first logout button uses qqOutLoginAllAction instead.
 */
public class GatewayUI extends JPanel implements ActionListener {
	
	/**
	 * Maps a transport key ("qq." or "msn.", with the trailing dot) to its panel; only setPanelMap
	 * fills it and only addPanel reads it.
	 */
	private Map<String, JPanel> panelMap = new HashMap<String, JPanel>();
	/**
	 * Looked up with the same dotted keys; a missing entry makes login and logout do nothing, with
	 * no dialog.
	 */
	private Map<String, Transport> transportMap = new HashMap<String, Transport>();

	
	public Map<String, Transport> getTransportMap() {
		return transportMap;
	}


	/**
	 * Stores the caller's map reference itself, so entries the caller adds later are seen by later
	 * lookups.
	 */
	public void setTransportMap(Map<String, Transport> transportMap) {
		this.transportMap = transportMap;
	}

	private JLabel qqUsernameLabel;
	private JTextField qqUsernameTextField;
	private JLabel qqPasswordLabel;
	private JPasswordField qqPasswordTextField;
	private JPanel qqPanel = new JPanel(); 
	private JLabel msnUsernameLabel;
	private JTextField msnUsernameTextField;
	private JLabel msnPasswordLabel;
	private JPasswordField msnPasswordTextField;
	private JPanel msnPanel = new JPanel();
	private JCheckBox saveQQLoginData = new JCheckBox();
	private JCheckBox saveMSNLoginData = new JCheckBox();
	private JButton qqLoginButton;
	private JButton qqOutLoginButton;
	private JButton msnLoginButton;
	private JButton msnOutLoginButton;
	/**
	 * Kept as a field so the registration-failure path in autoLogin can run the same logout steps
	 * as the button.
	 */
	private Action qqOutLoginAllAction;
	/**
	 * Static, so every instance shares it; the static block fetches it once when the class is
	 * initialised.
	 */
	private static LocalPreferences localPref;
	
	static {
		if(localPref == null)
			localPref = SettingsManager.getLocalPreferences();
	}

	/**
	 * Creates every field component and wires the listeners; any other member that touches these
	 * fields throws NullPointerException if this has not run first.
	 */
	public void setPanelMap(){
        qqUsernameLabel = new JLabel();
        qqUsernameTextField = new JTextField();
        qqPasswordLabel = new JLabel();
        qqPasswordTextField = new JPasswordField();
        qqPasswordTextField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {}

			// Leaving the password field saves or clears the stored password according to the
			// checkbox, so a typed password is kept without pressing login.
			public void focusLost(FocusEvent e) {
				saveData(saveQQLoginData.isSelected(),"qq");
			}
        	
        });
        qqPanel.setBorder( BorderFactory.createTitledBorder("设置QQ登录账号") );
        qqPanel.setLayout( new GridBagLayout() );
        ResourceUtils.resLabel( qqUsernameLabel, qqUsernameTextField, "QQ用户:" );
        ResourceUtils.resLabel(qqPasswordLabel, qqPasswordTextField, "QQ密码:");
        // Rows 1 and 2 hold the label/field pairs; weightx 1.0 lets the fields take spare width
        // and ipadx 100 pads them 100 pixels wider than their preferred size.
        qqPanel.add( qqUsernameLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        qqPanel.add( qqUsernameTextField, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 100, 0 ) );
        qqPanel.add(qqPasswordLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        qqPanel.add(qqPasswordTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 100, 0));
        
        JPanel qqButtonPanel = new JPanel(new GridBagLayout());
	    qqLoginButton = new JButton("QQ登录");
	    qqOutLoginButton = new JButton("退出QQ");
	    // The buttons are added out of column order, but gridx still puts the checkbox in column
	    // 0, login in column 1 and logout in column 2.
	    qqButtonPanel.add( saveQQLoginData, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    qqButtonPanel.add( qqOutLoginButton, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    qqButtonPanel.add( qqLoginButton, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    // The button row spans both columns (gridwidth 2) at row 3, below the fields.
	    qqPanel.add( qqButtonPanel, new GridBagConstraints( 0, 3, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    qqLoginButton.addActionListener(this);
	    qqOutLoginAllAction = new AbstractAction() {
			
			// Unregisters from the transport's service; the buttons switch back only on success,
			// and a failure shows an error dialog and leaves them as they were.
			public void actionPerformed(ActionEvent e) {
				Transport transport = transportMap.get("qq.");
		        if(transport!=null){
				try {
					TransportUtils.unregister(SparkManager.getConnection(),transport.getServiceName());
					 qqLoginButton.setEnabled( true);
			         qqOutLoginButton.setEnabled( false );
				} catch (XMPPException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog( GatewayUI.this, "退出QQ失败！", Res.getString( "title.error" ), JOptionPane.ERROR_MESSAGE );
				}
	          }
			}
		};
	    qqOutLoginButton.addActionListener(qqOutLoginAllAction);
        saveQQLoginData.setText("保存密码");
        saveQQLoginData.addActionListener(this);
        
	    // Registered under the dotted key that addPanel and transportMap lookups also use.
	    panelMap.put("qq.", qqPanel);
	    
	    msnUsernameLabel = new JLabel();
        msnUsernameTextField = new JTextField();
        msnPasswordLabel = new JLabel();
        msnPasswordTextField = new JPasswordField();
        msnPasswordTextField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {}

			public void focusLost(FocusEvent e) {
				saveData(saveMSNLoginData.isSelected(),"msn");
			}
        	
        });
        
        // Same layout as the first panel; setting the layout after binding the labels makes no
        // difference because components are added only afterwards.
        msnPanel.setBorder( BorderFactory.createTitledBorder("设置MSN登录账号") );
        ResourceUtils.resLabel( msnUsernameLabel, msnUsernameTextField, "MSN用户:" );
        ResourceUtils.resLabel(msnPasswordLabel, msnPasswordTextField, "MSN密码:");
        msnPanel.setLayout( new GridBagLayout() );
        msnPanel.add( msnUsernameLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        msnPanel.add( msnUsernameTextField, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 100, 0 ) );
        msnPanel.add(msnPasswordLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        msnPanel.add(msnPasswordTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 100, 0));
        saveMSNLoginData.setText("保存密码");
	    msnLoginButton = new JButton("MSN登录");
	    msnOutLoginButton = new JButton("退出MSN");
	    msnLoginButton.addActionListener(this);
	    // Unlike the first logout button, this one is handled in actionPerformed.
	    msnOutLoginButton.addActionListener(this);;
	    saveMSNLoginData.addActionListener(this);
	    JPanel msnButtonPanel = new JPanel(new GridBagLayout());
	    msnButtonPanel.add( saveMSNLoginData, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    msnButtonPanel.add( msnOutLoginButton, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    msnButtonPanel.add( msnLoginButton, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    msnPanel.add( msnButtonPanel, new GridBagConstraints( 0, 3, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	    
	    panelMap.put("msn.", msnPanel);
	}
	
	public GatewayUI(){
		setLayout(new VerticalFlowLayout());
	}
	
	/**
	 * Adds the panel for the given key to this container; an unknown key such as "qq" without the
	 * dot is ignored.
	 */
	public void addPanel(String imName){
		JPanel panel = panelMap.get(imName);
		if (null != panel){
			add(panel);
		}
	}
	
	public void setQQUsername(String qqUsername){
		qqUsernameTextField.setText(qqUsername);
	}
	
	public void setQQPassword(String qqPassword){
		qqPasswordTextField.setText(qqPassword);
	}
	
	public void setMSNUsername(String msnUsername){
		msnUsernameTextField.setText(msnUsername);
	}
	
	public void setMSNPassword(String msnPassword){
		msnPasswordTextField.setText(msnPassword);
	}
	
	/**
	 * Checks credentials before any network call: an empty username or password is rejected with a
	 * dialog only when the transport reports that it needs one.
	 */
	public void autoLogin(Transport transport,String username,String password,String type)  {

        if ( transport.requiresUsername() && !ModelUtil.hasLength( username ) ) {
                JOptionPane.showMessageDialog( this, Res.getString( "message.gateway.username.error" ), Res.getString( "title.registration.error" ), JOptionPane.ERROR_MESSAGE );
                return;
        }

        if ( transport.requiresPassword() && !ModelUtil.hasLength( password ) ) {
                JOptionPane.showMessageDialog( this, Res.getString( "message.gateway.password.error" ), Res.getString( "title.registration.error" ), JOptionPane.ERROR_MESSAGE );
                return;
        }
        
        try {
		// Registration has to succeed first; if it throws, no presence is sent and the catch
		// resets the buttons.
		TransportUtils.registerUser( SparkManager.getConnection(), transport.getServiceName(), username, password, null );
	    final StatusBar statusBar = SparkManager.getWorkspace().getStatusBar();
		Presence presence = statusBar.getPresence();
		   // The status bar's current presence is re-addressed to the transport's service name and
		   // sent over the connection.
		   presence.setTo(transport.getServiceName());
		   SparkManager.getConnection().sendPacket( presence );
		   // type must be exactly "qq" or "msn"; any other value still registers and sends
		   // presence but saves nothing and leaves the buttons alone.
		   if(type.equals("qq")){
				   // Stores the text field's value, not the username argument; in loadData they
				   // match because the field was just filled from preferences.
				   localPref.setQQUsername(qqUsernameTextField.getText());
				   saveData(localPref.isQQSaveLoginData(),"qq");
			       // Toggles rather than sets, so it relies on the pair starting with login
			       // enabled and logout disabled, as loadData arranges.
			       qqLoginButton.setEnabled( !qqLoginButton.isEnabled() );
		           qqOutLoginButton.setEnabled( !qqOutLoginButton.isEnabled() );
		   }else if(type.equals("msn")){
				   localPref.setMSNUsername(msnUsernameTextField.getText());
				   saveData(localPref.isMSNSaveLoginData(),"msn");
				   msnLoginButton.setEnabled( !msnLoginButton.isEnabled() );
		           msnOutLoginButton.setEnabled( !msnOutLoginButton.isEnabled() );  
		    }
		} catch (XMPPException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog( this, Res.getString( "message.registration.transport.failed" ), Res.getString( "title.registration.error" ), JOptionPane.ERROR_MESSAGE );
			if(type.equals("qq")){
			        qqLoginButton.setEnabled( true);
			        qqOutLoginButton.setEnabled( false );
			        // The action ignores its event, so null is accepted; this unregisters from the
			        // "qq." transport after the failed registration.
			        qqOutLoginAllAction.actionPerformed(null);
		    }else if(type.equals("msn")){
		            msnLoginButton.setEnabled( true );
		            msnOutLoginButton.setEnabled( false );  
		    }
		}
	}

	/**
	 * Dispatches on the identity of the event source; the branch for the first logout button is
	 * empty because that button only has qqOutLoginAllAction attached.
	 */
	public void actionPerformed(ActionEvent e) {
		if(qqLoginButton==e.getSource()){
			Transport transport = transportMap.get("qq.");
	        if(transport!=null){
	      	  // getPassword returns a char array, which is turned into a String for autoLogin and
	      	  // the preferences.
	      	  autoLogin(transport, qqUsernameTextField.getText(), new String(qqPasswordTextField.getPassword()), "qq");
	        }
		}else if(saveQQLoginData==e.getSource()){
				// Stores the checkbox state and current username first, because saveData is passed
				// the stored flag read back to choose between saving and clearing the password.
				localPref.setQQSaveLoginData(saveQQLoginData.isSelected());
				localPref.setQQUsername(qqUsernameTextField.getText());
				
			saveData(localPref.isQQSaveLoginData(), "qq");
		}else if(qqOutLoginButton==e.getSource()){
	}else if(msnLoginButton==e.getSource()){
	  Transport transport = transportMap.get("msn.");
      if(transport!=null){
  	         autoLogin(transport, msnUsernameTextField.getText(), new String(msnPasswordTextField.getPassword()), "msn");
      }
}else if(saveMSNLoginData==e.getSource()){
			// Same steps as the "qq" checkbox branch, using the preference setter name as it
			// stands.
			localPref.setMSNaveLoginData(saveMSNLoginData.isSelected());
			localPref.setMSNUsername(msnUsernameTextField.getText());
			saveData(localPref.isMSNSaveLoginData(), "msn");
}else if(msnOutLoginButton==e.getSource()){
	          // Same logout steps as qqOutLoginAllAction, applied to the "msn." transport.
	          Transport transport = transportMap.get("msn.");
              if(transport!=null){
		          try {
				         	TransportUtils.unregister(SparkManager.getConnection(), transport.getServiceName());
				            msnLoginButton.setEnabled( true);
				            msnOutLoginButton.setEnabled( false );
				      } catch (XMPPException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog( this, "退出MSN失败！", Res.getString( "title.error" ), JOptionPane.ERROR_MESSAGE );
					 }
	          }
		}
	   }
	
	/**
	 * Resets both button pairs to logged out and fills the fields from preferences. It then
	 * auto-logs in each account only when saving is on and both username and password are non-null
	 * and non-empty; an account with no mapped transport is only displayed.
	 */
	public void loadData(){
		localPref.setQQLoginData();;

		qqOutLoginButton.setEnabled( false );
		qqLoginButton.setEnabled( true );
		saveQQLoginData.setSelected(localPref.isQQSaveLoginData());
		qqUsernameTextField.setText(localPref.getQQUsername());
		qqPasswordTextField.setText(localPref.getQQPassword());
		if(localPref.isQQSaveLoginData()&&(localPref.getQQUsername()!=null)&& (!"".equals(localPref.getQQUsername()))
				 &&(localPref.getQQPassword()!=null)&& (!"".equals(localPref.getQQPassword()))){
			Transport transport = transportMap.get("qq.");
			if(transport!=null)
				autoLogin(transport, localPref.getQQUsername(), localPref.getQQPassword(), "qq");
		}
		
		msnOutLoginButton.setEnabled( false );
		msnLoginButton.setEnabled( true );
	    saveMSNLoginData.setSelected(localPref.isMSNSaveLoginData());
	    msnPasswordTextField.setText(localPref.getMSNPassword());
	    msnUsernameTextField.setText(localPref.getMSNUsername());
		if(localPref.isMSNSaveLoginData()&&(localPref.getMSNPassword()!=null)&& (!"".equals(localPref.getMSNPassword()))
				&&(localPref.getMSNUsername()!=null)&& (!"".equals(localPref.getMSNUsername()))){
			Transport transport = transportMap.get("msn.");
			if(transport!=null)
				autoLogin(transport, localPref.getMSNUsername(), localPref.getMSNPassword(), "msn");
		}
	}
	
	/**
	 * true copies the current field text into preferences; false writes an empty string, so
	 * unchecking the box erases a stored password. For example, saveData(false, "msn") stores ""
	 * as the "msn" password, and a type other than "qq" or "msn" changes nothing.
	 */
	public void saveData(boolean isSave,String type){
		if(isSave){
			if(type.equals("qq"))
				localPref.setQQPassword(new String(qqPasswordTextField.getPassword()));
			if(type.equals("msn"))
				localPref.setMSNPassword(new String(msnPasswordTextField.getPassword()));
		}else{
			if(type.equals("qq"))
				localPref.setQQPassword("");
			if(type.equals("msn"))
				localPref.setMSNPassword("");
		}
	}
	
	/**
	 * Unregisters only when the connection is already registered with the transport; a failure is
	 * only printed, and unlike the logout buttons this leaves the buttons untouched.
	 */
	public void setUnregister(Transport transport){
		if ( TransportUtils.isRegistered( SparkManager.getConnection(), transport ) ) {
			try {
				TransportUtils.unregister(SparkManager.getConnection(), transport.getServiceName());
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

}
