#!/usr/bin/env bash
# Starts the app: the stand-in backend on 127.0.0.1 and the app's launcher activity (from the
# manifest) in Robolectric, pointed at the backend by the app's "IP" setting; goes through the
# first-run screens until the main screen has loaded its map and prints what each screen shows.
# Usage: scripts/start-app.sh [mvn options]   (BUILD_DIR=... to build elsewhere than target/)
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -o -q -DbuildDir="${BUILD_DIR:-target}" test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
