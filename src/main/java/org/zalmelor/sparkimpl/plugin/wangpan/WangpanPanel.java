/*
 * Shows a cloud-drive browser panel that switches between a loading label, a login view and a
 * directory view for the drive reached through an IWangpanAPI. Directory listings are cached per
 * path in filesMap, and changePath loads a path from that cache or the API, rebuilds the table
 * model and sets currentPath. Each action that changes the drive (delete, rename, move, create
 * folder, upload, refresh) removes the cached entry for currentPath and calls changePath again.
 * Slow work runs in SwingWorker.construct while the workspace progress bar keyed by PANE_KEY is
 * shown, and each worker hides it again in finally. The panel also registers itself as a Smack IQ
 * provider and turns WangpanPlugin packets into WangpanIQ objects.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.KuaipanAPI;
import com.kuaipan.client.exception.KuaipanAuthExpiredException;
import com.kuaipan.client.exception.KuaipanServerException;
import com.kuaipan.client.model.AccessToken;
import com.kuaipan.client.model.KuaipanFile;
import com.kuaipan.client.session.OauthSession;
import com.kuaipan.client.session.Session;
import com.kuaipan.test.AuthorizedAPIFactory;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.ui.PackPanel;
import org.jivesoftware.spark.util.BrowserLauncher;
import org.jivesoftware.spark.util.SwingWorker;
import org.xmlpull.v1.XmlPullParser;

public class WangpanPanel extends PackPanel implements IQProvider {
	private static final String PROGRESS_BAR = "PROGRESS_BAR";
	/**
	 * Key under which the workspace shows this panel's progress bar; setPanKey replaces it, so a
	 * different key must be set before any action runs.
	 */
	private String PANE_KEY="KUAIPAN_PANE";
	/**
	 * Becomes true once buildDirPanel has loaded the root listing; buildKuaipanUI then skips the
	 * token check, and logout sets it back to false so the root is loaded again.
	 */
	boolean init = false;
	IWangpanAPI wangpanAPI = null;
	WangpanManager kuaipanManager = null;
	JToolBar toolbar = new JToolBar();
	JLabel label = new JLabel();
	JTable table = new JTable();
	JScrollPane scroll = new JScrollPane(table);
	TableModel tm = null;
	RolloverButton parentButton = new RolloverButton();
	RolloverButton uploadButton = new RolloverButton();
	RolloverButton createFolderButton = new RolloverButton();
	RolloverButton logoutButton = new RolloverButton();
	RolloverButton refreshButton = new RolloverButton("刷新");
	PackPanel dirPanel = new PackPanel();
	PackPanel loginPanel = new PackPanel();
	JPanel loadingPanel = new JPanel();
	JLabel loadingLabel = new JLabel("正在读取数据...");
	JLabel loginLabel = new JLabel(
			"<html>系统检测到您还没登录，请先登录后再返回这里。</html>");
	JLabel loginFailueLabel = new JLabel("<html>如果您登录失败，请重新登录</html>");
	JButton loginButton = new JButton("登录");
	JButton loginSuccessButton = new JButton("登录成功");
	JPanel centerPanel = new JPanel();
	/**
	 * Listing shown in the table; table row indexes are used directly as indexes into this list,
	 * so it must always match the current table model.
	 */
	List<KuaipanFile> files = null;
	/**
	 * Cache from path to listing; changePath also locks on this map, so loads from concurrent
	 * workers run one at a time. Removing a path's entry forces the next changePath to refetch it.
	 */
	Map<String, List<KuaipanFile>> filesMap = Collections.synchronizedMap(new HashMap<String, List<KuaipanFile>>());
	/**
	 * Path of the shown directory, starting at root; child paths are built as currentPath + "/" +
	 * name.
	 */
	String currentPath = "/";
	JPopupMenu popupMenu = new JPopupMenu();
	JMenuItem createItem = new JMenuItem("新建目录");
	JMenuItem uploadItem = new JMenuItem("上传");
	JMenuItem deleteItem = new JMenuItem("删除");
	JMenuItem renameItem = new JMenuItem("重命名");
	JMenuItem moveItem = new JMenuItem("移动");
	JMenuItem refreshItem = new JMenuItem("刷新");
	private void setProgressBarVisible(boolean visible) {
		// Each action calls this with true before starting its worker and with false in the
		// worker's finally block.
		SparkManager.getWorkspace().setProgressBarVisible(visible,PANE_KEY);
		
	}
	/**
	 * Deletes the entry in the selected row, then drops the cached listing and reloads it; on
	 * error the message also asks the user to check permissions.
	 */
	ActionListener deleteItemActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					try {
						int row = table.getSelectedRow();
						wangpanAPI.delete(currentPath
								+ "/" + files.get(row).name);
						// Without this removal, changePath would serve the cached listing that
						// still contains the deleted entry.
						filesMap.remove(currentPath);
						changePath(currentPath);

					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, "发生了错误："
								+ ex.getMessage() + " 请检查是否具有相应权限。", "错误",
								JOptionPane.INFORMATION_MESSAGE);
					} finally {
						setProgressBarVisible(false);
					}

					return true;
				}

			};
			setProgressBarVisible(true);
			worker.start();
		}
	};
	/**
	 * Asks for a new name, prefilled with the current one, and renames by moving the entry to the
	 * new name inside the same directory.
	 */
	ActionListener renameItemActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				int row = table.getSelectedRow();
				if (row < 0) {
					JOptionPane.showMessageDialog(null, "请您选择文件", "错误",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				final String filename = files.get(row).name;
				final String newName = (String) JOptionPane.showInputDialog(
						null, "请输入目录名称:", "修改目录", JOptionPane.PLAIN_MESSAGE,
						null, null, filename);
				if (newName != null) {
					boolean exists = false;
					int count = 0;
					// count tracks the row index so the selected entry does not clash with itself;
					// renaming "a" to "a" leaves exists false and still issues a move to the same
					// path.
					for (KuaipanFile file : files) {
						if (file.name.equals(newName) && count != row) {
							exists = true;
						}
						count++;
					}
					// When another entry already has the name, nothing happens and no message is
					// shown.
					if (!exists) {
						SwingWorker worker = new SwingWorker() {
							public Object construct() {
								try {
									String path = currentPath
											+ "/" + newName;
									wangpanAPI.move(currentPath
											+ "/" + filename, path);
									filesMap.remove(currentPath);
									changePath(currentPath);
								} catch (Exception ex) {
									ex.printStackTrace();
									JOptionPane
											.showMessageDialog(null,
													"发生了未知的错误："
															+ ex.getMessage(),
													"错误",
													JOptionPane.INFORMATION_MESSAGE);
								} finally {
									setProgressBarVisible(false);
								}

								return true;
							}
						};
						setProgressBarVisible(true);
						worker.start();

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "发生了未知的错误："
						+ ex.getMessage(), "错误", JOptionPane.INFORMATION_MESSAGE);

			}
		}
	};
	ActionListener moveItemActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				// Only opens the target-directory tree; the move itself happens in the tree
				// selection listener built by createTreeSelectPanel.
				createDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	ActionListener refreshActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					try {
						// For the local API a forced file sync runs first, so the reloaded listing
						// reflects the synced state; it is skipped when the workspace has no
						// FileSync.
						if(wangpanAPI instanceof KuaipanLocalAPIImp){
							//先同步数据。
							FileSync fileSync = SparkManager.getWorkspace().getFileSync();
							if(fileSync!=null){
								fileSync.sychronize(true);
							}
						}
						filesMap.remove(currentPath);
						changePath(currentPath);

					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, "发生了未知的错误："
								+ ex.getMessage(), "错误", JOptionPane.INFORMATION_MESSAGE);
					} finally {
						setProgressBarVisible(false);
					}

					return true;
				}

			};
			setProgressBarVisible(true);
			worker.start();
		}
	};

	/**
	 * Wires the popup items to the same listeners as the toolbar buttons, registers the IQ
	 * provider, and builds the login panel, toolbar and table mouse handling. Only loadingLabel is
	 * added here; buildKuaipanUI or buildWangpanUI later swap in a real view.
	 */
	public WangpanPanel(IWangpanAPI wangpanAPI) {
		this.wangpanAPI = wangpanAPI;
		createItem.addActionListener(createFolderButtonActionListener);
		popupMenu.add(createItem);
		uploadItem.addActionListener(uploadButtonActionListener);
		popupMenu.add(uploadItem);
		deleteItem.addActionListener(deleteItemActionListener);
		popupMenu.add(deleteItem);
		renameItem.addActionListener(renameItemActionListener);
		popupMenu.add(renameItem);
		moveItem.addActionListener(moveItemActionListener);
		popupMenu.add(moveItem);
		popupMenu.addSeparator();
		refreshItem.addActionListener(refreshActionListener);
		popupMenu.add(refreshItem);
		// After this, Smack hands incoming IQs with element WangpanPlugin in namespace
		// com:zalmelor:wangpan to parseIQ.
		ProviderManager.getInstance().addIQProvider("WangpanPlugin",
				"com:zalmelor:wangpan", this);
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		loginLabel.setBounds(140, 180, 140, 46);
		loginFailueLabel.setBounds(140, 180, 140, 46);
		centerPanel.setBounds(0, 0, 340, 380);
		centerPanel.add(loginButton);
		loginPanel.add(centerPanel);
		centerPanel.add(loginLabel);
		centerPanel.add(loginButton);

		// First login step: opens an OAuth session, asks for a request token URL, shows the "login
		// succeeded" button and retry label, then opens the URL in the browser.
		loginButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProgressBarVisible( true);
				SwingWorker worker = new SwingWorker() {
					public Object construct() {
						try {
							OauthSession session = new OauthSession(
									"YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",
									Session.Root.APP_FOLDER);
							KuaipanAPI api = new KuaipanAPI(session);
							// Kept statically so the loginSuccessButton handler can finish
							// authorization on the same session.
							AuthorizedAPIFactory.api = api;
							String url = api.requestToken();

							loginPanel.remove(loginButton);
							centerPanel.add(loginSuccessButton);
							centerPanel.add(loginFailueLabel);
							centerPanel.add(loginButton);
							validate();

							BrowserLauncher.openURL(url);
						} catch (Exception ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(null, "发生了未知的错误："
									+ ex.getMessage(), "错误",
									JOptionPane.INFORMATION_MESSAGE);
						} finally {
							setProgressBarVisible(false);
						}

						return true;
					}
				};
				worker.start();
			}
		});

		// Second login step, after the user authorizes in the browser: exchanges for an access
		// token, saves it and shows the directory. It needs loginButton to have set
		// AuthorizedAPIFactory.api and buildKuaipanUI to have set kuaipanManager; otherwise the
		// exception ends in the error dialog.
		loginSuccessButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				setProgressBarVisible( true);
				SwingWorker worker = new SwingWorker() {
					public Object construct() {
						try {
							AuthorizedAPIFactory.api.accessToken();

							kuaipanManager.saveToken(AuthorizedAPIFactory.api.getSession().token);
							showDirectory();
						} catch (Exception ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(null, "发生了未知的错误："
									+ ex.getMessage(), "错误",
									JOptionPane.INFORMATION_MESSAGE);
						} finally {
							setProgressBarVisible(false);
						}

						return true;
					}

				};
				worker.start();
			}
		});

		add(loadingLabel);
		parentButton.setText("上级");
		parentButton.addActionListener(parentButtonActionListener);
		toolbar.add(parentButton);
		uploadButton.setText("上传");
		uploadButton.addActionListener(uploadButtonActionListener);
		toolbar.add(uploadButton);
		createFolderButton.setText("创建目录");
		createFolderButton.addActionListener(createFolderButtonActionListener);
		toolbar.add(createFolderButton);
		refreshButton.addActionListener(refreshActionListener);
		toolbar.add(refreshButton);
		logoutButton.setText("注销");
		toolbar.add(logoutButton);
		// Saving a null token clears the stored login; the filesMap cache is not cleared, so
		// cached listings can be shown again after the next login.
		logoutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					kuaipanManager.saveToken(null);
					init = false;
					showLogin();
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "发生了未知的错误："
							+ ex.getMessage(), "错误", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		toolbar.setFloatable(false);
		dirPanel
				.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
		dirPanel
				.add(scroll, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		// A right click selects the row under the pointer and shows the popup; a double click
		// enters a folder in a worker or, for any other entry, opens the save dialog and downloads
		// it.
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					// Row is derived from the pointer height, assuming equal row heights; with
					// rows 16 pixels high, y = 47 gives row 2.
					int row = e.getY() / table.getRowHeight();
					table.setRowSelectionInterval(row, row);

					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				} else
				if (e.getClickCount() == 2) {
					int row = table.getSelectedRow();
					if (row < 0) {
						return;
					}
					final KuaipanFile file = files.get(row);
					if (file.type.equals("folder")) {
						setProgressBarVisible( true);
						SwingWorker findFilesThread = new SwingWorker() {
							public Object construct() {
								try {
									// Avoids a double slash at root: "/" becomes "/docs", while
									// "/docs" becomes "/docs/sub".
									if (currentPath.equals("/")) {
										changePath("/" + file.name);
									} else {
										changePath(currentPath + "/" + file.name);
									}

								} catch (Exception fileEx) {
									fileEx.printStackTrace();
									JOptionPane.showMessageDialog(null,
											"发生了未知的错误：" + fileEx.getMessage(),
											"错误", JOptionPane.INFORMATION_MESSAGE);
								} finally {
									setProgressBarVisible( false);
								}

								return true;
							}

						};

						findFilesThread.start();
					} else {
						showFilePicker();
					}

				}
			}
		});
		validate();
	}

	
	//显示快盘页面。
	public void showKuaipan() {
		buildKuaipanUI(true);
	}
	/**
	 * When init is already true, this shows the directory and only prepares the local sync folder.
	 * Otherwise, only for the local API, it loads the stored token through a WangpanManager on the
	 * current XMPP connection and picks the login or directory view. For other API types with init
	 * false, no view is shown. show controls both the progress bar and whether the folder is
	 * opened in the desktop file manager.
	 */
	public void buildKuaipanUI(final boolean show) {

		//显式打开快盘时显示进度条。
		//当显式打开快盘时，先检测用户是否登录。在打开盘符。
		if(show){
			setProgressBarVisible(true);
		}
		SwingWorker findFilesThread = new SwingWorker() {
			public Object construct() {
				try {
					if (init) {
						showDirectory();
						String localPath = FileSync.getLocalPath();
						File file = new File(localPath);
						if(!file.exists()){
							file.mkdirs();
						}
						if (show) {
							Desktop.getDesktop().open(file);
						}
						return true;
					}

					if (wangpanAPI instanceof KuaipanLocalAPIImp) {
						//从本地获取
						XMPPConnection con = SparkManager.getSessionManager()
								.getConnection();
						kuaipanManager = new WangpanManager(con);
						AccessToken token = kuaipanManager.findToken();
						if (token == null) {
							showLogin();
						} else {
							AuthorizedAPIFactory.token = token;
							AuthorizedAPIFactory.getInstanceByToken();
							
							boolean expired = false;
							try {
								// accountInfo serves only as a probe: KuaipanAuthExpiredException
								// marks the token stale, and any other exception reaches the outer
								// catch without changing the view.
								AuthorizedAPIFactory.getInstance().accountInfo();
							} catch (KuaipanAuthExpiredException exp) {
								expired = true;
							}
							if (expired) {
								showLogin();
							} else {

								showDirectory();
							}
							
							// The local folder is created even when the token has expired, but it
							// is opened only when show is true and the token is still valid.
							String localPath = FileSync.getLocalPath();
							File file = new File(localPath);
							if(!file.exists()){
								file.mkdirs();
							}
							if (show && !expired) {
								Desktop.getDesktop().open(file);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "发生了未知的错误："
							+ ex.getMessage(), "错误", JOptionPane.INFORMATION_MESSAGE);
				} finally {
					if (show) {
						setProgressBarVisible( false);
					}

				}

				return true;
			}

		};

		findFilesThread.start();

	}
	//显示网盘页面。
	public void buildWangpanUI(final boolean show) {

		showDirectory();

	}

	/**
	 * Swaps out the loading and login views for dirPanel; the root listing is loaded only on the
	 * first call, when init is still false.
	 */
	private void showDirectory() {
		remove(loadingLabel);
		remove(loginPanel);

		try {
			buildDirPanel();
			add(dirPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.NORTH, GridBagConstraints.BOTH,
					new Insets(2, 4, 2, 4), 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "发生了未知的错误：" + e.getMessage(),
					"错误", JOptionPane.INFORMATION_MESSAGE);
		}

		// Needed because the set of child components changed; without it the old view stays on
		// screen.
		revalidate();
		repaint();
	}

	/**
	 * Fetches only on a cache miss; the API returns a KuaipanFile whose files field holds the
	 * children. It also sets files and currentPath as side effects. A path whose fetched list is
	 * null is fetched again on every call.
	 */
	private List<KuaipanFile> getFiles(String path) throws Exception {
		if (filesMap.get(path) == null) {
			KuaipanFile file = wangpanAPI.getFiles(path);
			files = file.files;
			filesMap.put(path, files);
		}
		files = filesMap.get(path);
		currentPath = path;

		return files;
	}

	/**
	 * Downloads the entry in the selected row into the given local file and registers a progress
	 * listener with the workspace. It returns the file only when the API reports status 200, and
	 * null for any other status.
	 */
	private File downloadFile(File file) throws Exception {
		
			KuaipanFile kfile = files.get(table.getSelectedRow());
			if (kfile.path == null) {
				// The progress listener reads kfile.path, so a missing path is filled in from the
				// current directory.
				kfile.path = this.currentPath + "/" + kfile.name;
			}
			FileProgressListener fpl = new FileProgressListener(kfile,true);
			addFilePogressListener(fpl);
			
			FileOutputStream os = new FileOutputStream(file);
			int result;
			try {
				result = wangpanAPI.downloadFile(currentPath + "/" + kfile.name,
						os,fpl);
			} finally {
				// Closing in finally releases the local file even when the download throws.
				os.close();
			}
			if (result == 200) {
				return file;
			} else {
				return null;
			}
	}

	protected void addFilePogressListener(FileProgressListener fpl) {
		SparkManager.getWorkspace().addFilePogressListener(fpl);
	}

	/**
	 * Uploads a local file into the current directory and returns true whenever no exception is
	 * thrown. The remote path gets exactly one separator: "/docs" with "a.txt" gives
	 * "/docs/a.txt", and "/" gives "/a.txt".
	 */
	private boolean uploadFile(File file) throws Exception {
		FileInputStream is = new FileInputStream(file);
		String path = this.currentPath;
		if(!path.endsWith("/"))
			path += "/";
		path += file.getName();
		try {
			final KuaipanFile kfile = new KuaipanFile();
			kfile.name=file.getName();
			kfile.path = path;
			FileProgressListener fpl = new FileProgressListener(kfile,false);
			addFilePogressListener(fpl);
			wangpanAPI.uploadFile(path, is, file.length(), true, fpl);
		} catch (Exception ex) {
			throw ex;
		} finally {
			is.close();
		}
		return true;
	}

	/**
	 * Goes to the parent directory, and does nothing at root. Math.max(1, ...) keeps the root
	 * slash: "/docs" has its last slash at 0, so it becomes "/", and "/docs/sub" becomes "/docs".
	 */
	ActionListener parentButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					try {
						if (currentPath == null || currentPath.equals("/")
								|| currentPath.length() < 1) {
							// The finally block still runs on this early return, so the progress
							// bar is hidden.
							return true;
						}
						String path = currentPath.substring(0, Math.max(1, currentPath
								.lastIndexOf("/")));
						changePath(path);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						setProgressBarVisible( false);
					}

					return true;
				}

			};
			setProgressBarVisible( true);
			worker.start();

		}
	};

	ActionListener uploadButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				upload();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	ActionListener createFolderButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				createFolder();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Asks for a folder name and silently ignores any name already in the current listing, files
	 * included. Success is judged by comparing the path the API returns with the requested one; on
	 * a mismatch a retry message is shown and the listing is not reloaded.
	 */
	private void createFolder() throws Exception {
		final String folderName = JOptionPane.showInputDialog(null, "请输入目录名称:",
				"新建目录", JOptionPane.PLAIN_MESSAGE);
		if (folderName != null) {
			boolean exists = false;
			for (KuaipanFile file : files) {
				if (file.name.equals(folderName)) {
					exists = true;
				}
			}
			if (!exists) {
				setProgressBarVisible( true);
				SwingWorker createFolderThread = new SwingWorker() {
					public Object construct() {
						try {
							String path = currentPath + "/" + folderName;
							KuaipanFile file = wangpanAPI.createFolder(path);
							if (path.equals(file.path)) {
								filesMap.remove(currentPath);
								changePath(currentPath);
							} else {

								JOptionPane.showMessageDialog(null,
										"新建目录失败，请重试。", "错误",
										JOptionPane.INFORMATION_MESSAGE);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(null, "发生了未知的错误："
									+ ex.getMessage(), "错误",
									JOptionPane.INFORMATION_MESSAGE);
						} finally {
							setProgressBarVisible( false);
						}

						return true;
					}

				};
				createFolderThread.start();
			}
		}
	}

	/**
	 * init is set only after changePath succeeds, so a failed root load is retried on the next
	 * showDirectory.
	 */
	private void buildDirPanel() throws Exception {
		if (init) {
			return;
		}

		try {
			changePath("/");
			init = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "发生了未知的错误：" + ex.getMessage(),
					"错误", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The lock on filesMap keeps concurrent workers from interleaving the fetch, the files update
	 * and the model swap.
	 */
	private void changePath(String path) throws Exception {

		synchronized (filesMap) {
			// As a regex this replaces each group of four slashes in a row with a single slash;
			// shorter runs such as "//" are left unchanged.
			String shortpath = path.replaceAll("////", "/");
			files = getFiles(shortpath);
			table.removeAll();
			tm = new WangpanFileTableModel(files);
			table.setModel(tm);
			// A new model resets the columns, so the widths are set again each time: 25 pixels for
			// column 0 and 150 for column 1. The model must have at least two columns.
			TableColumn column = table.getColumnModel().getColumn(0);
			column.setPreferredWidth(25);
			column = table.getColumnModel().getColumn(1);
			column.setPreferredWidth(150);
			currentPath = shortpath;
		}

	}

	/**
	 * Same invalidate-and-reload as the refresh action, but it runs on the caller's thread with no
	 * file sync and no progress bar, and it only prints exceptions.
	 */
	public void refresh() {
		filesMap.remove(currentPath);
		try {
			changePath(currentPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A cancelled dialog leaves the directory or file null and ends without action, and a file
	 * that does not exist is ignored. A file above getLimit gets a message quoting the limit in
	 * readable size, and a successful upload reloads the listing.
	 */
	private void upload() {
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				FileDialog fileChooser = new FileDialog(SparkManager.getMainWindow()
						,"请选择要上传的文件",FileDialog.LOAD);
				fileChooser.setVisible(true);
				//如果按了取消，就会报null
				if(fileChooser.getDirectory()==null){
					return true;
				}
				if(fileChooser.getFile()==null){
					return true;
				}
				File file = new File(fileChooser.getDirectory(),fileChooser.getFile());
				if (file.exists()) {
					long fileSize = file.length();
					if (fileSize > wangpanAPI.getLimit()) {
						JOptionPane.showMessageDialog(null, "网盘不能上传超过"
								+ WangpanFileTableModel
										.HumanReadableFilesize(wangpanAPI
												.getLimit()) + "的文件。", "提示",
								JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
					try {
						if (uploadFile(file)) {
							filesMap.remove(currentPath);
							changePath(currentPath);
						}
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, "上传错误："
								+ e.getMessage(), "错误",
								JOptionPane.INFORMATION_MESSAGE);
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		worker.start();
	}

	private void showFilePicker() {
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				FileDialog fileChooser = new FileDialog(SparkManager.getMainWindow()
						,"请选择文件保存地址",FileDialog.SAVE);
				// Prefills the dialog with the name of the selected remote entry.
				fileChooser.setFile(files.get(table.getSelectedRow()).name);
				fileChooser.setVisible(true);
				//如果按了取消，就会报null
				if(fileChooser.getDirectory()==null){
					return true;
				}
				if(fileChooser.getFile()==null){
					return true;
				}
				File file = new File(fileChooser.getDirectory(),fileChooser.getFile());
				boolean write = true;
				// An existing local file is overwritten only after the user confirms; any other
				// answer skips the download.
				if (file.exists()) {
					int override = JOptionPane.showConfirmDialog(
							null, "文件已经存在，要覆盖吗？", "警告",
							JOptionPane.YES_NO_OPTION);
					if (override != JOptionPane.YES_OPTION) {
						write = false;
					}
				}
				if (write) {
					try {
						File downloadFile = downloadFile(file);
						if (downloadFile != null) {
							try {
								// Opens the downloaded file with the desktop's default
								// application; if none can open it, only a message is shown.
								Desktop.getDesktop().open(downloadFile);
							} catch (Exception ex) {
								JOptionPane
										.showMessageDialog(
												null,
												"无法打开文件，没有找到对应后缀的应用程序。",
												"错误",
												JOptionPane.INFORMATION_MESSAGE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		worker.start();
	}

	/**
	 * Swaps the current view for the login panel; revalidate and repaint make the change visible.
	 */
	private void showLogin() {

		try {
			remove(loadingLabel);
			remove(dirPanel);
			add(loginPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(2, 4, 2, 4), 0, 0));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		revalidate();
		repaint();
	}

	/**
	 * Reads parser events until the closing WangpanPlugin tag, copying the text of command, result
	 * and content children into the IQ. Other tags are ignored, and the children may come in any
	 * order. Content goes through parsContent, which returns the text unchanged.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		WangpanIQ iq = new WangpanIQ();
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("command")) {
					iq.setCommand(parser.nextText());
				}
				if (parser.getName().equals("result")) {
					iq.setResult(parser.nextText());
				}
				if (parser.getName().equals("content")) {
					String xml = parser.nextText();
					iq.setReturnObject(parsContent(xml));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("WangpanPlugin")) {
					done = true;
				}
			}
		}

		return iq;
	}

	private Object parsContent(String xml) {

		return xml;
	}

	/**
	 * Root node of the move-target tree, labelled "/"; the tree and dialog are created once and
	 * reused.
	 */
	final LazyTreeNode top = new LazyTreeNode("/", "/", true);
	JTree tree = new JTree(top);
	JDialog dialog = null;

	/**
	 * Choosing a directory in the tree moves the table's selected entry into it. The target path
	 * joins the node labels and skips the root: "/", "docs", "sub" gives "/docs/sub", while the
	 * root alone gives "" and so the target "/name".
	 */
	public JScrollPane createTreeSelectPanel() {
		JScrollPane treeView = new JScrollPane(tree);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				int row = table.getSelectedRow();
				if (row < 0) {
					JOptionPane.showMessageDialog(null, "请您选择文件", "错误",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				final String filename = files.get(row).name;
				SwingWorker worker = new SwingWorker() {
					public Object construct() {
						try {
							TreePath tp = tree.getSelectionPath();
							if (tp == null) {
								return true;
							}
							try {
								Object[] nodes = tp.getPath();
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < nodes.length; i++) {
									if (!nodes[i].toString().equals("/")) {
										sb.append('/').append(
												nodes[i].toString());
									}
								}
								String path = sb.toString();
								// Clearing fires valueChanged again; with the table row still
								// selected, a second worker starts, finds no selection path and
								// returns. Hiding the dialog before the move also lets the same
								// node be chosen next time.
								tree.clearSelection();
								dialog.setVisible(false);

								String from = currentPath + "/" + filename;
								String to = path + "/" + filename;
								if (from.equals(to)) {
									JOptionPane.showMessageDialog(
											null,
											"源和目标相同，请重新选择目标目录。",
											"错误", JOptionPane.WARNING_MESSAGE);
									return false;
								}
								wangpanAPI.move(from, to);
								filesMap.remove(currentPath);
								changePath(currentPath);
							} catch (Exception e) {
								String alert = e.getMessage();
								if (alert == null)
									alert = "";
								// Server errors show the raw response body instead of the
								// exception message, and a null message becomes "".
								if (e instanceof KuaipanServerException) {
									alert = ((KuaipanServerException) e).raw;
								}
								JOptionPane
										.showMessageDialog(
												null,
												"请检查"
														+ "文件是否已经存在，或者网络是否连通。错误：" + alert,
												"错误",
												JOptionPane.WARNING_MESSAGE);

								e.printStackTrace();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							setProgressBarVisible( false);
						}

						return true;
					}
				};
				setProgressBarVisible( true);
				worker.start();
			}
		});
		// The model is built off the event thread because loadFirstLevel fetches the root's
		// children through the API.
		SwingWorker worker = new SwingWorker() {

			public Object construct() {
				LazyTreeModel model = new LazyTreeModel(top, tree, wangpanAPI);
				tree.setModel(model);
				model.loadFirstLevel();
				return true;
			}

			public void finished() {
			}
		};
		worker.start();
		return treeView;
	}

	/**
	 * The dialog is built only once, so the tree selection listener is added only once; later
	 * calls just re-center the dialog and show it again.
	 */
	public void createDialog() {
		if (dialog == null) {
			dialog = new JDialog();
			dialog.setSize(new Dimension(329, 380));
			dialog.setContentPane(createTreeSelectPanel());
		}
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
	/**
	 * Replaces the progress-bar key used by every later setProgressBarVisible call.
	 */
	public void setPanKey(String key)
	{
		PANE_KEY = key;
	}
}
