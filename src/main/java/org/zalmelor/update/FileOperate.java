/*
 * Collects the file paths under a folder tree into one static set, copies each file to the same
 * path with the feihuatemp level taken out, and deletes folder trees. The set keeps paths from
 * every earlier call until clearSet empties it.
 */
package org.zalmelor.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 更新文件的操作：收集临时目录下的更新文件，复制到安装目录，删除临时目录
 * 
 */
public class FileOperate {

	// 更新的临时目录名
	private static final String TEMP = File.separator + "feihuatemp" + File.separator;

	private static Set<String> set = new HashSet<String>();

	/**
	 * 获取目录下所有文件的路径
	 */
	public static Set<String> getUpdatedAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// The recursive call fills the same shared set, so its return value needs no
					// merging.
					getUpdatedAllFile(f.getPath());
				} else {
					set.add(f.getPath());
				}
			}
		}
		return set;
	}

	/**
	 * 把临时目录中的文件复制到去掉feihuatemp一级的安装目录，全部成功返回true
	 */
	public static boolean updateReceivedFile(Set<String> set) {
		for (String source : set) {
			int i = source.indexOf(TEMP);
			// With / as separator, /app/feihuatemp/lib/a.jar gives i = 4 and the target
			// /app/lib/a.jar; a path without TEMP gives i = -1, and substring then throws.
			File target = new File(source.substring(0, i) + File.separator + source.substring(i + TEMP.length()));
			try {
				target.getParentFile().mkdirs();
				InputStream in = new FileInputStream(source);
				try {
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The first failed copy ends the loop; files copied before it stay in place.
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除文件夹及其中的所有文件
	 */
	public static void delFolder(String path) {
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				delFolder(f.getPath());
			}
		}
		// This runs after the children are removed because File.delete removes only empty folders;
		// its result is not checked.
		folder.delete();
	}

	public static void clearSet() {
		set.clear();
	}
}
