-- Stand-in for the company server plug-in answering org:zalmelor:department: the company's
-- organization (company name, departments parents before children, then the persons), from the
-- seed data department.lua in the folder of the option zalmelor_data.

local st = require "util.stanza";
local envloadfile = require "util.envload".envloadfile;

local data_dir = module:get_option_string("zalmelor_data");
local org = assert(envloadfile(data_dir.."/department.lua", {}))();

module:hook("iq-get/self/org:zalmelor:department:departments", function(event)
	local reply = st.reply(event.stanza):tag("departments", { xmlns = "org:zalmelor:department" })
		:text_tag("companyName", org.companyName);
	for _, d in ipairs(org.departments) do
		reply:tag("department")
			:text_tag("departmentId", d.departmentId)
			:text_tag("parentId", d.parentId)
			:text_tag("departmentName", d.departmentName)
		:up();
	end
	for _, p in ipairs(org.persons) do
		reply:tag("person")
			:text_tag("pid", p.pid)
			:text_tag("uid", p.uid)
			:text_tag("name", p.name);
		-- email / phone only when the person has one (the tree shows their buttons then)
		if p.email then reply:text_tag("email", p.email); end
		if p.phone then reply:text_tag("phone", p.phone); end
		reply:text_tag("departmentId", p.departmentId):up();
	end
	event.origin.send(reply);
	return true;
end);
