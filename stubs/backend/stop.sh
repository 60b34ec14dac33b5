#!/usr/bin/env bash
# Stand-in for the app's servers: stops what start.sh started, the Node process (by its PID file) and
# the PostgreSQL cluster. With --wipe it also deletes the run dir (database, files, certificate), so the
# next start begins from the seed alone.
set -uo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="${STANDIN_RUN_DIR:-$HERE/run}"
PGBIN="${PGBIN:-/usr/lib/postgresql/15/bin}"

if [ -f "$RUN/node.pid" ]; then
  pid="$(cat "$RUN/node.pid")"
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 1 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$RUN/node.pid"
  echo "[stop.sh] node stopped"
fi
if [ -s "$RUN/pg/data/PG_VERSION" ] && runuser -u postgres -- "$PGBIN/pg_ctl" -D "$RUN/pg/data" status >/dev/null 2>&1; then
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$RUN/pg/data" -m fast -w stop >/dev/null 2>&1 \
    && echo "[stop.sh] postgres stopped"
fi
if [ "${1:-}" = "--wipe" ]; then rm -rf "$RUN"; echo "[stop.sh] $RUN removed"; fi
exit 0
