#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher activity and writes target/app-start.png.
#   usage: scripts/start.sh [seconds the requests may run, default 3]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="${1:-3}"
