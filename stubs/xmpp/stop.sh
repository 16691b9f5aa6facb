#!/bin/bash
# Stops the stand-in XMPP server (prosody) started by start.sh beside this script.
HOME_DIR="${ZALMELOR_XMPP_HOME:-/tmp/zalmelor-xmpp}"
stopped=
alive() { grep -q prosody "/proc/$1/cmdline" 2>/dev/null; }
# prosody.pid is written by prosody itself, prosody.run.pid by start.sh
for PID in $(cat "$HOME_DIR/prosody.pid" 2>/dev/null) $(cat "$HOME_DIR/prosody.run.pid" 2>/dev/null); do
	alive "$PID" || continue
	kill "$PID" 2>/dev/null || continue
	for i in $(seq 1 50); do
		alive "$PID" || break
		sleep 0.2
	done
	alive "$PID" && kill -9 "$PID"
	stopped=1
done
rm -f "$HOME_DIR/prosody.run.pid"
[ -n "$stopped" ] && echo "prosody stopped" || echo "prosody not running"
exit 0
