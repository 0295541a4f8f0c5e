#!/bin/sh
# Starts, stops or restarts the BelroRel Kofax service: kofax.sh start|stop|restart
cd "$(dirname "$0")/.." || exit 1
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
case "$1" in
start|restart)
	nohup "$JAVA" -cp "conf:lib/*" com.belrorel.kofax.Kofax "$1" >/dev/null 2>&1 &
	;;
stop)
	"$JAVA" -cp "conf:lib/*" com.belrorel.kofax.Kofax stop
	;;
*)
	echo "Usage: $0 start|stop|restart"
	exit 1
	;;
esac
