package org.zalmelor.sparkimpl.plugin.wangpan;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.vfs2.impl.DefaultFileMonitor;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalmelor.sparkimpl.plugin.wangpan.wangpan.WangpanAPI;
import org.zalmelor.stubs.servers.WangpanService;

/** CompanyFileSync started as the client starts it, on a temporary 公司网盘 folder and the net-disk service stand-in. */
public class CompanyFileSyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void localFileGoesUpAndFileDeletedOnTheServiceLeaves() throws Exception {
		File served = tmp.newFolder("wangpan");
		File local = tmp.newFolder("公司网盘");
		// WangpanAPITest uses port 9090 too, so the two classes cannot run at the same time.
		WangpanService service = WangpanService.start(9090, served);
		XMPPConnection con = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "chat.example"));
		// The connection is never connected; WangpanAPI takes the user name and password from the
		// session.
		SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
		CompanyFileSync.setLocalPath(local.getPath());
		CompanyFileSync sync = new CompanyFileSync(new WangpanAPI());
		sync.watch();
		try {
			FileUtils.writeStringToFile(new File(local, "周报.txt"), "本周总结", "UTF-8");
			File up = new File(served, "周报.txt");
			waitFor(up, true);
			assertEquals("本周总结", FileUtils.readFileToString(up, "UTF-8"));

			// The uploaded file lies at the top of the served folder, so its path is "/周报.txt".
			new WangpanAPI().delete("/周报.txt");
			// the sync timer (every 9 seconds) asks the service for what was deleted since its last run
			waitFor(new File(local, "周报.txt"), false);
		} finally {
			// FileSync has no stop: end its folder monitor and timer so that they do not outlive the test
			Field fm = FileSync.class.getDeclaredField("fm");
			fm.setAccessible(true);
			((DefaultFileMonitor) fm.get(sync)).stop();
			Field timer = FileSync.class.getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(sync)).cancel();
			service.stop();
		}
	}

	private static void waitFor(File file, boolean exists) throws InterruptedException {
		// At most 250 rounds of 100 ms, that is 25 seconds, which covers more than two 9-second
		// timer rounds.
		for (int i = 0; i < 250 && file.exists() != exists; i++) {
			Thread.sleep(100);
		}
		// The path is the failure message, so a failed wait names its file.
		assertEquals(file.getPath(), exists, file.exists());
	}
}
