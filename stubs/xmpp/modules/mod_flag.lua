-- Stand-in for the company server plug-in answering org:zalmelor:flag: whether the user's summary
-- report is handed in, <flag xmlns="org:zalmelor:flag"><finish>yes|no</finish></flag>,
-- from the seed data flag.lua in the folder of the option zalmelor_data (users not listed: yes).

local st = require "util.stanza";
local envloadfile = require "util.envload".envloadfile;

local data_dir = module:get_option_string("zalmelor_data");
local flags = assert(envloadfile(data_dir.."/flag.lua", {}))();

module:hook("iq-get/self/org:zalmelor:flag:flag", function(event)
	local finish = flags[event.origin.username] or "yes";
	event.origin.send(st.reply(event.stanza):tag("flag", { xmlns = "org:zalmelor:flag" })
		:text_tag("finish", finish));
	return true;
end);
