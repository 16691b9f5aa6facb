package org.zalmelor.sparkimpl.plugin.wangpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kuaipan.client.KuaipanAPI;
import com.kuaipan.client.exception.KuaipanServerException;
import com.kuaipan.client.model.KuaipanFile;
import com.kuaipan.client.session.OauthSession;
import com.kuaipan.client.session.Session;
import com.kuaipan.test.AuthorizedAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileSync between a local folder and the Kuaipan disk (KuaipanLocalAPIImp on a temporary -Dkuaipan.root). */
public class FileSyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File local;
	private File cloud;
	private FileSync sync;

	@Before
	public void setUp() throws Exception {
		local = tmp.newFolder("金山快盘");
		cloud = tmp.newFolder("kuaipan");
		// KuaipanAPI.getRoot reads this property on every call, so it must be set before the token
		// is made; the tokens file then lies in the cloud folder too. tearDown clears the property
		// for later tests.
		System.setProperty("kuaipan.root", cloud.getPath());
		// the token as WangpanPanel's 登录 and 登录成功 get it
		AuthorizedAPIFactory.api = new KuaipanAPI(new OauthSession("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",
				Session.Root.APP_FOLDER));
		// accessToken fails with 401 unless requestToken came first. Every file call checks the
		// access token it issues.
		AuthorizedAPIFactory.api.requestToken();
		AuthorizedAPIFactory.api.accessToken();
		// getPathProxy is overridden so the sync works on the temporary folder.
		sync = new FileSync(new KuaipanLocalAPIImp()) {
			@Override
			public String getPathProxy() {
				return local.getPath();
			}
		};
	}

	@After
	public void tearDown() {
		System.clearProperty("kuaipan.root");
	}

	@Test
	public void synchronizeUploadsAndDownloads() throws Exception {
		write(new File(local, "a.txt"), "本地");
		write(new File(local, "文档/b.txt"), "bbb");
		write(new File(cloud, "c.txt"), "快盘");

		// false means both ways: local files go up and cloud files come down.
		sync.sychronize(false);

		// Waits, because the transfers run on the sync's executor and not in this thread.
		assertEquals("本地", waitFor(new File(cloud, "a.txt")));
		assertEquals("bbb", waitFor(new File(cloud, "文档/b.txt")));
		assertEquals("快盘", waitFor(new File(local, "c.txt")));
	}

	@Test
	public void synchronizeForDownloadDoesNotUpload() throws Exception {
		write(new File(local, "d.txt"), "ddd");
		write(new File(cloud, "e.txt"), "eee");

		// true means download only, so d.txt must stay local.
		sync.sychronize(true);

		assertEquals("eee", waitFor(new File(local, "e.txt")));
		assertFalse(new File(cloud, "d.txt").exists());
	}

	@Test
	public void cancelledListenerStopsTheTransfer() throws Exception {
		KuaipanFile file = new KuaipanFile();
		file.name = "big.bin";
		file.path = "/big.bin";
		FileProgressListener fpl = new FileProgressListener(file, false);
		final List<KuaipanFile> completed = new ArrayList<KuaipanFile>();
		fpl.setCallback(new ProgressCompleteCallback() {
			public void complete(KuaipanFile f) {
				completed.add(f);
			}
		});
		// Cancel is set before the upload, so the transfer must end with UserStopException.
		fpl.setCancel(true);
		// 1 << 20 is 1 048 576 bytes.
		byte[] data = new byte[1 << 20];
		try {
			new KuaipanLocalAPIImp().uploadFile("/big.bin", new ByteArrayInputStream(data), data.length, true, fpl);
			fail("a cancelled transfer must stop");
		} catch (UserStopException e) {
		}
		// The complete callback still runs exactly once for a cancelled transfer.
		assertEquals(1, completed.size());
	}

	@Test
	public void uploadWithoutOverwriteLeavesTheKuaipanFile() throws Exception {
		write(new File(cloud, "f.txt"), "快盘");
		KuaipanFile file = new KuaipanFile();
		file.name = "f.txt";
		file.path = "/f.txt";
		byte[] data = "本地".getBytes(StandardCharsets.UTF_8);
		try {
			// With overwrite false, a file already in the cloud folder must be refused and keep
			// its content.
			new KuaipanLocalAPIImp().uploadFile("/f.txt", new ByteArrayInputStream(data), data.length, false,
					new FileProgressListener(file, false));
			fail("the file is there and may not be overwritten");
		} catch (KuaipanServerException e) {
		}
		assertEquals("快盘", waitFor(new File(cloud, "f.txt")));
	}

	@Test
	public void timerSynchronizesAgainAfterAnUpload() throws Exception {
		// Tasks then run in this thread, so uploadFile has finished when it returns.
		runTasksAtOnce();
		write(new File(local, "a.txt"), "本地");
		sync.uploadFile("/a.txt");
		assertEquals("本地", waitFor(new File(cloud, "a.txt")));

		write(new File(cloud, "c.txt"), "快盘");
		// Runs the timer's task once here instead of waiting for its schedule.
		runTimer();
		assertEquals("快盘", waitFor(new File(local, "c.txt")));
	}

	@Test
	public void timerSynchronizesAgainAfterAFailedUploadOfAChangedFile() throws Exception {
		runTasksAtOnce();
		File changed = new File(local, "a.txt");
		write(changed, "本地");
		KuaipanAPI loggedIn = AuthorizedAPIFactory.api;
		// the token is no longer good: the stand-in refuses the upload
		AuthorizedAPIFactory.api = new KuaipanAPI(new OauthSession("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",
				Session.Root.APP_FOLDER));
		// Calls the listener directly, as the folder monitor would on a change.
		sync.new MyFileListener().fileChanged(new FileChangeEvent(VFS.getManager().resolveFile(changed.getPath())));
		assertFalse(new File(cloud, "a.txt").exists());

		// With the valid token back, the next timer round must still download even though the
		// upload before it failed.
		AuthorizedAPIFactory.api = loggedIn;
		write(new File(cloud, "c.txt"), "快盘");
		runTimer();
		assertEquals("快盘", waitFor(new File(local, "c.txt")));
	}

	@Test
	public void folderUploadedBySyncGoesWhenTheUserDeletesIt() throws Exception {
		runTasksAtOnce();
		File folder = new File(local, "文档");
		folder.mkdirs();
		sync.sychronize(false);
		assertTrue(new File(cloud, "文档").isDirectory());

		// Resolved while the folder still exists; the listener is then told of the deletion as the
		// monitor would tell it.
		FileObject fo = VFS.getManager().resolveFile(folder.getPath());
		assertTrue(folder.delete());
		sync.new MyFileListener().fileDeleted(new FileChangeEvent(fo));
		assertFalse(new File(cloud, "文档").exists());
	}

	/** the sync's tasks run at once in the thread that hands them over */
	private void runTasksAtOnce() throws Exception {
		Field executor = FileSync.class.getDeclaredField("executor");
		executor.setAccessible(true);
		// Replaced by reflection before any task is handed over. Shutdown and the other lifecycle
		// methods do nothing.
		executor.set(sync, new AbstractExecutorService() {
			public void execute(Runnable command) {
				command.run();
			}

			public void shutdown() {
			}

			public List<Runnable> shutdownNow() {
				return new ArrayList<Runnable>();
			}

			public boolean isShutdown() {
				return false;
			}

			public boolean isTerminated() {
				return false;
			}

			public boolean awaitTermination(long timeout, TimeUnit unit) {
				return true;
			}
		});
	}

	/** one round of the sync's timer */
	private void runTimer() throws Exception {
		// Calling run directly leaves the timer's own schedule untouched.
		Field timerTask = FileSync.class.getDeclaredField("timerTask");
		timerTask.setAccessible(true);
		((TimerTask) timerTask.get(sync)).run();
	}

	private static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	private static String waitFor(File file) throws Exception {
		// At most 200 rounds of 100 ms, that is 20 seconds. A file still missing after that makes
		// readFileToString throw, which fails the test.
		for (int i = 0; i < 200 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}
}
