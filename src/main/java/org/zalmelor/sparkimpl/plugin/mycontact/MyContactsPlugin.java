/*
 * Reads this plugin's custom XMPP IQ payloads. initialize registers this object with Smack's
 * ProviderManager, and Smack then hands matching IQ children to parseIQ, which fills a MyContactIQ
 * from the command, result and content elements. The content text is itself an XML document, which
 * MyContactManager turns into a MyContactInfo. getInstance keeps one shared instance.
 */
package org.zalmelor.sparkimpl.plugin.mycontact;

import javax.swing.JLabel;

import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactInfo;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.xmlpull.v1.XmlPullParser;

public class MyContactsPlugin implements Plugin, IQProvider {
	JLabel myContactLabel=new JLabel();

	private static MyContactsPlugin plugin;
	private static Object LOCK = new Object();

	/**
	 * Creates the instance on the first call only; the lock stops two threads racing on that first
	 * call from each building their own object.
	 */
	public static MyContactsPlugin getInstance() {
		// Ensure only one instance.
		synchronized (LOCK) {
			if (null == plugin) {
				plugin = new MyContactsPlugin();
			}
		}
		return plugin;
	}

	public void initialize() {
		 
		ProviderManager.getInstance().addIQProvider("MyContactsPlugin", "com:zalmelor:mycontact", this);	
	}

	public JLabel getTreeUI() {
		return myContactLabel;
	}
	public void shutdown() {
		
	}

	public boolean canShutDown() {
		return false;
	}

	public void uninstall() {
		
	}

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		  MyContactIQ iq = new MyContactIQ();
		  
		  boolean done = false;
		  // nextText also consumes the child's own end tag, so the only end tag this loop can stop
		  // on is the closing MyContactsPlugin; for <command>x</command> the IQ gets the command
		  // "x".
		  while(!done){
			  int eventType = parser.next();			  
			  if (eventType == XmlPullParser.START_TAG) {
				  
				  	if (parser.getName().equals("command")) {
				  		iq.setCommand(parser.nextText());
					}		  	
				  
					if (parser.getName().equals("result")) {
						iq.setResult(parser.nextText());
					}	
					
					if (parser.getName().equals("content")) {
						String xml=parser.nextText();				
						MyContactInfo info = MyContactManager.getMyContactInfoFromXml(xml);
						iq.setMyContactInfo(info);						
					}
			  }	
			  
              if (eventType == XmlPullParser.END_TAG) {
            	  if (parser.getName().equals("MyContactsPlugin")) {
                          done = true;
                  }		    	  
              }
		  }
		  
		  return iq;
	}
}
