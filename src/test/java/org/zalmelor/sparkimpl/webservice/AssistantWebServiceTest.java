package org.zalmelor.sparkimpl.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zalmelor.stubs.servers.PortalServer;

public class AssistantWebServiceTest {

	@Test
	public void codeAndAccounts() throws Exception {
		// The portal is closed even when an assertion fails.
		try (PortalServer portal = PortalServer.start(8090)) {
			AssistantWebService ws = new AssistantWebService();
			String code = ws.getUsernameCode();
			assertTrue(code, code.matches("\\d{6}"));

			assertTrue(ws.createAccount("zhouxin", "PASSWORD", "周鑫"));
			// The same user name a second time is refused with false.
			assertFalse(ws.createAccount("zhouxin", "other", "周鑫"));
		}
	}
}
