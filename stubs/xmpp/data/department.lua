-- Seed data of mod_department.lua, standing in for the organization (departments and staff)
-- kept by the company server. Departments are listed parents before children; parentId ""
-- marks a top department, departmentId "" a person without department.
return {
	companyName = "示例公司";
	departments = {
		{ departmentId = "1", parentId = "", departmentName = "总经理办公室" };
		{ departmentId = "2", parentId = "", departmentName = "研发部" };
		{ departmentId = "3", parentId = "2", departmentName = "前端组" };
	};
	persons = {
		{ pid = "1001", uid = "wangfang@chat.example", name = "王芳", email = "wangfang@chat.example", phone = "010-61234567", departmentId = "2" };
		{ pid = "1002", uid = "zhaolei@chat.example", name = "赵磊", email = "zhaolei@chat.example", departmentId = "3" };
		{ pid = "1003", uid = "lisi@chat.example", name = "李四", phone = "13800000003", departmentId = "" };
	};
}
