/*
 * Keeps a local folder and a cloud drive in step through an IWangpanAPI. watch() starts a
 * recursive VFS monitor and a timer. The monitor's listener turns local create, change and delete
 * events into upload, folder-create and delete jobs. The timer periodically calls sychronize(true)
 * to download paths that exist only on the drive. Every job runs on a two-thread pool and stays in
 * taskCache under its drive-relative path until it ends, which lets later events find or cancel
 * it. mychanged holds paths this class is writing itself, so that monitor events they cause are
 * skipped instead of being sent back to the drive.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.model.KuaipanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DefaultFileMonitor;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class FileSync {

	private DefaultFileMonitor fm;

	/**
	 * Base names that are skipped in both directions. They are checked against local file names
	 * and remote entry names.
	 */
	private static List<String> ignoreFileNames = new ArrayList<String>();
	
	/**
	 * Drive-relative paths (such as "/a/b.txt") that this class is writing. Listener events for
	 * them are ignored, and a delete event uses up the entry.
	 */
	private List<String> mychanged = Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * Paths already reported as too large, so each oversize path shows its dialog only once. The
	 * list is never cleared.
	 */
	private List<String> checkerrorFiles = Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * Remote metadata by path. findWangpanFiles refills it on each sychronize, and downloadFile
	 * reads it to avoid a second metadata request.
	 */
	private Map<String, KuaipanFile> kuaipanFileCache = Collections.synchronizedMap(new HashMap<String, KuaipanFile>());
	
	/**
	 * Two worker threads, so at most two jobs run at once and the rest wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	
	/**
	 * Daemon timer, so it does not keep the JVM running.
	 */
	private Timer timer = new Timer(true);
	
	private IWangpanAPI wangpanAPI;
	
	/**
	 * The pending or running job for each drive-relative path. Jobs remove their own entry when
	 * they finish.
	 */
	private Map<String,Future> taskCache = Collections.synchronizedMap(new HashMap<String, Future>());
	
	private TimerTask timerTask = new TimerTask() {  
        public void run() {  
        	// Holds the synchronized map's own lock, so a sync starts only when no job is pending.
        	// While it queues its jobs, workers calling taskCache.remove wait. If jobs are
        	// pending, this tick does nothing.
        	synchronized (taskCache) {
	        	if(taskCache.isEmpty()){
	        		// Download-only pass: files that exist only locally are not uploaded here.
	        		sychronize(true);
	        	}else{
	        		System.out.println("taskCache :"+taskCache.keySet().iterator().next());
	        		System.out.println("taskCache size:"+taskCache.size());
	        	}  
        	}
	        
        }  
     }; 
	
	static{
		ignoreFileNames.add(".DS_Store");
		ignoreFileNames.add(".svn");
		ignoreFileNames.add(".CVS");
	} 
	
	public FileSync(IWangpanAPI wangpanAPI) {
		this.wangpanAPI = wangpanAPI;
	}
	
	/**
	 * Reads the folder from local preferences. When it is unset or blank, it falls back to
	 * getKuaipanDirectory() and stores that value, so later calls return the same folder.
	 */
	public static String getLocalPath(){
		LocalPreferences localPreferences =  SettingsManager.getLocalPreferences();
		String localPath = localPreferences.getWangpanPath();
		if(localPath==null||localPath.trim().length()==0){
			localPath = getKuaipanDirectory();
			setLocalPath(localPath);
		}
		return localPath;
	}
	
	public static void setLocalPath(String path){
		LocalPreferences localPreferences =  SettingsManager.getLocalPreferences();
		localPreferences.setWangpanPath(path);
	}

	/**
	 * Authenticates through init() first, then stops any earlier monitor so only one watches the
	 * folder. A failure is printed and shown in a dialog, not thrown.
	 */
	public void watch() {
		wangpanAPI.init();
		if (fm != null) {
			fm.stop();
		}

		try {

			String localPath = getPathProxy();
			FileSystemManager fsManager = VFS.getManager();
			FileObject listendir = fsManager.resolveFile(localPath);
															

			fm = new DefaultFileMonitor(new MyFileListener());
			// Recursive, so events in subfolders reach the listener.
			fm.setRecursive(true);
			fm.addFile(listendir);
			fm.start();
			
			// The first run starts at once, then repeats every getInterval() milliseconds.
			timer.schedule(timerTask,0,getInterval());

		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null,"启动网盘同步时发生了错误："+ex.getMessage(),"提示",JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	public int getInterval(){
		// 300 * 10000 = 3,000,000 ms, so a sync runs every 50 minutes.
		return 300*10000;
	}
	
	/**
	 * Builds the path home/Documents/<fixed folder name>, using "My Documents" when os.name starts
	 * with "Windows".
	 */
	private static String getKuaipanDirectory(){
		String base = System.getProperty("user.home");
        String os = System.getProperty("os.name");
		String mydoc = "Documents";
		if (os.startsWith("Windows")) { 
			mydoc = "My Documents";
		} 
        return base + File.separator + mydoc + File.separator + "金山快盘";
	}
	

	class MyFileListener implements FileListener {

		List<String> task = new ArrayList<>();

		/**
		 * Queues a folder create for a new folder, or an upload for a new file. getKuaipanFile
		 * runs before the filters below.
		 */
		public void fileCreated(FileChangeEvent fileChangeEvent) throws Exception {
			final FileObject fo = fileChangeEvent.getFile();
			System.out.println("fo.getContent().isOpen():"+fo.getContent().isOpen());
			final KuaipanFile file = getKuaipanFile(fo);
			// Drops files whose content is still open or that exceed the size limit.
			if(!isFileUse(fo)){
				return;
			}
			// A job for this path is already queued, such as a download or an earlier upload.
			if(taskCache.containsKey(file.path)){
				return;
			}
			// This class created the file itself, for example a finished download.
			if (mychanged.contains(file.path)) {
				return;
			}
			System.out.println("file created : " + fileChangeEvent.getFile().getName() 
					+ " file path:" + fileChangeEvent.getFile().getName().getPath()+ " base name:" + fileChangeEvent.getFile().getName().getBaseName()
					 );
			
			Runnable worker = new Runnable(){
	
				@Override
				public void run() {
					FileProgressListener fpl = null;
					try {

						if (fo.getType().equals(FileType.FOLDER)) {
							wangpanAPI.createFolder(file.path);
						}else if(fo.getType().equals(FileType.FILE)){
							fpl = new FileProgressListener(file, false);
							addFilePogressListener(fpl);
							InputStream is = fo.getContent().getInputStream();

							try {
								// Creates the parent folder on the drive before uploading into it.
								creagePath(fo.getParent());
								wangpanAPI.uploadFile(file.path, is, fo.getContent().getSize(), true,
										fpl);
								taskCache.remove(file.path);
							}catch(UserStopException e){
								e.printStackTrace();
								throw new Exception(e);
							}catch (Exception ex) {
								ex.printStackTrace();
								throw new Exception(ex);
							}finally{
								is.close();
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();

						// Marks the progress entry as completed, so a failed upload does not stay
						// shown as running.
						if (fpl != null) {
							fpl.completed();
						}
						return;
					}finally{
						// Runs on every exit, so the path leaves taskCache and the drive panel
						// refreshes even after a failure.
						taskCache.remove(file.path);
						SparkManager.getWorkspace().refreshKuaipanPanel();
					}
				}
			};
			
			// Wrapped in a FutureTask so fileChanged can cancel it through taskCache.
			FutureTask<Object> future  = new FutureTask<Object>(worker, null);
			
			taskCache.put(file.path, future);
			executor.execute(future);
		}

		/**
		 * Mirrors a local delete on the drive, stopping any progress entry for the path first.
		 */
		public void fileDeleted(FileChangeEvent fileChangeEvent) throws Exception {

			FileObject fo = fileChangeEvent.getFile();
			final KuaipanFile file = getKuaipanFile(fo);
			
			// This class caused the delete itself. The marker is used once and then removed.
			if (mychanged.contains(file.path)) {
				mychanged.remove(file.path);
				return;
			}
			if(ignoreFileNames.contains(fileChangeEvent.getFile().getName().getBaseName())){
				 return;
			 }
			System.out.println("file deleted : " + fileChangeEvent.getFile().getName());
			
			
			Runnable worker = new Runnable(){
				@Override
				public void run() {
					try {
						stopPogressListener(file.path);
						wangpanAPI.delete(file.path);
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}finally{
						taskCache.remove(file.path);
						SparkManager.getWorkspace().refreshKuaipanPanel();
					}
				}
				
			};
			FutureTask<Object> future  = new FutureTask<Object>(worker, null);
			taskCache.put(file.path, future);
			executor.execute(future);
		}

		/**
		 * Re-uploads a changed file. Any job already pending for the path is cancelled with
		 * interruption and its markers are cleared, so the newest content wins.
		 */
		public void fileChanged(FileChangeEvent fileChangeEvent) throws Exception {

			final FileObject fo = fileChangeEvent.getFile();
			
			if(ignoreFileNames.contains(fileChangeEvent.getFile().getName().getBaseName())){
				 return;
			 }
			// Open content means the writer may not be done, so this event is dropped and a later
			// change event is relied on.
			if(fo.isContentOpen()||fo.getContent().isOpen()){
				System.out.println(" content open-----------");
				return;
			}else {
				 final KuaipanFile file = getKuaipanFile(fo);
				 System.out.println("file size:"+fo.getContent().getSize());
				 if(taskCache.containsKey(file.path)){
					 System.out.println("cancel and recreate path:"+file.path);
					 taskCache.get(file.path).cancel(true);
					 taskCache.remove(file.path);
					 mychanged.remove(file.path);
					 stopPogressListener(file.path);
				 }
				 // Checked again after the cancel, in case the file was opened in the meantime.
				 if(fo.isContentOpen()){
					 return;
				 }
				System.out.println(String.format("File [%s] changed event from [%s]", fileChangeEvent
						.getFile().getName(), this));
				
				Runnable worker = new Runnable(){
					@Override
					public void run() {
						FileProgressListener fpl = null;
						try {
							
							KuaipanFile file = getKuaipanFile(fo);
							// The path stays marked during the upload so events it triggers are
							// ignored. It is removed on both success and failure.
							mychanged.add(file.path);
							fpl = new FileProgressListener(file, false);
							addFilePogressListener(fpl);
							InputStream is = fo.getContent().getInputStream();
							try {
								wangpanAPI.uploadFile(file.path, is, fo.getContent().getSize(), true, fpl);
							} finally {
								is.close();
							}
							mychanged.remove(file.path);
							taskCache.remove(file.path);
						}  catch (Exception ex) {
							mychanged.remove(file.path);
							taskCache.remove(file.path);
							if (fpl != null) {
								fpl.completed();
							}
							ex.printStackTrace();
						}
					}
				};
				
				FutureTask<Object> future  = new FutureTask<Object>(worker, null);
				taskCache.put(file.path, future);
				executor.execute(future);
			}

		}
	}
	
	public void stopPogressListener(String path){
		SparkManager.getWorkspace().stopPogressListener(path);
	}
	
	public void addFilePogressListener(FileProgressListener fpl){
		SparkManager.getWorkspace().addFilePogressListener(fpl);
	}
	
	
	public boolean containOperationListener(String path){
		return SparkManager.getWorkspace().containOperationListener(path);
	}
	
	/**
	 * Queues an upload of a drive-relative path from the local folder; a directory becomes a
	 * createFolder call. The path is skipped when a transfer for it is already shown
	 * (containOperationListener). A file larger than getLimit() only triggers a one-time dialog.
	 */
	public void uploadFile(final String path) {
		
		Runnable worker = new Runnable(){
			@Override
			public void run() {
				try {
					// No separator is added for "/". Every other path already starts with "/".
					File iofile = new File(getPathProxy()+("/".equals(path)?"":"/")+path);
					if(ignoreFileNames.contains(iofile.getName())){
						 return;
					 }
					mychanged.add(path);
					if(iofile.isDirectory()){
						wangpanAPI.createFolder(path);
						return;
					}else{
						
						if(containOperationListener(path)){
							return;
						}
						
						if(iofile.length()<=wangpanAPI.getLimit()){
							KuaipanFile kfile = new KuaipanFile();
							kfile.name = iofile.getName();
							kfile.path = path;
							FileProgressListener fpl = new FileProgressListener(kfile, false);
							addFilePogressListener(fpl);
							FileInputStream is = new FileInputStream(iofile);
							try {
								wangpanAPI.uploadFile(path, is, iofile.length(), true, fpl);
							} finally {
								is.close();
							}
							mychanged.remove(path);
							
						}else{
							if(!checkerrorFiles.contains(path)){
								checkerrorFiles.add(path);
								JOptionPane.showMessageDialog(null,"网盘不能上传超过"+WangpanFileTableModel.HumanReadableFilesize(wangpanAPI.getLimit())+"的文件。"+path,"提示",JOptionPane.INFORMATION_MESSAGE);
							}
						}
						
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					
				}finally{
					// Clears both markers on every exit, including the early returns.
					mychanged.remove(path);
					taskCache.remove(path);
				}
			}
			
		};
		
		FutureTask<Object> future  = new FutureTask<Object>(worker, null);
		
		taskCache.put(path, future);
		executor.execute(future);
	}
	
	/**
	 * Builds metadata from a VFS file. The path is the file's path with the root's path cut off:
	 * root "/home/u/Sync" and file "/home/u/Sync/a/b.txt" give "/a/b.txt". The type is "file" for
	 * files and the VFS type name otherwise. Size is set only for types that have content.
	 */
	public KuaipanFile getKuaipanFile(FileObject file) throws FileSystemException{
		KuaipanFile retval = new KuaipanFile();
		retval.name = file.getName().getBaseName();
		retval.type = file.getType().equals(FileType.FILE) ? "file" : file.getType().getName();
		if (file.getType().hasContent()) {
			retval.size = file.getContent().getSize();
		}
		FileSystemManager fsManager = VFS.getManager();
		FileObject root = fsManager.resolveFile(getPathProxy());
		String rootPath = root.getName().getPath();
		String filePath =  file.getName().getPath();
		int baselenght = rootPath.length();
		retval.path = filePath.substring(baselenght);
		return retval;
	}
	
	/**
	 * Returns false when the content is open, or when a file exceeds getLimit(). The oversize case
	 * also shows a dialog once per path. The first four checks only log.
	 */
	private boolean isFileUse(FileObject fo) throws FileSystemException{
		if(fo.isReadable()){
			System.out.println("isReadable "+fo.isReadable());
		}
		if(fo.isAttached()){
			System.out.println("isAttached "+fo.isAttached());
		}
		if(fo.isContentOpen()){
			System.out.println("isContentOpen "+fo.isContentOpen());
		}
		if(fo.isWriteable()){
			System.out.println("isWriteable "+fo.isWriteable());
		}
		if(fo.isContentOpen()){
			return false;
		}
		
		if(fo.getType().equals(FileType.FILE)){
			if(fo.getContent().getSize()>wangpanAPI.getLimit()){
				KuaipanFile file  = getKuaipanFile(fo);
				if(!checkerrorFiles.contains(file.path)){
					checkerrorFiles.add(file.path);
					JOptionPane.showMessageDialog(null,"网盘不能上传超过"+WangpanFileTableModel.HumanReadableFilesize(wangpanAPI.getLimit())+"的文件。"+file.path,"提示",JOptionPane.INFORMATION_MESSAGE);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Queues a download of a drive-relative path into the local folder. Folders are made with
	 * mkdirs. Files go to a temp file and are moved into place only when the API returns 200.
	 */
	public void downloadFile(final String path) {
		
		Runnable worker = new Runnable(){
			@Override
			public void run() {
				File downFile = null;
				try {
					// Cached entries come from the last findWangpanFiles pass; otherwise the
					// metadata is fetched.
					KuaipanFile kfile = kuaipanFileCache.get(path);
					if(kfile==null){
						kfile =	wangpanAPI.getFiles(path);
					}else{
						kfile.path = path;
					}
					if(ignoreFileNames.contains(kfile.name)){
						return;
					}
					File mvFile = new File(getPathProxy()+("/".equals(path)?"":"/")+path);
					// Rejects paths that resolve outside the local folder, such as ones containing
					// "..".
					if(!isInsideBase(new File(getPathProxy()), mvFile)){
						System.out.println("skip path outside local folder:"+path);
						return;
					}
					// Created before the type check. The finally block deletes it; after a
					// successful move nothing is left there to delete.
					downFile = File.createTempFile("wangpan", "fh11");

					if ("folder".equals(kfile.type)) {//文件夹
						mychanged.add(path);
						mvFile.mkdirs();
						// Keeps the path in mychanged for 2 seconds, so a create event the monitor
						// reports in that time is skipped.
						Thread.sleep(2000);
						mychanged.remove(path);
						return;
					} else {
						
						if(containOperationListener(path)){
							return;
						}
						
						mychanged.add(path);
						FileProgressListener fpl = new FileProgressListener(kfile, true);
						addFilePogressListener( fpl);
						FileOutputStream os = new FileOutputStream(downFile);
						System.out.println("download path:"+path);
						int result =0;
						try {
							result =	wangpanAPI.downloadFile(path, os, fpl);
						}catch (Exception ex){
							ex.printStackTrace();
							stopPogressListener( fpl.getFile().path);
							JOptionPane.showMessageDialog(null,"下载文件出错，文件："+fpl.getFile().path+".请检查与网盘的网络连接是否正常。","提示",JOptionPane.INFORMATION_MESSAGE);
						}
						
						os.close();

						if (result == 200) {
							FileUtils.moveFile(downFile, mvFile);
							// Same purpose for the new file, but held for 3 seconds.
							Thread.sleep(3000);
						}
						mychanged.remove(path);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
					
				}finally{
					if (downFile != null) {
						downFile.delete();
					}
					taskCache.remove(path);
				}
			}
			
		};
		
		FutureTask<Object> future  = new FutureTask<Object>(worker, null);
		
		taskCache.put(path, future);
		executor.execute(future);
	}


	/**
	 * Compares canonical paths. Adding the separator stops "/data/sync2" from counting as inside
	 * "/data/sync". The base itself counts as inside.
	 */
	private static boolean isInsideBase(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Creates on the drive the folder that matches a local parent, skipping the root. Errors are
	 * only printed.
	 */
	public void creagePath(FileObject parent) {

		try {
			String pasePath = getPathProxy();
			FileSystemManager fsManager = VFS.getManager();
			FileObject file = fsManager.resolveFile(pasePath);
			int baselenght = file.getName().getPath().length() ;
			String parentPath = parent.getName().getPath();
			if(parentPath.length()==baselenght){
				return;
			}
			String path = parent.getName().getPath().substring(baselenght);
			if ((path == null) || (path.equals("")) || (path.equals("/"))) {
				return;
			}
			wangpanAPI.createFolder(path);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getPathProxy() {
		return getLocalPath();
	}
	
	/**
	 * Recursively lists a local folder as drive-relative paths, each parent before its contents,
	 * e.g. "/a", then "/a/b.txt". Ignored names are skipped along with everything under them. A
	 * missing or unreadable folder gives an empty list.
	 */
	public List<String> findLocalFiles(String path){
		List<String> retval  = new ArrayList<>();
		File file = new File(getPathProxy()+path);
		try {
			File[] files = file.listFiles();
			if(files!=null&&files.length>0){
				for(int i=0;i<files.length;i++){
					File thefile = files[i];
					if(ignoreFileNames.contains(thefile.getName())){
						 continue;
					 }
					String thepath = path+"/"+thefile.getName();
					if("/".equals(path)){
						thepath = path+thefile.getName();
					}
					retval.add(thepath);
					if(thefile.isDirectory()){
						retval.addAll(findLocalFiles(thepath));
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}
	public void deleteWangpanFile(){
	}
	
	public IWangpanAPI getWangpanAPI(){
		return this.wangpanAPI;
	}
	
	/**
	 * Compares local and remote lists by path only, not by content or date. Paths found on both
	 * sides drop out. The remaining local paths are uploaded only when download is false; the
	 * remaining remote paths are always downloaded. If the remote listing fails, nothing is
	 * queued.
	 */
	public void sychronize(boolean download){
		kuaipanFileCache.clear();
		List<String> locals = findLocalFiles("/");
		
		List<String> wangpans = null;
		deleteWangpanFile();
		try {
			wangpans =  findWangpanFiles("/");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		Iterator<String> it = locals.iterator();
		while(it.hasNext()){
			String path = it.next();
			if(wangpans.contains(path)){
				wangpans.remove(path);
				it.remove();
			}
		}
		
		if(!download){
			it = locals.iterator();
			while(it.hasNext()){
				String path = it.next();
				uploadFile(path);
			}
		}
		
		it = wangpans.iterator();
		while(it.hasNext()){
			String path = it.next();
			downloadFile(path);
		}
		
		
	}
	
	/**
	 * Recursive remote listing in the same path form as findLocalFiles, skipping deleted entries
	 * and ignored names. Each entry gets its path set and is cached for downloadFile. Errors are
	 * logged with the failing path and rethrown.
	 */
	public List<String> findWangpanFiles(String path) throws Exception{
		List<String> retval  = new ArrayList<>();
		try {
			KuaipanFile file =wangpanAPI.getFiles(path);
			
			List<KuaipanFile> files = file.files;
			
			if(files!=null&&files.size()>0){
				Iterator<KuaipanFile>  it = files.iterator();
				while(it.hasNext()){
					KuaipanFile thefile = it.next();
					if(thefile.is_deleted){
						 
					 }
					if(thefile.is_deleted||ignoreFileNames.contains(thefile.name)){
						continue;
					}
					String thepath = path+"/"+thefile.name;
					if("/".equals(path)){
						thepath = path+thefile.name;
					}
					thefile.path = thepath;
					kuaipanFileCache.put(thepath, thefile);
					retval.add(thepath);
					if("folder".equals(thefile.type)){
						retval.addAll(findWangpanFiles(thepath));
					}
				}
				
			}
			
			return retval;
		} catch (Exception e) {
			System.out.println("error path:"+path);
			e.printStackTrace();
			throw e;
		}
		
	}
}
