/*
 * Builds an OrganizationInfo from a pull parser, reading until the end of departments. Department
 * and person fields are collected while their elements are open and filed when the element closes.
 * Top-level departments go into the root map by id and other departments into their parent's set.
 * People go into their department's set, or into a department under the key "none".
 */
package org.zalmelor.sparkimpl.plugin.organization;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Department;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Person;

/**
 * 解析机构树：顶层部门放入rootMap，子部门放入上级部门的parentSet，
 * 人员放入所在部门的presonSet，没有部门的人员放在键none下
 */
public class OrganizationProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		OrganizationInfo info = new OrganizationInfo();
		Department department = null;
		Person person = null;
		// Holds the current person's department id. It is reset at each person, so a person
		// without this element is not filed under the previous person's department.
		String departmentId = "";
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("companyName")) {
					info.setCompanyName(parser.nextText());
				} else if (name.equals("department")) {
					department = new Department();
				} else if (name.equals("person")) {
					person = new Person();
					departmentId = "";
				} else if (person != null) {
					if (name.equals("pid")) {
						person.setPid(parser.nextText());
					} else if (name.equals("uid")) {
						person.setUid(parser.nextText());
					} else if (name.equals("name")) {
						person.setName(parser.nextText());
					} else if (name.equals("email")) {
						person.setEmail(parser.nextText());
					} else if (name.equals("phone")) {
						person.setPhone(parser.nextText());
					} else if (name.equals("departmentId")) {
						departmentId = parser.nextText();
					}
				} else if (department != null) {
					if (name.equals("departmentId")) {
						department.setDepartmentId(parser.nextText());
					} else if (name.equals("parentId")) {
						department.setParentId(parser.nextText());
					} else if (name.equals("departmentName")) {
						department.setDepartmentName(parser.nextText());
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String name = parser.getName();
				if (name.equals("department")) {
					String parentId = department.getParentId();
					if (parentId == null || parentId.equals("")) {
						info.getRootMap().put(department.getDepartmentId(), department);
					} else {
						// The lookup runs at the child's closing tag, so it can only find
						// departments already filed, that is, ones whose element closed earlier.
						find(info, parentId).getParentSet().add(department);
					}
					department = null;
				} else if (name.equals("person")) {
					if (departmentId.equals("")) {
						// The "none" department is created once, on the first person without a
						// department, and shared by every later one.
						Department none = info.get("none");
						if (none == null) {
							none = new Department();
							info.getRootMap().put("none", none);
						}
						none.getPresonSet().add(person);
					} else {
						find(info, departmentId).getPresonSet().add(person);
					}
					person = null;
				} else if (name.equals("departments")) {
					done = true;
				}
			}
		}
		return info;
	}

	private Department find(OrganizationInfo info, String departmentId) {
		if (info.isExit(departmentId)) {
			return info.get(departmentId);
		}
		// Uses info.get when info.isExit reports the id, otherwise falls back to
		// info.serachRootMap.
		return info.serachRootMap(departmentId);
	}
}
