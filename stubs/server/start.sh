#!/usr/bin/env bash
# Starts PostgreSQL and the backend (Parse Server + app data stand-in) on 127.0.0.1:1337,
# creating the database and its user when they are missing. stubs/server/stop.sh stops both.
set -euo pipefail
cd "$(dirname "$0")"
curl -sf http://127.0.0.1:1337/parse/health >/dev/null && { echo "backend up"; exit 0; }
if command -v pg_ctlcluster >/dev/null; then
  pg_ctlcluster "$(ls /etc/postgresql | sort -V | tail -1)" main start 2>/dev/null || true
fi
for i in $(seq 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
psql_admin() { echo "$1" | su postgres -c "psql -tAq -v name=gems"; }
[ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = :'name'")" = 1 ] || psql_admin "CREATE ROLE :\"name\" LOGIN PASSWORD :'name'"
[ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = :'name'")" = 1 ] || psql_admin "CREATE DATABASE :\"name\" OWNER :\"name\""
[ -d node_modules ] || npm ci --no-audit --no-fund
nohup node index.js > server.log 2>&1 &
echo $! > server.pid
for i in $(seq 60); do
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null && { echo "backend up"; exit 0; }
  sleep 1
done
cat server.log
exit 1
