package org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.jivesoftware.spark.ui.BackPanelTest;
import org.junit.Test;

public class SendEmailTest {

	@Test
	public void clickOpensTheCommunicationEventWithTheUsersNameAndPassword() throws Exception {
		// The click must print a BROWSER line for this page carrying wangfang's name and password.
		assertEquals("wangfang&PASSWORD", BackPanelTest.unpOfThePage(new Runnable() {
			public void run() {
				Component button = new SendEmail().getComponent(0);
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		}, "partymgr/control/SinglePointEditCommunicationEvent"));
	}
}
