-- Stand-in for the company server's QQ / MSN gateways (transports): a component that only does
-- XEP-0077 registration (register, show registered, remove) and answers disco#info with
-- identity category "gateway", type from the option gateway_type ("qq" / "msn").
-- Registrations are kept per sender's bare JID in prosody storage.

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local gateway_type = module:get_option_string("gateway_type", "qq");
local gateway_name = module:get_option_string("name", gateway_type:upper());
local store = module:open_store("gateway_registrations");

local xmlns_register = "jabber:iq:register";

module:hook("iq-get/host/http://jabber.org/protocol/disco#info:query", function(event)
	event.origin.send(st.reply(event.stanza):query("http://jabber.org/protocol/disco#info")
		:tag("identity", { category = "gateway", type = gateway_type, name = gateway_name }):up()
		:tag("feature", { var = "http://jabber.org/protocol/disco#info" }):up()
		:tag("feature", { var = xmlns_register }):up());
	return true;
end);

module:hook("iq-get/host/"..xmlns_register..":query", function(event)
	local stanza = event.stanza;
	local reg = store:get(jid_bare(stanza.attr.from));
	local reply = st.reply(stanza):query(xmlns_register);
	if reg then
		reply:tag("registered"):up()
			:tag("username"):text(reg.username):up()
			:tag("password"):up();
	else
		reply:tag("username"):up():tag("password"):up();
	end
	event.origin.send(reply);
	return true;
end);

module:hook("iq-set/host/"..xmlns_register..":query", function(event)
	local stanza = event.stanza;
	local query = stanza.tags[1];
	local from = jid_bare(stanza.attr.from);
	if query:get_child("remove") then
		store:set(from, nil);
		event.origin.send(st.reply(stanza));
		return true;
	end
	local username = query:get_child_text("username");
	local password = query:get_child_text("password");
	if not username or username == "" or not password then
		event.origin.send(st.error_reply(stanza, "modify", "not-acceptable", "username and password are required"));
		return true;
	end
	store:set(from, { username = username, password = password });
	event.origin.send(st.reply(stanza));
	return true;
end);

module:log("info", "gateway %s (%s) ready", module.host, gateway_type);
