#!/bin/sh
# Starts the app's launcher activity under Robolectric (native graphics) and saves a PNG of its window.
#   ./run-app.sh [out.png] [view-id-to-click]
set -e
cd "$(dirname "$0")"
OUT=${1:-target/screenshots/launch.png}
mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dscreenshot="$OUT" -Dclick="${2:-}"
echo "$OUT"
