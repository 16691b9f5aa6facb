package org.zalmelor.sparkimpl.plugin.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.StringReader;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Department;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Person;

public class OrganizationProviderTest {

	@Test
	public void nestedDepartmentsAndAPersonWithoutDepartment() throws Exception {
		String xml = "<departments xmlns='org:zalmelor:department'><companyName>公司</companyName>"
				+ "<department><departmentId>a</departmentId><parentId/><departmentName>A</departmentName></department>"
				+ "<department><departmentId>b</departmentId><parentId>a</parentId><departmentName>B</departmentName></department>"
				+ "<department><departmentId>c</departmentId><parentId>b</parentId><departmentName>C</departmentName></department>"
				+ "<person><pid>1</pid><uid>u1@x</uid><name>一</name><phone>1</phone><departmentId>c</departmentId></person>"
				+ "<person><pid>2</pid><uid>u2@x</uid><name>二</name><departmentId/></person></departments>";
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		parser.next();
		OrganizationInfo info = (OrganizationInfo) new OrganizationProvider().parseIQ(parser);

		assertEquals("公司", info.getCompanyName());
		assertEquals(2, info.getRootMap().size());
		Department c = info.get("a").get("c");
		assertEquals("C", c.getDepartmentName());
		assertSame(c, info.serachRootMap("c"));
		assertSame(c, info.serachRootMap("b").getParentSet().iterator().next());
		Person one = c.getPresonSet().iterator().next();
		assertEquals("u1@x", one.getUid());
		assertNull(one.getEmail());
		assertEquals("二", info.get("none").getPresonSet().iterator().next().getName());
	}

	@Test
	public void organizationFromTheServer() throws Exception {
		ProviderManager.getInstance().addIQProvider("departments", "org:zalmelor:department", new OrganizationProvider());
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			con.login("zhaolei", "PASSWORD", "organization-test");
			OrganizationInfo info = new OrganizationManager(con).getOrganizationInfo();
			assertEquals("示例公司", info.getCompanyName());
			Department rd = info.get("2");
			assertEquals("研发部", rd.getDepartmentName());
			assertEquals("王芳", rd.getPresonSet().iterator().next().getName());
			assertEquals("zhaolei@chat.example", info.serachRootMap("3").getPresonSet().iterator().next().getUid());
			assertEquals("李四", info.get("none").getPresonSet().iterator().next().getName());
			assertEquals(3, info.getRootMap().size());
		} finally {
			con.disconnect();
		}
	}
}
