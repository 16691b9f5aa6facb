/*
 * Swing panel showing one Kuaipan file transfer: an upload or download icon spanning two rows,
 * with the file name above a progress bar. As a ProgressListener it receives byte counts. Setting
 * cancel makes the next progress update run the completion callback and then throw
 * UserStopException. The callback also runs on normal completion.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.ProgressListener;
import com.kuaipan.client.model.KuaipanFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jivesoftware.resource.SparkRes;

/**
 * 传输文件的时候的进度条
 */
public class FileProgressListener extends JPanel implements ProgressListener {

    KuaipanFile file;
	JProgressBar progressBar;
	JLabel updownLabel;
	JLabel filenameLabel;
	ProgressCompleteCallback callback;
	/**
	 * Read only in processing, so a cancel takes effect at the next progress report.
	 */
	private boolean cancel = false;
	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public KuaipanFile getFile() {
		return file;
	}

	public void setFile(KuaipanFile file) {
		this.file = file;
	}

	public void setCallback(ProgressCompleteCallback callback) {
		this.callback = callback;
	}

	public FileProgressListener(KuaipanFile file, boolean isDownload){
    	this.file = file;
    	progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setToolTipText(file.path);
		setLayout(new GridBagLayout());
		updownLabel = new JLabel();
		if(isDownload){
			updownLabel.setIcon(SparkRes.getImageIcon(SparkRes.DOWNLOAD_16x16));
		}else{
			updownLabel.setIcon(SparkRes.getImageIcon(SparkRes.SEND_FILE_ICON));
		}
		filenameLabel = new JLabel();
		filenameLabel.setText(file.name);
		add(updownLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0), 0, 0));
		add(filenameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		add(progressBar, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
    }
    
    @Override
    public void started() {
    }
    @Override
    public int getUpdateInterval() {
        return 200;
    }
    @Override
    public void processing(long bytes, long total) {
    	// Scales the counts down so total fits the int range of JProgressBar. For total
    	// 5,000,000,000, scale = 5,000,000,000 / 2,147,483,647 + 1 = 3, giving a maximum of
    	// 1,666,666,666. Any total below Integer.MAX_VALUE gets scale 1.
    	long scale = total / Integer.MAX_VALUE + 1;
    	progressBar.setMaximum((int)(total / scale));
		progressBar.setValue((int)(bytes / scale));
		if(cancel){
			if(callback != null){
				callback.complete(file);
			}
			// The callback runs before this throw, so it still receives the file when the transfer
			// is stopped.
			throw new UserStopException();
		}
    }
    @Override
    public void completed() {		
		if(callback != null){
			callback.complete(file);
		}
    }
}
