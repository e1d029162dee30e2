#!/usr/bin/env bash
# Stops the backend that start.sh started.
cd "$(dirname "$0")"
[ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null
rm -f server.pid
exit 0
