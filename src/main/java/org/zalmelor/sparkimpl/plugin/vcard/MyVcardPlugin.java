/*
 * Singleton Spark plugin that registers a parser for flag IQs and builds a MyVcardManager for the
 * current connection on a worker thread. When the worker is done, it asks the manager for the
 * user's vcard info. If the info's finish value is "no", it sends a headline reminder message to
 * the user's own JID. The vcardinfo field is set here only when that lookup throws.
 */
package org.zalmelor.sparkimpl.plugin.vcard;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.util.SwingWorker;

public class MyVcardPlugin implements Plugin{
	private static MyVcardManager myvardmanager;
	private static MyVcardPlugin instance;
	public MyVcardInfo vcardinfo;
	
	private MyVcardPlugin() {
	}
	
	/**
	 * Creates the shared instance lazily on the first call and returns that same object
	 * afterwards.
	 */
	public static MyVcardPlugin getInstance() {
		if (instance == null) {
			instance = new MyVcardPlugin();
		}
		return instance;
	}
	
	@Override
	public boolean canShutDown() {
		return false;
	}
	
	/*
	 * 初始化vcard插件：注册flag类型的provider，获取并且初始化vcardmanager
	 */
	public void initialize() {
		// Registered first, so replies with element flag in namespace org:zalmelor:flag are handed
		// to MyVcardProvider before the worker below starts.
		ProviderManager.getInstance().addIQProvider("flag",
                "org:zalmelor:flag", new MyVcardProvider());		
		final XMPPConnection con = SparkManager.getSessionManager().getConnection();
		SwingWorker vcardThreadWorker = new SwingWorker()  
	    {  
	         @Override  
	         public Object construct()  
	         {  
	             // construct runs on a background thread. finished runs afterwards on the Swing
	             // event thread and reads the manager stored here.
	             myvardmanager = new MyVcardManager(con);  
	             return myvardmanager;  
	         }  
	         @Override
	         public void finished() {
	        	 if(myvardmanager != null) {
	        		 try {
							MyVcardInfo info = myvardmanager.getMyVcardInfo();
							if(info != null && info.getFinish() != null && info.getFinish().equals("no")) {
								Message message = new Message();
								message.setTo(SparkManager.getSessionManager().getJID());
								message.setBody("您好！您的总结有未提交的...");
								message.setType(Message.Type.headline);
								SparkManager.getConnection().sendPacket(message);
							}
						} catch (XMPPException e) {
							// On lookup failure an empty MyVcardInfo is stored, so getVcardinfo
							// returns a non-null object.
							setVcardinfo(new MyVcardInfo());
							e.printStackTrace();
						}
	        	 }
	         }
	    };  
	    vcardThreadWorker.start(); 
	}
	
	@Override
	public void shutdown() {
	}
	
	@Override
	public void uninstall() {
	}
	
	public MyVcardInfo getVcardinfo() {
		return vcardinfo;
	}
	
	public void setVcardinfo(MyVcardInfo vcardinfo) {
		this.vcardinfo = vcardinfo;
	}
	
}
