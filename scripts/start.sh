#!/usr/bin/env bash
# Starts the backend stand-in (stubs/backend.py) and the app in Robolectric from its launcher
# activity, pointed at that server; writes target/app-start.png.
#   usage: scripts/start.sh [seconds the requests may run, default 3] [data file]
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8765}
mkdir -p target
python3 stubs/backend.py "${2:-stubs/example-data.json}" --port "$port" --log target/backend-log.jsonl &
backend=$!
trap 'kill $backend' EXIT
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="${1:-3}" \
  -Dautohelper.api.base="http://127.0.0.1:$port/api/AM/"
