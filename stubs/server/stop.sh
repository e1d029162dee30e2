#!/usr/bin/env bash
# Stops the backend and PostgreSQL that start.sh started.
cd "$(dirname "$0")"
[ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null
rm -f server.pid
if command -v pg_ctlcluster >/dev/null; then
  pg_ctlcluster "$(ls /etc/postgresql | sort -V | tail -1)" main stop 2>/dev/null
fi
exit 0
