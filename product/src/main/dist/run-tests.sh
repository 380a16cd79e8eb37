#!/bin/sh
# Runs the in-workbench tests: the test application starts the stand-in server and the
# program's workbench on a fresh workspace holding the shipped configuration file.
APP="$(cd "$(dirname "$0")" && pwd)"
WS="$APP/test-workspace"
rm -rf "$WS" && mkdir -p "$WS" && cp "$APP/workspace/terminal.properties" "$WS/"
exec "${JAVA:-java}" -jar "$APP/plugins/org.eclipse.equinox.launcher.jar" -consoleLog -clean \
	-application pk.com.obbemex.tradingterminal.tests.application -data "$WS"
