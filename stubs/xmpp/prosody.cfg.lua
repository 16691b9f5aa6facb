-- Stand-in for the company's XMPP server (an Openfire with the company's own plug-ins):
-- Debian's prosody serving chat.example on 127.0.0.1:5222 without TLS, with the shared roster,
-- a MUC, the qq/msn gateways and the company IQ modules in ./modules.
-- Used by start.sh as: prosody --config <this file> -F  (paths below are found from this file's place).

local xmpp_dir = debug.getinfo(1, "S").source:sub(2):match("^(.*)/[^/]*$") or "."
local home = ENV_ZALMELOR_XMPP_HOME or "/tmp/zalmelor-xmpp"

run_as_root = true
pidfile = home.."/prosody.pid"
data_path = home.."/data"
certificates = home.."/certs"
log = { { levels = { min = "info" }, to = "file", filename = home.."/prosody.log" } }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

plugin_paths = { xmpp_dir.."/modules" }
-- seed data of the company modules (addressbooks, department, mycontact, qun, flag, wangpan)
zalmelor_data = xmpp_dir.."/data"

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
-- a second login with the same resource gets "resource#1" instead of closing the first
conflict_resolve = "increment"

modules_disabled = { "tls", "s2s" }
modules_enabled = { "roster"; "saslauth"; "disco"; "groups"; }

-- shared roster: one group 同事 holding wangfang, zhaolei and lisi (the file is written by start.sh)
groups_file = home.."/groups.txt"

VirtualHost "chat.example"
	-- the company modules
	modules_enabled = { "addressbooks", "department", "mycontact", "qun", "flag", "wangpan" }

Component "conference.chat.example" "muc"

-- the gateways (transports); mod_disco lists these sub-domains as items of chat.example
Component "qq.chat.example" "zalmelor_gateway"
	name = "QQ"
	gateway_type = "qq"

Component "msn.chat.example" "zalmelor_gateway"
	name = "MSN"
	gateway_type = "msn"
