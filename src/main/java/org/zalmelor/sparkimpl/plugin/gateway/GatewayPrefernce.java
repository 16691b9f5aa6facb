/*
 * Builds a preference page around a GatewayUI that the constructor fills from the given
 * transports, keying QQ and MSN transports as "qq." and "msn." for both a panel and the transport
 * map.
 */
package org.zalmelor.sparkimpl.plugin.gateway;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.preference.Preference;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.MSNTransport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.QQTransport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.Transport;

public  class GatewayPrefernce implements Preference{
	
	private GatewayUI gatewayui ;
	
	public GatewayPrefernce(Collection<Transport> transports){
		gatewayui = new GatewayUI();
		// The panel map is set up before any addPanel call, and loadData runs only after every
		// transport is registered.
		gatewayui.setPanelMap();
		for(Transport transport:transports){
			
			if(transport instanceof QQTransport){
				
				gatewayui.addPanel("qq.");
				gatewayui.getTransportMap().put("qq.", transport);
				
			}
			
			if(transport instanceof MSNTransport){
				gatewayui.addPanel("msn.");
				gatewayui.getTransportMap().put("msn.", transport);
			}
			// Any non-null transport, even one without a panel, goes to setUnregister; a null one
			// fails both instanceof checks and is skipped.
			if(transport !=null)
				gatewayui.setUnregister(transport);
			
		}
		gatewayui.loadData();
		
		
	}
	public void commit() {
		
	}

	public Object getData() {
		return null;
	}

	public String getErrorMessage() {
		return "";
	}

	/**
	 * Returns the one GatewayUI built in the constructor.
	 */
	public JComponent getGUI() {
		
		return gatewayui;
	}

	public Icon getIcon() {
		
		return SparkRes.getImageIcon("FASTPATH_IMAGE_24x24");
	}

	public String getListName() {
		return "IM设置";
	}

	public String getNamespace() {	
		
		return null;
	}

	public String getTitle() {
		return "可以设置多个通信";
	}

	public String getTooltip() {
		
		return "";
	}

	public boolean isDataValid() {

		return true;
	}

	
	public void load() {
		
	}
	public void shutdown() {
	}
}
