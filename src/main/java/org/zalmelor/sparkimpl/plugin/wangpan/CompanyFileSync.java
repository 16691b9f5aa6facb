/*
 * Company network-drive version of FileSync. It takes the local sync folder from local
 * preferences; if none is set, it uses a folder under Documents and saves that choice. Its delete
 * step asks the server which paths were deleted since the stored sync time and removes the
 * matching local files. Progress and operation listeners go to the workspace's company-specific
 * methods.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.zalmelor.sparkimpl.plugin.wangpan.wangpan.WangpanAPI;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class CompanyFileSync extends FileSync{
	
	public static String getLocalPath(){
		LocalPreferences localPreferences = SettingsManager.getLocalPreferences();
		String localPath = localPreferences.getCompanyWangpanPath();
		 // A null or blank stored path falls back to the default and saves it, so later calls
		 // return the same folder.
		 if(localPath == null || localPath.trim().length() == 0){
			 localPath = getWangpanDirectory() ;
			 setLocalPath(localPath);
		 }
		return localPath;
	}
	
	@Override
	public String getPathProxy() {
		return getLocalPath();
	}
	
	public static void setLocalPath(String path){
		LocalPreferences localPreferences = SettingsManager.getLocalPreferences();
		localPreferences.setCompanyWangpanPath(path);
	}
	public CompanyFileSync(IWangpanAPI wangpanAPI) {
		super(wangpanAPI);
	}
	
	 /*
     * Returns the directory where the file will be downloaded to.
     *
     * @return the file.
     */
    private static String getWangpanDirectory() {
        final String base = System.getProperty("user.home");
        final String os = System.getProperty("os.name");
        String mydoc = "Documents";

        // On Windows this yields home/My Documents/公司网盘; on other systems it yields
        // home/Documents/公司网盘.
        if (os.startsWith("Windows")) {
            mydoc = "My Documents";
        }

        return base + File.separator + mydoc + File.separator + "公司网盘";
        
    }

    @Override
    public int getInterval() {
    	return 1000 * 9;
    }
    
    /**
     * 扫描网盘，同步数据库，删除要删除的文件
     */
	@Override
	public void deleteWangpanFile() {		
		// The cast requires the API passed to the constructor to be a WangpanAPI; any other
		// IWangpanAPI implementation throws ClassCastException here.
		WangpanAPI wangpanAPI = (WangpanAPI) this.getWangpanAPI();
		LocalPreferences localPreferences = SettingsManager.getLocalPreferences();
		String lastSync = localPreferences.getWangpanSyncDate();
		// The first run only records the current time as a baseline, so nothing is deleted until a
		// later call has a previous sync time.
		if (lastSync == null) {
			localPreferences.setWangpanSyncDate(new Date());
			return;
		}
		try {
			List<String> deleted = wangpanAPI.getDeleteFiles(lastSync);
			// The sync time advances only after getDeleteFiles returns, and before the local
			// deletes run. If the call throws, the old time stays and the same range is requested
			// next time.
			localPreferences.setWangpanSyncDate(new Date());
			for(String one : deleted){
				String realPath = getPathProxy() + one;
				System.out.println("删除：" + realPath);
				File file = new File(realPath);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopPogressListener(String path) {
		SparkManager.getWorkspace().stopComPogressListener(path);
	}

	@Override
	public void addFilePogressListener(FileProgressListener fpl) {
		SparkManager.getWorkspace().addComFilePogressListener(fpl);
	}

	@Override
	public boolean containOperationListener(String path) {
		return SparkManager.getWorkspace().containComOperationListener(path);
	}

	public static void main(String[] args) {
	}
}
