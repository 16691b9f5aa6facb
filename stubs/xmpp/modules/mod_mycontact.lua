-- Stand-in for the company server's "MyContactsPlugin" (an Openfire plug-in behind the portal's
-- contact tables): answers the client's MyContactIQ (namespace com:zalmelor:mycontact) with the
-- user's own contact groups and contacts and his customer and supplier organizations.
-- Commands: listall, update (one my-contact replaced by its id), findSupplierContact.
-- <content> carries the betwixt XML of MyContactInfo as text. Data is kept per user in
-- module:open_store(); a user without stored data starts from <zalmelor_data>/mycontact-USER.xml.

local st = require "util.stanza";
local xml = require "util.xml";

local xmlns = "com:zalmelor:mycontact";
local store = module:open_store();
local data_dir = module:get_option_string("zalmelor_data");

local group_fields = { "my-contact-group-id", "party-id", "contact-group-name" };
local contact_fields = { "my-contact-id", "party-id", "my-contact-group-id", "contact-name", "nickname",
	"telephone-number", "phone-number", "email-address", "contact-address", "company-name",
	"company-address", "company-phome", "company-fax", "remark" };
local org_fields = { "type" };
local org_contact_fields = { "type", "org-id", "org-name" };

-- element -> table of its field texts
local function read_fields(el, t, fields)
	for _, f in ipairs(fields) do
		t[f] = el:get_child_text(f);
	end
	return t;
end

-- the elements NAME inside the wrapper element WRAPPER of EL
local function each(el, wrapper, name)
	local list = {};
	local w = el and el:get_child(wrapper);
	if w then
		for c in w:childtags(name) do
			list[#list + 1] = c;
		end
	end
	return list;
end

local function read_orgs(root, wrapper)
	local orgs = {};
	for _, o in ipairs(each(root, wrapper, "organization")) do
		local org = read_fields(o, read_fields(o, {}, contact_fields), org_fields);
		org.contacts = {};
		for _, c in ipairs(each(o, "org-contacts", "org-contact")) do
			org.contacts[#org.contacts + 1] = read_fields(c, read_fields(c, {}, contact_fields), org_contact_fields);
		end
		orgs[#orgs + 1] = org;
	end
	return orgs;
end

-- parsed <my-contact-info> -> { groups, contacts, customers, suppliers }
local function read_info(root)
	local info = { groups = {}, contacts = {} };
	for _, g in ipairs(each(root, "my-contact-groups", "my-contact-group")) do
		info.groups[#info.groups + 1] = read_fields(g, {}, group_fields);
	end
	for _, c in ipairs(each(root, "my-contacts", "my-contact")) do
		info.contacts[#info.contacts + 1] = read_fields(c, {}, contact_fields);
	end
	info.customers = read_orgs(root, "customer-contacts");
	info.suppliers = read_orgs(root, "supplier-contacts");
	return info;
end

local function write_fields(s, t, fields)
	for _, f in ipairs(fields) do
		if t[f] then
			s:text_tag(f, t[f]);
		end
	end
end

local function write_orgs(s, wrapper, orgs)
	s:tag(wrapper);
	for _, org in ipairs(orgs) do
		s:tag("organization");
		write_fields(s, org, contact_fields);
		write_fields(s, org, org_fields);
		s:tag("org-contacts");
		for _, c in ipairs(org.contacts) do
			s:tag("org-contact");
			write_fields(s, c, contact_fields);
			write_fields(s, c, org_contact_fields);
			s:up();
		end
		s:up():up();
	end
	s:up();
end

-- { groups, contacts, customers, suppliers } -> XML text of MyContactInfo
local function write_info(info)
	local s = st.stanza("my-contact-info"):tag("my-contact-groups");
	for _, g in ipairs(info.groups) do
		s:tag("my-contact-group");
		write_fields(s, g, group_fields);
		s:up();
	end
	s:up():tag("my-contacts");
	for _, c in ipairs(info.contacts) do
		s:tag("my-contact");
		write_fields(s, c, contact_fields);
		s:up();
	end
	s:up();
	write_orgs(s, "customer-contacts", info.customers);
	write_orgs(s, "supplier-contacts", info.suppliers);
	return tostring(s);
end

local function load_info(username)
	local info = store:get(username);
	if info then
		return info;
	end
	local f = data_dir and io.open(data_dir.."/mycontact-"..username..".xml");
	if f then
		local text = f:read("*a");
		f:close();
		local root = xml.parse(text, { allow_comments = true });
		if root then
			return read_info(root);
		end
		module:log("error", "cannot read the seed data of %s", username);
	end
	return { groups = {}, contacts = {}, customers = {}, suppliers = {} };
end

local function handle(event)
	local stanza, origin = event.stanza, event.origin;
	local query = stanza.tags[1];
	local command = query:get_child_text("command") or "";
	local content = query:get_child_text("content");
	local request = content and content ~= "" and xml.parse(content);
	local info = load_info(origin.username);
	local result = "success";
	local answer = { groups = {}, contacts = {}, customers = {}, suppliers = {} };

	if command == "listall" then
		answer = info;
	elseif command == "update" then
		local el = each(request, "my-contacts", "my-contact")[1];
		local contact = el and read_fields(el, {}, contact_fields);
		local found = false;
		for i, c in ipairs(info.contacts) do
			if contact and c["my-contact-id"] == contact["my-contact-id"] then
				info.contacts[i] = contact;
				found = true;
				break;
			end
		end
		if found then
			store:set(origin.username, info);
			answer.contacts = { contact };
		else
			result = "没有找到要修改的联系人";
		end
	elseif command == "findSupplierContact" then
		local org = each(request, "supplier-contacts", "organization")[1];
		local el = org and each(org, "org-contacts", "org-contact")[1];
		local id = el and el:get_child_text("my-contact-id");
		for _, orgs in ipairs({ info.customers, info.suppliers }) do
			for _, o in ipairs(orgs) do
				for _, c in ipairs(o.contacts) do
					if c["my-contact-id"] == id then
						local copy = {};
						for k, v in pairs(o) do copy[k] = v; end
						copy.contacts = { c };
						answer.suppliers = { copy };
					end
				end
			end
		end
	else
		result = "未知的命令："..command;
	end

	origin.send(st.reply(stanza):tag("MyContactsPlugin", { xmlns = xmlns })
		:text_tag("command", command)
		:text_tag("result", result)
		:text_tag("content", write_info(answer)));
	return true;
end

module:hook("iq-get/self/"..xmlns..":MyContactsPlugin", handle);
module:hook("iq-set/self/"..xmlns..":MyContactsPlugin", handle);
