#!/bin/bash
# Starts the stand-in of the company's XMPP server (an Openfire with the company plug-ins):
# Debian's prosody with prosody.cfg.lua beside this script, on 127.0.0.1:5222, domain chat.example,
# users wangfang / zhaolei / lisi (password PASSWORD). Data, log and pid live in
# ${ZALMELOR_XMPP_HOME:-/tmp/zalmelor-xmpp}. Running it again while prosody runs does nothing.
set -e
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
CFG="$DIR/prosody.cfg.lua"
export ZALMELOR_XMPP_HOME="${ZALMELOR_XMPP_HOME:-/tmp/zalmelor-xmpp}"
HOME_DIR="$ZALMELOR_XMPP_HOME"

# listening on 127.0.0.1:5222 (read from /proc, so no test connection is made)
port_open() { grep -qiE '^ *[0-9]+: (0100007F|00000000):1466 [0-9A-F:]+ 0A ' /proc/net/tcp; }

mkdir -p "$HOME_DIR/data" "$HOME_DIR/certs"

if port_open; then
	echo "prosody already running on 127.0.0.1:5222"
	exit 0
fi

if ! command -v prosody >/dev/null 2>&1; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get install -y --no-install-recommends prosody \
		|| { apt-get update && apt-get install -y --no-install-recommends prosody; }
fi

# the shared roster group of the three users (mod_groups' groups_file, read by prosody.cfg.lua)
cat > "$HOME_DIR/groups.txt" <<'GROUPS'
[同事]
wangfang@chat.example=王芳
zhaolei@chat.example=赵磊
lisi@chat.example=李四
GROUPS

cd "$HOME_DIR"
for user in wangfang zhaolei lisi; do
	prosodyctl --config "$CFG" register "$user" chat.example PASSWORD >"$HOME_DIR/prosodyctl.out" 2>&1 \
		|| { cat "$HOME_DIR/prosodyctl.out" >&2; exit 1; }
done

LOG_START=$(( $(stat -c %s "$HOME_DIR/prosody.log" 2>/dev/null || echo 0) + 1 ))
setsid prosody --config "$CFG" -F >>"$HOME_DIR/prosody.out" 2>&1 </dev/null &
PID=$!
echo $PID > "$HOME_DIR/prosody.run.pid"

# wait for the port and for both gateway components
for i in $(seq 1 150); do
	if port_open && [ "$(tail -c +$LOG_START "$HOME_DIR/prosody.log" 2>/dev/null | grep -c -E "(qq|msn)\.chat\.example:zalmelor_gateway.*ready")" = 2 ]; then
		echo "prosody started on 127.0.0.1:5222 (log: $HOME_DIR/prosody.log)"
		exit 0
	fi
	if ! kill -0 $PID 2>/dev/null; then
		echo "prosody exited; see $HOME_DIR/prosody.log" >&2
		tail -20 "$HOME_DIR/prosody.log" >&2
		exit 1
	fi
	sleep 0.2
done
echo "prosody did not get ready on 127.0.0.1:5222 in time; see $HOME_DIR/prosody.log" >&2
tail -20 "$HOME_DIR/prosody.log" >&2
exit 1
