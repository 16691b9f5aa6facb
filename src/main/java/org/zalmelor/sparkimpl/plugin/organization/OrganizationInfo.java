/*
 * Holds an organisation directory returned as an IQ reply: a company name, a map of top-level
 * departments, and a map of person strings. Each Department holds a set of nested departments
 * (parentSet) and a set of people, so the data forms a tree. Lookups walk that tree depth-first
 * and return the first department whose id matches. When sent, the packet serialises as an empty
 * departments element in its namespace, which works as the query.
 */
package org.zalmelor.sparkimpl.plugin.organization;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;

/**
 * Stores the reply data in ordinary fields; setters replace whole collections rather than copying
 * them.
 */
public class OrganizationInfo extends IQ {
	private String companyName;
	/**
	 * A string-to-string map that callers fill and read through the getter and setter.
	 */
	private Map<String, String> persons = new HashMap<String, String>();

	public Map<String, String> getPersons() {
		return persons;
	}

	public void setPersons(Map<String, String> persons) {
		this.persons = persons;
	}

	/**
	 * Top-level departments keyed by a string chosen by whoever fills the map; the plugin treats
	 * the key "none" as a holder for people without a department.
	 */
	private Map<String, Department> rootMap = null;

	public OrganizationInfo() {
		rootMap = new HashMap<String, Department>();
	}
	public String getCompanyName() {
		return companyName;
	}	

	public Map<String, Department> getRootMap() {
		return rootMap;
	}

	public void setRootMap(Map<String, Department> rootMap) {
		this.rootMap = rootMap;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * Returns true when no top-level departments are present.
	 */
	public boolean isData() {
		return rootMap.size() == 0;
	}

	public Department get(String parentId) {
		return rootMap.get(parentId);
	}

	/**
	 * Checks only the top-level map keys, not departments nested deeper.
	 */
	public boolean isExit(String parentId) {
		return get(parentId) != null;
	}

	/**
	 * Searches only the nested sets of top-level departments, so a top-level department's own id
	 * is never matched here. Entries with an empty nested set are skipped.
	 */
	public Department serachRootMap(String parentId) {
		Iterator<String> it = rootMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Department department = rootMap.get(key);
			// isParent is true when the nested set is empty, so only departments that contain
			// sub-departments are searched.
			if (!department.isParent()) {
				Department dept = department.serachDepartment(parentId,department.getParentSet());
				if (dept != null) {
					return dept;
				} // end if
			} // end if
		} // end first while
		return null;
	}

	/**
	 * @role 部门实体 the Department
	 */
	public static class Department {
		/**
		 * parentId is stored but nothing in this class reads it; lookups match on departmentId.
		 */
		private String parentId;
		private String departmentId;
		private String departmentName;
		/**
		 * Sub-departments of this department. Both sets start empty, so they are never null unless
		 * a setter passes null.
		 */
		private Set<Department> parentSet = null;
		/**
		 * People who belong directly to this department.
		 */
		private Set<Person> presonSet = null;

		public Department() {
			parentSet = new HashSet<Department>();
			presonSet = new HashSet<Person>();
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getDepartmentId() {
			return departmentId;
		}

		public void setDepartmentId(String departmentId) {
			this.departmentId = departmentId;
		}

		public String getDepartmentName() {
			return departmentName;
		}

		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}

		public Set<Department> getParentSet() {
			return parentSet;
		}

		public void setParentSet(Set<Department> parentSet) {
			this.parentSet = parentSet;
		}

		public Set<Person> getPresonSet() {
			return presonSet;
		}

		public void setPresonSet(Set<Person> presonSet) {
			this.presonSet = presonSet;
		}

		/**
		 * True when this department has no sub-departments.
		 */
		public boolean isParent() {
			return parentSet.size() == 0;
		}

		/**
		 * True when this department has no people.
		 */
		public boolean isPerson() {
			return presonSet.size() == 0;
		}

		/**
		 * Searches this department's sub-departments depth-first. At each level a direct child is
		 * checked before its subtree, and the first match wins.
		 */
		public Department get(String parentId) {
			for (Department department : parentSet) {
				if (department.getDepartmentId().equals(parentId)) {
					return department;
				} // end if
				if (!department.isParent()) {
					Department dept = serachDepartment(parentId, department.getParentSet());
					if (dept != null) {
						return dept;
					} // end if
				} // end if
			}// end for
			return null;
		}

		/**
		 * A recursive pre-order search of the given set. It calls getDepartmentId().equals, so a
		 * department with a null id throws NullPointerException when reached.
		 */
		public Department serachDepartment(String parentId,Set<Department> set) {
			for (Department department : set) {
				if (department.getDepartmentId().equals(parentId)) {
					return department;
				} // end if
				if (!department.isParent()) {
					Department dept = serachDepartment(parentId, department.getParentSet());
					if (dept != null) {
						return dept;
					} // end if
				} // end if
			}// end for
			return null;
		}
	}// end class department	

	/**
	 * A directory entry for one person; uid is the chat address the plugin uses for presence and
	 * for opening chats, and the other fields are plain values.
	 */
	public static class Person {
		private String pid;
		private String uid;		
		private String name;
		private String email;
		private String phone;		

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

	}

	/**
	 * @see org.jivesoftware.smack.packet.IQ#getChildElementXML()
	 */
	public String getChildElementXML() {
		// Builds <departments xmlns="org:zalmelor:department"></departments>, the same element
		// name and namespace that the plugin registers its provider for.
		StringBuilder buf = new StringBuilder();
		buf.append("<").append("departments").append(" xmlns=\"")
				.append("org:zalmelor:department").append("\">");
		buf.append("</").append("departments").append(">");
		return buf.toString();
	}	
}
