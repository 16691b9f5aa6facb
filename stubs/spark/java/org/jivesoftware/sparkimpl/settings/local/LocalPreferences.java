/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.settings.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

/** The user's settings, kept in the properties file named by -Dspark.settings. */
public class LocalPreferences {
	private final Properties props = new Properties();
	private final File file;

	public LocalPreferences() {
		file = new File(System.getProperty("spark.settings",
				System.getProperty("user.home") + "/.zalmelor-spark/spark.properties"));
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private String get(String key) {
		return props.getProperty(key);
	}

	private void set(String key, String value) {
		props.setProperty(key, value == null ? "" : value);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, "Spark settings");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getXmppHost() {
		return get("xmppHost");
	}

	public void setXmppHost(String host) {
		set("xmppHost", host);
	}

	public String getNickname() {
		return get("nickname");
	}

	public void setNickname(String nickname) {
		set("nickname", nickname);
	}

	public String getTeleLoginBox() {
		return props.getProperty("teleLoginBox", "false");
	}

	public String getTeleXmppHost() {
		return get("teleXmppHost");
	}

	public int getChatRoomFontSize() {
		return Integer.parseInt(props.getProperty("chatRoomFontSize", "12"));
	}

	public void setChatRoomFontSize(int size) {
		set("chatRoomFontSize", Integer.toString(size));
	}

	public boolean isShowPhone() {
		return Boolean.parseBoolean(props.getProperty("showPhone", "true"));
	}

	public boolean isShowEmail() {
		return Boolean.parseBoolean(props.getProperty("showEmail", "true"));
	}

	/** Makes sure the QQ login settings are there before they are read. */
	public void setQQLoginData() {
		if (get("qqSaveLoginData") == null) {
			setQQSaveLoginData(false);
		}
	}

	public String getQQUsername() {
		return get("qqUsername");
	}

	public void setQQUsername(String username) {
		set("qqUsername", username);
	}

	public String getQQPassword() {
		return get("qqPassword");
	}

	public void setQQPassword(String password) {
		set("qqPassword", password);
	}

	public boolean isQQSaveLoginData() {
		return Boolean.parseBoolean(get("qqSaveLoginData"));
	}

	public void setQQSaveLoginData(boolean save) {
		set("qqSaveLoginData", Boolean.toString(save));
	}

	public String getMSNUsername() {
		return get("msnUsername");
	}

	public void setMSNUsername(String username) {
		set("msnUsername", username);
	}

	public String getMSNPassword() {
		return get("msnPassword");
	}

	public void setMSNPassword(String password) {
		set("msnPassword", password);
	}

	public boolean isMSNSaveLoginData() {
		return Boolean.parseBoolean(get("msnSaveLoginData"));
	}

	public void setMSNaveLoginData(boolean save) {
		set("msnSaveLoginData", Boolean.toString(save));
	}

	public String getWangpanPath() {
		return get("wangpanPath");
	}

	public void setWangpanPath(String path) {
		set("wangpanPath", path);
	}

	public String getCompanyWangpanPath() {
		return get("companyWangpanPath");
	}

	public void setCompanyWangpanPath(String path) {
		set("companyWangpanPath", path);
	}

	/** The time of the last sync, in milliseconds, or null before the first. */
	public String getWangpanSyncDate() {
		return get("wangpanSyncDate");
	}

	public void setWangpanSyncDate(Date date) {
		set("wangpanSyncDate", Long.toString(date.getTime()));
	}
}
