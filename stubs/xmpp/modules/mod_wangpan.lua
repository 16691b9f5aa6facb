-- Stand-in for the company server's "WangpanPlugin" (an Openfire plug-in): keeps each user's
-- Kuaipan access token for the client's WangpanIQ (namespace com:zalmelor:wangpan).
-- Commands: findToken (the answer's <content> holds the stored token), saveToken (<content> holds
-- the token; empty content removes it). <content> carries <token><key>K</key><secret>S</secret></token>
-- as escaped text. Tokens are kept per user in module:open_store().

local st = require "util.stanza";
local xml = require "util.xml";

local xmlns = "com:zalmelor:wangpan";
local store = module:open_store();

local function token_xml(token)
	if not token then
		return "";
	end
	return tostring(st.stanza("token"):text_tag("key", token.key):text_tag("secret", token.secret));
end

local function handle(event)
	local origin, stanza = event.origin, event.stanza;
	local request = stanza.tags[1];
	local command = request:get_child_text("command");
	local content = "";

	if command == "findToken" then
		content = token_xml(store:get(origin.username));
	elseif command == "saveToken" then
		local text = request:get_child_text("content") or "";
		if text:match("%S") then
			local token, err = xml.parse(text);
			if not token then
				origin.send(st.error_reply(stanza, "modify", "bad-request", "bad token: "..tostring(err)));
				return true;
			end
			store:set(origin.username, { key = token:get_child_text("key"), secret = token:get_child_text("secret") });
		else
			store:set(origin.username, nil);
		end
	else
		origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented", "unknown command: "..tostring(command)));
		return true;
	end

	origin.send(st.reply(stanza):tag("WangpanPlugin", { xmlns = xmlns })
		:text_tag("command", command)
		:text_tag("result", "success")
		:text_tag("content", content));
	return true;
end

module:hook("iq-get/self/"..xmlns..":WangpanPlugin", handle);
module:hook("iq-set/self/"..xmlns..":WangpanPlugin", handle);
