#!/bin/sh
# Starts the trading terminal together with the stand-in server (stubs/) on this machine.
# Builds the program first when product/target/app is missing. Extra arguments go to Eclipse.
ROOT="$(cd "$(dirname "$0")" && pwd)"
APP="$ROOT/product/target/app"
[ -d "$APP/plugins" ] || (cd "$ROOT" && mvn -B -q package -DskipTests) || exit 1
WS="${WORKSPACE:-$ROOT/workspace}"
mkdir -p "$WS"
[ -f "$WS/terminal.properties" ] || cp "$APP/workspace/terminal.properties" "$WS/"
java -cp "$APP/server/stubs.jar:$APP/server/pk.com.obbemex.messages.jar" pk.com.obbemex.stubs.MessageServer 6789 6790 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
java -jar "$APP/plugins/org.eclipse.equinox.launcher.jar" -data "$WS" "$@"
