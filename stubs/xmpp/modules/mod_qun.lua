-- Stand-in for the company server's qun (group) plug-in (an Openfire plug-in, namespace
-- org:zalmelor:qun, element quns): lists every qun with its administrators and members,
-- creates (the creator becomes administrator) and updates quns, lets the user join or leave
-- a qun by its name, and removes quns by id. The quns are shared by all users: one key
-- "quns" in module:open_store("qun"). A user's name is the one the shared roster gives him
-- (groups_file), else his user name.

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local xmlns = "org:zalmelor:qun";
local store = module:open_store("qun");

local names = {};
local groups_file = module:get_option_string("groups_file");
local f = groups_file and io.open(groups_file);
if f then
	for line in f:lines() do
		local jid, name = line:match("^%s*([^=%[%s]+)%s*=%s*(.-)%s*$");
		if jid then
			names[jid] = name;
		end
	end
	f:close();
end

local function load()
	return store:get("quns") or { next_id = 1, quns = {} };
end

local function find(data, field, value)
	for i, qun in ipairs(data.quns) do
		if qun[field] == value then
			return qun, i;
		end
	end
end

-- position of JID in the list of users, or nil
local function index_of(users, jid)
	for i, user in ipairs(users) do
		if user.jid == jid then
			return i;
		end
	end
end

local function add_users(s, name, users)
	s:tag(name);
	for _, user in ipairs(users) do
		s:text_tag("user", user.name, { jid = user.jid });
	end
	s:up();
end

-- <qun> of QUN into S, with OPERATER
local function add_qun(s, qun, operater)
	s:tag("qun")
		:text_tag("qunId", qun.qunId)
		:text_tag("qunName", qun.qunName)
		:text_tag("description", qun.description or "")
		:text_tag("number", tostring(#qun.administrators + #qun.members))
		:text_tag("admin", tostring(#qun.administrators))
		:text_tag("operater", operater or "");
	add_users(s, "administrators", qun.administrators);
	add_users(s, "members", qun.members);
	s:up();
end

module:hook("iq-get/self/"..xmlns..":quns", function(event)
	local reply = st.reply(event.stanza):tag("quns", { xmlns = xmlns });
	for _, qun in ipairs(load().quns) do
		add_qun(reply, qun);
	end
	event.origin.send(reply);
	return true;
end);

module:hook("iq-set/self/"..xmlns..":quns", function(event)
	local stanza = event.stanza;
	local request = stanza.tags[1];
	local jid = jid_bare(stanza.attr.from);
	local user = { jid = jid, name = names[jid] or event.origin.username };
	local data = load();
	local reply = st.reply(stanza):tag("quns", { xmlns = xmlns });

	local items = request:get_child("items");
	if items then
		for item in items:childtags("item") do
			local _, i = find(data, "qunId", item:get_text());
			if i then
				table.remove(data.quns, i);
			end
		end
		store:set("quns", data);
	end

	for el in request:childtags("qun") do
		local operater = el:get_child_text("operater");
		local qunName = el:get_child_text("qunName");
		local qun = find(data, "qunName", qunName);
		local answer;
		if operater == "create" then
			qun = { qunId = tostring(data.next_id), qunName = qunName,
				description = el:get_child_text("description"), administrators = { user }, members = {} };
			data.next_id = data.next_id + 1;
			table.insert(data.quns, qun);
			answer = "create";
		elseif operater == "update" then
			qun = find(data, "qunId", el:get_child_text("qunId"));
			if not qun then
				event.origin.send(st.error_reply(stanza, "cancel", "item-not-found", "群不存在"));
				return true;
			end
			qun.qunName, qun.description = qunName, el:get_child_text("description");
			answer = "update";
		elseif operater == "join" then
			if not qun then
				answer = "groupnotexsist";
			elseif index_of(qun.administrators, jid) or index_of(qun.members, jid) then
				answer = "userexsist";
			else
				table.insert(qun.members, user);
				answer = "addsuccess";
			end
		elseif operater == "delete" then
			if not qun then
				answer = "QunNotFound";
			elseif index_of(qun.members, jid) then
				table.remove(qun.members, index_of(qun.members, jid));
				answer = "deleteSuccess";
			elseif index_of(qun.administrators, jid) then
				table.remove(qun.administrators, index_of(qun.administrators, jid));
				answer = "deleteSuccess";
			else
				answer = "usernotexsist";
			end
		end
		if qun then
			add_qun(reply, qun, answer);
		else
			reply:tag("qun"):text_tag("qunName", qunName):text_tag("operater", answer or ""):up();
		end
		store:set("quns", data);
	end

	event.origin.send(reply);
	return true;
end);
