package org.zalmelor.sparkimpl.plugin.wangpan.wangpan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kuaipan.client.exception.KuaipanIOException;
import com.kuaipan.client.exception.KuaipanServerException;
import com.kuaipan.client.model.KuaipanFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmelor.sparkimpl.plugin.wangpan.FileProgressListener;
import org.zalmelor.stubs.servers.WangpanService;

/** WangpanAPI against the net-disk service stand-in, users checked by prosody on 127.0.0.1:5222. */
public class WangpanAPITest {

	/**
	 * One service serves the whole class on port 9090. Its files lie in a temporary folder that is
	 * removed after the last test.
	 */
	private static WangpanService service;
	private static File folder;

	private final WangpanAPI api = new WangpanAPI();

	@BeforeClass
	public static void startService() throws Exception {
		folder = Files.createTempDirectory("wangpan").toFile();
		service = WangpanService.start(9090, folder);
	}

	@AfterClass
	public static void stopService() throws Exception {
		service.stop();
		FileUtils.deleteDirectory(folder);
	}

	/**
	 * Only the session gets the user and password; the connection is never connected.
	 */
	private static void login(String password) {
		XMPPConnection con = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "chat.example"));
		SparkManager.getSessionManager().initializeSession(con, "wangfang", password);
	}

	private static FileProgressListener progress(String path) {
		KuaipanFile file = new KuaipanFile();
		// The name is the part after the last '/': "/文档/报告 1.txt" gives "报告 1.txt".
		file.name = path.substring(path.lastIndexOf('/') + 1);
		file.path = path;
		return new FileProgressListener(file, false);
	}

	private List<String> names(String path) throws Exception {
		List<String> names = new ArrayList<String>();
		for (KuaipanFile file : api.metadata(path, true).files) {
			// Folders read as "name/" and files as "name:size".
			names.add(file.name + (file.type.equals("folder") ? "/" : ":" + file.size));
		}
		return names;
	}

	@Test
	public void filesGoUpAroundDownAndAway() throws Exception {
		login("PASSWORD");
		// the panel asks for "//文档" when it stands at "/" and compares the answer's path with it
		KuaipanFile folder = api.createFolder("//文档");
		assertEquals("//文档", folder.path);
		assertEquals("文档", folder.name);
		assertEquals("folder", folder.type);

		// In UTF-8 this is 19 bytes: four Chinese characters at 3 bytes each, a space and six
		// letters.
		byte[] bytes = "年度报告 report".getBytes("UTF-8");
		KuaipanFile up = api.uploadFile("/文档/报告 1.txt", new ByteArrayInputStream(bytes), bytes.length, true,
				progress("/文档/报告 1.txt"));
		assertEquals("报告 1.txt", up.name);
		assertEquals(Arrays.asList("报告 1.txt:" + bytes.length), names("/文档"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 200 is the answer's HTTP status.
		assertEquals(200, api.downloadFile("/文档/报告 1.txt", out, progress("/文档/报告 1.txt")));
		assertArrayEquals(bytes, out.toByteArray());

		api.move("/文档/报告 1.txt", "/文档/报告.txt");
		// "" and "/" both name the top folder.
		assertEquals(Arrays.asList("文档/"), names(""));
		assertEquals(Arrays.asList("报告.txt:" + bytes.length), names("/文档"));

		// the move above logged "/文档/报告 1.txt" as gone; only what is deleted since "since" is reported
		Thread.sleep(20);
		String since = Long.toString(System.currentTimeMillis());
		assertEquals(true, api.delete("/文档").is_deleted);
		assertEquals(0, names("/").size());
		// Deleting the folder reports its file first, then the folder itself.
		assertEquals(Arrays.asList("/文档/报告.txt", "/文档"), api.getDeleteFiles(since));
	}

	@Test
	public void moveOntoAnExistingFileGivesTheServerError() throws Exception {
		login("PASSWORD");
		byte[] bytes = "周报".getBytes("UTF-8");
		api.uploadFile("/移动/甲.txt", new ByteArrayInputStream(bytes), bytes.length, true, progress("/移动/甲.txt"));
		api.uploadFile("/移动/乙.txt", new ByteArrayInputStream(bytes), bytes.length, true, progress("/移动/乙.txt"));
		try {
			api.move("/移动/甲.txt", "/移动/乙.txt");
			fail();
		} catch (KuaipanServerException e) {
			// the move dialog shows the server's answer
			assertTrue(e.raw, e.raw.contains("file exist"));
		} finally {
			// All tests in this class share the service folder. Anything left under "/移动" would
			// break the empty-top-folder check in filesGoUpAroundDownAndAway.
			api.delete("/移动");
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// The wrong password is refused at the first call.
		login("wrong");
		try {
			api.metadata("/", true);
			fail();
		} catch (KuaipanIOException e) {
			// WangpanAPI wraps the AuthenticationException with the service's message
			assertEquals("用户名或密码错误", e.getMessage());
		}
	}
}
