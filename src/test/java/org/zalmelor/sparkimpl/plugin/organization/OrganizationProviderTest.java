package org.zalmelor.sparkimpl.plugin.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringReader;

import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Department;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Person;

public class OrganizationProviderTest {

	@Test
	public void departmentsNestedDeeperThanTheSeedData() throws Exception {
		// Three levels, a > b > c, with the one person in c. The empty parentId of a makes it the
		// root.
		String xml = "<departments xmlns='org:zalmelor:department'><companyName>公司</companyName>"
				+ "<department><departmentId>a</departmentId><parentId/><departmentName>A</departmentName></department>"
				+ "<department><departmentId>b</departmentId><parentId>a</parentId><departmentName>B</departmentName></department>"
				+ "<department><departmentId>c</departmentId><parentId>b</parentId><departmentName>C</departmentName></department>"
				+ "<person><pid>1</pid><uid>u1@x</uid><name>一</name><phone>1</phone><departmentId>c</departmentId></person></departments>";
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		// Moves from the document start to the departments start tag, where parseIQ begins.
		parser.next();
		OrganizationInfo info = (OrganizationInfo) new OrganizationProvider().parseIQ(parser);

		// c is reached through the root a, two levels down.
		Department c = info.get("a").get("c");
		assertEquals("C", c.getDepartmentName());
		assertSame(c, info.serachRootMap("c"));
		// The set returned by getParentSet of b holds c, the very same object.
		assertSame(c, info.serachRootMap("b").getParentSet().iterator().next());
		Person one = c.getPresonSet().iterator().next();
		assertEquals("u1@x", one.getUid());
	}
}
