/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.VerticalComandPanel;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.zalmelor.sparkimpl.plugin.wangpan.FileProgressListener;
import org.zalmelor.sparkimpl.plugin.wangpan.FileSync;
import org.zalmelor.sparkimpl.plugin.wangpan.ProgressCompleteCallback;
import org.zalmelor.sparkimpl.plugin.wangpan.WangpanPanel;

import com.kuaipan.client.model.KuaipanFile;

/** The main window's content: the command panel, the tabbed workspace pane, the file transfers and the status bar. */
public class Workspace extends JPanel {
	private static Workspace instance;

	private final JPanel commandPanel = new VerticalComandPanel();
	private final JTabbedPane workspacePane = new JTabbedPane();
	private final StatusBar statusBar = new StatusBar();
	private ContactList contactList;

	private Workspace() {
		super(new BorderLayout());
		// plug-ins insert their buttons before this label
		commandPanel.add(new JLabel());
		add(commandPanel, BorderLayout.NORTH);
		add(workspacePane, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(progressPanel, BorderLayout.CENTER);
		south.add(statusBar, BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);
	}

	public static synchronized Workspace getInstance() {
		if (instance == null) {
			instance = new Workspace();
		}
		return instance;
	}

	/** Whether the organization tree is loaded into the contacts tab. */
	public static boolean isLoadOrg() {
		return true;
	}

	public JPanel getCommandPanel() {
		return commandPanel;
	}

	public JTabbedPane getWorkspacePane() {
		return workspacePane;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public synchronized ContactList getContactList() {
		if (contactList == null) {
			contactList = new ContactList();
		}
		return contactList;
	}

	/** The file transfers under way: one progress panel a path, for the Kuaipan and the company disk. */
	private final JPanel progressPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
	private final Map<String, JProgressBar> progressBars = new HashMap<String, JProgressBar>();
	private final Map<String, FileProgressListener> listeners = new HashMap<String, FileProgressListener>();
	private final Map<String, FileProgressListener> comListeners = new HashMap<String, FileProgressListener>();
	private FileSync fileSync;
	private WangpanPanel kuaipanPanel;

	public FileSync getFileSync() {
		return fileSync;
	}

	public void setFileSync(FileSync fileSync) {
		this.fileSync = fileSync;
	}

	public void setKuaipanPanel(WangpanPanel kuaipanPanel) {
		this.kuaipanPanel = kuaipanPanel;
	}

	public void refreshKuaipanPanel() {
		if (kuaipanPanel != null) {
			kuaipanPanel.refresh();
		}
	}

	/** Shows or hides a running bar for the pane with that key. */
	public void setProgressBarVisible(final boolean visible, final String key) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JProgressBar bar = progressBars.get(key);
				if (bar == null) {
					bar = new JProgressBar();
					bar.setIndeterminate(true);
					progressBars.put(key, bar);
					progressPanel.add(bar);
				}
				bar.setVisible(visible);
				progressPanel.revalidate();
			}
		});
	}

	public void addFilePogressListener(FileProgressListener fpl) {
		addListener(listeners, fpl);
	}

	public void addComFilePogressListener(FileProgressListener fpl) {
		addListener(comListeners, fpl);
	}

	public void stopPogressListener(String path) {
		stopListener(listeners, path);
	}

	public void stopComPogressListener(String path) {
		stopListener(comListeners, path);
	}

	public boolean containOperationListener(String path) {
		synchronized (listeners) {
			return listeners.containsKey(path);
		}
	}

	public boolean containComOperationListener(String path) {
		synchronized (comListeners) {
			return comListeners.containsKey(path);
		}
	}

	private void addListener(final Map<String, FileProgressListener> map, final FileProgressListener fpl) {
		synchronized (map) {
			map.put(fpl.getFile().path, fpl);
		}
		fpl.setCallback(new ProgressCompleteCallback() {
			public void complete(KuaipanFile file) {
				removeListener(map, file.path);
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressPanel.add(fpl);
				progressPanel.revalidate();
			}
		});
	}

	/** Stops the transfer of that path: its listener is cancelled and taken away. */
	private void stopListener(Map<String, FileProgressListener> map, String path) {
		FileProgressListener fpl;
		synchronized (map) {
			fpl = map.get(path);
		}
		if (fpl != null) {
			fpl.setCancel(true);
			removeListener(map, path);
		}
	}

	private void removeListener(Map<String, FileProgressListener> map, String path) {
		final FileProgressListener fpl;
		synchronized (map) {
			fpl = map.remove(path);
		}
		if (fpl != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressPanel.remove(fpl);
					progressPanel.revalidate();
					progressPanel.repaint();
				}
			});
		}
	}
}
