/*
 * Calls two operations on a SOAP endpoint through Apache Axis dynamic invocation: one fetches a
 * code from the server, the other creates a user account. Each method builds its own Service and
 * Call and sets the endpoint, operation name, parameter types and a string return type before
 * invoking it. The reply string "success" is the only thing treated as success. Remote, service
 * and URL errors are not caught and reach the caller.
 */
package org.zalmelor.sparkimpl.webservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.jivesoftware.resource.Res;

public class AssistantWebService {

	/**
	 * Read from resources when the object is built; it is declared before url so that url's
	 * initializer already sees its value.
	 */
	String serverName = Res.getString("center.server");

	private String url = "http://" + serverName
			+ ":8090/humanres/control/SOAPService";// 请求url

	/**
	 * 
	 * 通过WebService的方式从后台server获取6位数密码，失败时返回null
	 */
	public String getUsernameCode() throws RemoteException, ServiceException,
			MalformedURLException {
		// Sent as the outgoing value of the INOUT parameter; on success it is replaced by the
		// value the server returns for that parameter.
		String sixNumber = "dsdsdsdsd";
		Object[] parma = new Object[] { sixNumber };
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new java.net.URL(url));
		call.setOperationName("getSixNumber");
		call.addParameter("sixNumber", Constants.XSD_STRING, ParameterMode.INOUT);
		call.setReturnType(Constants.XSD_STRING);
		String code = (String) call.invoke(parma);
		if ("success".equals(code)) {
			// 获得返回值 根据名称获得返回值
			Map outMap = call.getOutputParams();
			// The output parameter is looked up by a QName with an empty namespace and the local
			// name sixNumber.
			sixNumber = (String) outMap.get(new QName("", "sixNumber"));
		} else {
			sixNumber = null;
		}

		return sixNumber;
	}
	/**
	 * 
	 * 通过WebService的方式在后台server创建用户账号
	 */
	public boolean createAccount(String username, String password,
			String truename) throws RemoteException, MalformedURLException,
			ServiceException {
		boolean flag = false;
		Object[] parma = new Object[] { username, password, truename };
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new java.net.URL(url));
		call.setOperationName("createAccountUserLogin");
		call.addParameter("username", Constants.XSD_STRING, ParameterMode.IN);
		call.addParameter("password", Constants.XSD_STRING, ParameterMode.IN);
		call.addParameter("truename", Constants.XSD_STRING, ParameterMode.IN);
		call.setReturnType(Constants.XSD_STRING);
		String code = (String) call.invoke(parma);
		// Any reply other than exactly "success", including null, leaves the result false.
		if ("success".equals(code)) {
			flag = true;
		}
		return flag;
	}

}
