package org.zalmelor.sparkimpl.plugin.wangpan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WangpanFileTableModelTest {

	@Test
	public void humanReadableFilesize() {
		assertEquals("1023 B", WangpanFileTableModel.HumanReadableFilesize(1023));
		assertEquals("1.5 KB", WangpanFileTableModel.HumanReadableFilesize(1536));
		assertEquals("300 MB", WangpanFileTableModel.HumanReadableFilesize(300 * 1024 * 1024));
	}
}
