package org.jivesoftware.sparkimpl.plugin.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class PhoneDialogTest {

	@Test
	public void invokeShowsAFrameTitledAfterThePersonWithTheComponent() {
		JLabel comp = new JLabel("正在呼叫 13900000000");
		JFrame frame = PhoneDialog.invoke(comp, "赵磊", "电话", null);
		try {
			assertTrue(frame.isVisible());
			assertEquals("赵磊", frame.getTitle());
			// The component sits in the frame's content pane. The frame is disposed in finally, so
			// no window is left open.
			assertSame(frame.getContentPane(), comp.getParent());
		} finally {
			frame.dispose();
		}
	}
}
