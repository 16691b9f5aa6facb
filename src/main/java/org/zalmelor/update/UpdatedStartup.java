/*
 * If a pending update is present in a temporary folder on the working directory's drive, applies
 * it, then launches startup.bat from the bin folder beside the working directory. The update runs
 * only when both the temporary folder and its autoupdate.xml exist. The script is started in
 * either case.
 */
package org.zalmelor.update;

import java.io.File;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 更新结束后启动项目的类
 * 
 */
public class UpdatedStartup {

	   /**
	    * Holds the process started by runProc; the error path destroys it if it has been set.
	    */
	   private static Process openfired = null;

	public static void main(String[] args) {
		String directaryPath = System.getProperty("user.dir");
		   // Keeps only the text before the first separator, e.g. "C:\app\bin" gives "C:". A path
		   // with no separator makes indexOf return -1, and substring then throws.
		   directaryPath = directaryPath.substring(0, directaryPath.indexOf(File.separator));
		   // 更新的临时目录
		   String path =directaryPath + File.separator + "feihuatemp" + File.separator +
		   "ZalmelorAllInOneServer";
		   // 更新配置文件autoupdate.xml,为判断是否进行更新的依据
		   StringBuffer sb = new StringBuffer();
		   sb.append(path).append(File.separator).append("ZalmelorAllInOne").append(File.separator).append("autoupdate.xml");
		   File file = new File(path);
		   if(file.exists()&&file.isDirectory()&&new File(sb.toString()).exists()){
			   // 获取更新文件的set集合
			   Set<String> set = FileOperate.getUpdatedAllFile(path);
			   // 批量copy文件和替换文件
			   if(FileOperate.updateReceivedFile(set)){
			    // 删除临时的源文件夹和文件
			    FileOperate.delFolder(path);
			   }
			   // 清空set集合
			   FileOperate.clearSet();
		   }
		   runProc();
	}

	/**
	  *功能：执行startup.bat文件
	  */
	private static void runProc() {
	  try{
		File runDir = new File("").getAbsoluteFile();
	   // Example: a working directory of C:\app\lib gives C:\app\bin\startup.bat.
	   String startupScript=new File(new File(runDir.getParentFile(),"bin").toString(),"startup.bat").toString();
	   JFrame frame = new JFrame(startupScript);
	   frame.dispose();
	   openfired = Runtime.getRuntime().exec(new String[] { startupScript });
	  }
	  catch(Exception e){
	      // Any failure in the launch is shown to the user in a dialog instead of being thrown.
	      JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.INFORMATION_MESSAGE);
	   if(openfired != null){
	    openfired.destroy();
	    }
	  }
	}
}
