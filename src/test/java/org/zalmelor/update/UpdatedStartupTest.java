package org.zalmelor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** UpdatedStartup fixes its folders at the drive root: /feihuatemp/ZalmelorAllInOneServer and /ZalmelorAllInOneServer. */
public class UpdatedStartupTest {

	/**
	 * These are absolute paths at the drive root, so the test writes outside its temporary folder.
	 */
	File temp = new File("/feihuatemp/ZalmelorAllInOneServer"), installed = new File("/ZalmelorAllInOneServer"), work;

	@Before
	public void setUp() throws Exception {
		// If this fails, work is still null and tearDown returns early, so folders left by an
		// earlier run are never deleted here.
		assertFalse("left over from a run", installed.exists() || temp.exists());
		work = Files.createTempDirectory("updater").toFile();
		File bat = new File(work, "bin/startup.bat");
		bat.getParentFile().mkdirs();
		// Named .bat but written as a shell script. It only records that it ran, by creating
		// work/started.
		Files.write(bat.toPath(), ("#!/bin/sh\ntouch " + work + "/started\n").getBytes());
		bat.setExecutable(true);
		new File(work, "run").mkdir();
		write(new File(installed, "ZalmelorAllInOne/lib/a.jar"), "old");
		write(new File(temp, "ZalmelorAllInOne/lib/a.jar"), "new");
		write(new File(temp, "ZalmelorAllInOne/conf/new/b.xml"), "b");
	}

	@After
	public void tearDown() {
		if (work == null) {
			return;
		}
		// Removes /feihuatemp as a whole, not just its ZalmelorAllInOneServer folder.
		FileOperate.delFolder(temp.getParent());
		FileOperate.delFolder(installed.getPath());
		FileOperate.delFolder(work.getPath());
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** UpdatedStartup.main in its own JVM, working folder work/run, so runProc finds work/bin/startup.bat */
	void runUpdatedStartup() throws Exception {
		// A separate JVM with this classpath, so the working folder can be work/run.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), UpdatedStartup.class.getName()).directory(new File(work, "run"))
				.inheritIO().start();
		// Up to 60 seconds for main to end, then up to 50 × 100 ms (5 seconds) for the marker,
		// since startup.bat may still be running after main ends.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		for (int i = 0; i < 50 && !new File(work, "started").exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue("startup.bat ran", new File(work, "started").exists());
	}

	@Test
	public void copiesNestedUpdateAndRemovesTemp() throws Exception {
		// autoupdate.xml in the update folder is what makes UpdatedStartup copy. Without it
		// nothing is copied and the update folder stays.
		write(new File(temp, "ZalmelorAllInOne/autoupdate.xml"), "<update/>");
		runUpdatedStartup();
		assertEquals("new", read(new File(installed, "ZalmelorAllInOne/lib/a.jar")));
		assertEquals("b", read(new File(installed, "ZalmelorAllInOne/conf/new/b.xml")));
		assertTrue(new File(installed, "ZalmelorAllInOne/autoupdate.xml").exists());
		assertFalse(temp.exists());
	}

	@Test
	public void nothingCopiedWithoutAutoupdateXml() throws Exception {
		runUpdatedStartup();
		assertEquals("old", read(new File(installed, "ZalmelorAllInOne/lib/a.jar")));
		assertFalse(new File(installed, "ZalmelorAllInOne/conf").exists());
		assertTrue(temp.exists());
	}
}
