-- Stand-in for the company server plug-in answering address-books (element addressBooks):
-- each user's own address book entries, kept per bare JID in prosody storage.
-- get: list; set: <addressbook> with <operater> create / update / exit, or <items><item>ID</item></items> to delete.

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local store = module:open_store("addressbooks");
local xmlns = "address-books";
local fields = { "ncikname", "companyName", "departmentName", "tell", "phonTell", "email" };

local function load(user)
	return store:get(user) or { next_id = 1, entries = {} };
end

local function add_entry(reply, entry)
	reply:tag("addressbook"):text_tag("addressbookId", entry.addressbookId);
	for _, name in ipairs(fields) do
		reply:text_tag(name, entry[name]);
	end
	reply:up();
end

module:hook("iq-get/self/"..xmlns..":addressBooks", function(event)
	local book = load(jid_bare(event.stanza.attr.from));
	local reply = st.reply(event.stanza):tag("addressBooks", { xmlns = xmlns });
	for _, entry in ipairs(book.entries) do
		add_entry(reply, entry);
	end
	event.origin.send(reply);
	return true;
end);

module:hook("iq-set/self/"..xmlns..":addressBooks", function(event)
	local stanza = event.stanza;
	local user = jid_bare(stanza.attr.from);
	local book = load(user);
	local reply = st.reply(stanza):tag("addressBooks", { xmlns = xmlns });

	local ids = {};
	for items in stanza.tags[1]:childtags("items") do
		for item in items:childtags("item") do
			ids[item:get_text()] = true;
		end
	end
	if next(ids) then
		for i = #book.entries, 1, -1 do
			if ids[book.entries[i].addressbookId] then
				table.remove(book.entries, i);
			end
		end
		store:set(user, book);
		event.origin.send(reply);
		return true;
	end

	local tag = stanza.tags[1]:get_child("addressbook");
	local operater = tag and tag:get_child_text("operater");
	if operater == "exit" then
		event.origin.send(reply);
		return true;
	end

	local entry;
	if operater == "create" then
		entry = { addressbookId = tostring(book.next_id) };
		book.next_id = book.next_id + 1;
		table.insert(book.entries, entry);
	elseif operater == "update" then
		local id = tag:get_child_text("addressbookId");
		for _, e in ipairs(book.entries) do
			if e.addressbookId == id then entry = e; end
		end
		if not entry then
			event.origin.send(st.error_reply(stanza, "cancel", "item-not-found", "no address book entry "..tostring(id)));
			return true;
		end
	else
		event.origin.send(st.error_reply(stanza, "modify", "bad-request", "unknown operater "..tostring(operater)));
		return true;
	end
	for _, name in ipairs(fields) do
		entry[name] = tag:get_child_text(name) or "";
	end
	store:set(user, book);
	add_entry(reply, entry);
	event.origin.send(reply);
	return true;
end);
