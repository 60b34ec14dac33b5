#!/usr/bin/env bash
# Stand-in for the app's servers: starts PostgreSQL 15 (+PostGIS) in a private data dir (initdb + pg_ctl,
# no systemd), then one Node process (server.js): parse-server on http://127.0.0.1:1337/parse and the
# HTTPS names on 127.0.0.1:443. Runs as root (port 443, runuser to the postgres account).
# Idempotent: whatever is already up is kept; a second run only checks and prints the JVM options.
# Needs install.sh done first.
#
# Writes into $STANDIN_RUN_DIR (default ./run):
#   pg/data pg/sock pg/postgres.log              PostgreSQL cluster (created on the first start)
#   tls/cert.pem tls/key.pem tls/truststore.p12  self-signed certificate for the names below (kept while valid)
#   jdk-hosts                                    file for -Djdk.net.hosts.file (names -> 127.0.0.1)
#   jvm.args                                     the -D options for the JVM that runs the app
#   node.pid node.log files/                     the Node process, its log, Parse files
set -euo pipefail

HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="${STANDIN_RUN_DIR:-$HERE/run}"
PGBIN="${PGBIN:-/usr/lib/postgresql/15/bin}"
PGPORT="${PGPORT:-54320}"
# the loopback address it listens on (another 127.x address lets a second copy run beside this one)
ADDR="${STANDIN_ADDR:-127.0.0.1}"
PGDATA="$RUN/pg/data"
PGSOCK="$RUN/pg/sock"
DB_NAME="${DB_NAME:-parse}"
DB_USER="${DB_USER:-parse}"
DB_PASS="${DB_PASS:-parse}"
TRUSTSTORE_PASS="${TRUSTSTORE_PASS:-changeit}"
HOSTNAMES=(ws.streamhub.example ws.eventsink.example register-api.example login-service.example
           videohub.example ws.videohub.example edge.api.brightcove.com)

trap 'echo "[start.sh] FAILED (line $LINENO); ./stop.sh stops whatever did start" >&2' ERR
now_ms() { date +%s%3N; }
T0=$(now_ms)
phase() { echo "[start.sh] +$(( $(now_ms) - T0 )) ms  $*"; }

mkdir -p "$RUN/pg" "$RUN/tls"
chown postgres:postgres "$RUN/pg"
chmod 700 "$RUN/pg"
as_pg() { runuser -u postgres -- "$@"; }
if ! as_pg test -w "$RUN/pg"; then
  echo "[start.sh] the postgres account cannot reach $RUN/pg (a parent folder is not traversable); set STANDIN_RUN_DIR" >&2
  exit 1
fi

# ---------- 1. PostgreSQL ----------
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
        --auth-local=trust --auth-host=scram-sha-256 >"$RUN/pg/initdb.log" 2>&1
  phase "initdb done"
fi
as_pg mkdir -p "$PGSOCK"
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  # fsync/synchronous_commit off: throw-away test data, faster writes
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$RUN/pg/postgres.log" -w -t 60 start \
        -o "-c listen_addresses=$ADDR -c port=$PGPORT -c unix_socket_directories=$PGSOCK -c fsync=off -c synchronous_commit=off -c full_page_writes=off" >/dev/null
fi
phase "postgres up (port $PGPORT)"

psql_su() { PGOPTIONS='-c client_min_messages=warning' as_pg "$PGBIN/psql" -h "$PGSOCK" -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qAt "$@"; }
if [ "$(psql_su -d postgres -c "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" != 1 ]; then
  psql_su -d postgres -c "CREATE ROLE \"$DB_USER\" LOGIN PASSWORD '$DB_PASS'"
fi
if [ "$(psql_su -d postgres -c "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" != 1 ]; then
  psql_su -d postgres -c "CREATE DATABASE \"$DB_NAME\" OWNER \"$DB_USER\""
fi
# PostGIS is not a trusted extension: the superuser creates it (parse-server's geo queries need it)
psql_su -d "$DB_NAME" -c "CREATE EXTENSION IF NOT EXISTS postgis"
phase "role/db/postgis ready"

# ---------- 2. TLS material + JVM settings ----------
SAN="DNS:localhost,IP:127.0.0.1,IP:$ADDR"
for h in "${HOSTNAMES[@]}"; do SAN="DNS:$h,$SAN"; done
if [ "$(cat "$RUN/tls/san" 2>/dev/null)" != "$SAN" ] || [ ! -s "$RUN/tls/truststore.p12" ] \
   || ! openssl x509 -checkend 86400 -noout -in "$RUN/tls/cert.pem" >/dev/null 2>&1; then
  rm -f "$RUN/tls/"*
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -sha256 \
    -keyout "$RUN/tls/key.pem" -out "$RUN/tls/cert.pem" \
    -subj "/CN=${HOSTNAMES[0]}" -addext "subjectAltName=$SAN" \
    -addext "extendedKeyUsage=serverAuth" 2>/dev/null
  keytool -importcert -noprompt -alias microcanales-standin -file "$RUN/tls/cert.pem" \
    -keystore "$RUN/tls/truststore.p12" -storetype PKCS12 -storepass "$TRUSTSTORE_PASS" >/dev/null 2>&1
  echo "$SAN" > "$RUN/tls/san"
  # a running node still serves the old certificate
  [ -f "$RUN/node.pid" ] && kill -0 "$(cat "$RUN/node.pid")" 2>/dev/null && RESTART_NODE=1
  phase "new certificate + truststore"
fi
# The JVM resolves only the names in this file (no fallback to /etc/hosts or DNS; "localhost" falls back
# to loopback anyway). The machine's hostname is listed so that InetAddress.getLocalHost() keeps working.
echo "$ADDR localhost $(hostname) ${HOSTNAMES[*]}" > "$RUN/jdk-hosts"
cat > "$RUN/jvm.args" <<ARGS
-Djdk.net.hosts.file=$RUN/jdk-hosts
-Djavax.net.ssl.trustStore=$RUN/tls/truststore.p12
-Djavax.net.ssl.trustStoreType=PKCS12
-Djavax.net.ssl.trustStorePassword=$TRUSTSTORE_PASS
ARGS

# ---------- 3. Node: parse-server + https ----------
probe() {
  curl -fsS -m 5 "http://$ADDR:1337/parse/health" >/dev/null 2>&1 &&
  curl -fsS -m 5 --cacert "$RUN/tls/cert.pem" --resolve "ws.streamhub.example:443:$ADDR" \
    "https://ws.streamhub.example/allow-access/" >/dev/null 2>&1
}
if [ -f "$RUN/node.pid" ] && kill -0 "$(cat "$RUN/node.pid")" 2>/dev/null; then
  if [ -z "${RESTART_NODE:-}" ] && probe; then
    phase "already running (node pid $(cat "$RUN/node.pid"))"
    echo "[start.sh] JVM options: $(tr '\n' ' ' < "$RUN/jvm.args")"
    exit 0
  fi
  pid="$(cat "$RUN/node.pid")"; kill "$pid"
  for _ in $(seq 1 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
fi
rm -f "$RUN/node.pid" "$RUN/node.log"   # the READY wait below must not see a previous run's log
STANDIN_RUN_DIR="$RUN" \
PARSE_DATABASE_URI="postgres://$DB_USER:$DB_PASS@$ADDR:$PGPORT/$DB_NAME" BIND_ADDR="$ADDR" \
TLS_KEY="$RUN/tls/key.pem" TLS_CERT="$RUN/tls/cert.pem" \
  nohup node "$HERE/server.js" >"$RUN/node.log" 2>&1 < /dev/null &
echo $! > "$RUN/node.pid"

for _ in $(seq 1 600); do
  if grep -q '^READY' "$RUN/node.log" 2>/dev/null; then break; fi
  if ! kill -0 "$(cat "$RUN/node.pid")" 2>/dev/null; then
    echo "[start.sh] node exited:" >&2; cat "$RUN/node.log" >&2; exit 1
  fi
  sleep 0.05
done
probe || { echo "[start.sh] node is not answering:" >&2; tail -20 "$RUN/node.log" >&2; exit 1; }
phase "READY: parse http://$ADDR:1337/parse, https $ADDR:443 (node pid $(cat "$RUN/node.pid"))"
echo "[start.sh] JVM options: $(tr '\n' ' ' < "$RUN/jvm.args")"
