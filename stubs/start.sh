#!/bin/sh
# The start command: runs the stand-in server (server.py), then launches SplashActivity under
# Robolectric through the tests' Host, which plays the Android system's part; each screen reached
# is printed with its text and saved as a PNG in target/screens. Stops the server by its pid.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target/stubs
sh stubs/make-certs.sh target/stubs >/dev/null
python3 stubs/server.py --state target/stubs --pidfile target/stubs/server.pid > target/stubs/server.log 2>&1 &
sleep 1
mvn -B test -Dtest="${1:-SplashActivityTest#onlineStartFillsTheCatalogAndOpensTheHome}" -Dsurefire.failIfNoSpecifiedTests=false \
  -Dflippad.screens=target/screens | grep -E 'SCREEN|Tests run:|FAIL'
kill "$(cat target/stubs/server.pid)"
