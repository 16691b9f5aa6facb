/*
 * Declares a remote file store's operations (listing, folder creation, upload with optional
 * overwrite and progress reporting, stream download, deletion and moving), most of which describe
 * their result as a KuaipanFile.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.model.KuaipanFile;

import java.io.InputStream;
import java.io.OutputStream;

public interface IWangpanAPI {
	public void init();
	public long getLimit();
	public KuaipanFile getFiles(String path) throws Exception;
	public KuaipanFile createFolder(String path) throws Exception;
	public KuaipanFile uploadFile(String path, InputStream is, long length, boolean overwrite, FileProgressListener fpl) throws Exception;
	/**
	 * Content is written into the caller's stream rather than returned, and progress goes to the
	 * listener.
	 */
	public  int downloadFile(String path, OutputStream os, FileProgressListener fpl)  throws Exception ;
	public KuaipanFile delete(String path) throws Exception ;
	public KuaipanFile move(String from, String to) throws Exception ;
}
