#!/bin/sh
# Configures the BelroRel Kofax service: config.sh [install folder] [skipconnection]
# Without a terminal, as when the tray starts it, it opens one and returns at once.
if [ ! -t 0 ] && [ -z "$KOFAX_IN_TERMINAL" ]; then
	KOFAX_IN_TERMINAL=1 nohup x-terminal-emulator -e "$0" "$@" >/dev/null 2>&1 &
	exit 0
fi
cd "$(dirname "$0")/.." || exit 1
"${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "conf:lib/*" com.belrorel.kofax.Config "$@"
