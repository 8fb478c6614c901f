#!/bin/bash
# Starts the stand-in for the app's backend (its REST API and Parse server, which cannot be had):
# PostgreSQL 15 + PostGIS for Parse, the hosts file, certificate and trust store that point the app
# here (target/server), then server.js in the background. Returns once both servers answer.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
OUT=$ROOT/target/server
mkdir -p "$OUT"

ready() {
  curl -fs -o /dev/null -H 'X-Parse-Application-Id: elratia' http://localhost:1337/parse/health &&
  curl -fsk -o /dev/null 'https://localhost/services/api/rest/json/?method=get.general.details.v2'
}
HOSTS=$( (echo localhost; grep -rhoE 'https?://[^/"<> ]+' --include='*.java' --include='*.xml' "$ROOT/src/main" |
  sed -E 's#^https?://##; s#[:?].*$##') | grep -E '^[A-Za-z0-9.-]+$' | sort -u)
echo "127.0.0.1 $(echo $HOSTS)" > "$OUT/hosts"
trust() {
  rm -f "$OUT/truststore.jks"
  keytool -importcert -noprompt -alias elratia-stand-in -file "$OUT/cert.pem" -keystore "$OUT/truststore.jks" \
    -storetype JKS -storepass changeit >/dev/null 2>&1
}
# Already running (perhaps since before a clean): trust the certificate it serves. One of another
# checkout would read that checkout's target/server (paid purchases), so it must be stopped first.
if ready; then
  pgrep -f "node $HERE/server.js" >/dev/null ||
    { echo "a stand-in server of another checkout is running; stop it first" >&2; exit 1; }
  openssl s_client -connect 127.0.0.1:443 -servername localhost </dev/null 2>/dev/null | openssl x509 > "$OUT/cert.pem"
  trust
  echo "stand-in server already running"
  exit 0
fi

as_pg() { (cd / && if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi); }
pg_lsclusters -h | grep -q '^15 *main' || pg_createcluster 15 main >/dev/null
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
for i in $(seq 60); do pg_isready -q -h localhost -p 5432 && break; sleep 1; done
as_pg psql -qtAc "SELECT 1 FROM pg_roles WHERE rolname='elratia'" | grep -q 1 ||
  as_pg psql -qc "CREATE ROLE elratia LOGIN PASSWORD 'elratia'"
as_pg psql -qtAc "SELECT 1 FROM pg_database WHERE datname='elratia'" | grep -q 1 ||
  as_pg createdb -O elratia elratia
as_pg psql -q -d elratia -c "SET client_min_messages=warning" -c "CREATE EXTENSION IF NOT EXISTS postgis"

SAN=$(for h in $HOSTS; do printf 'DNS:%s,' "$h"; done)IP:127.0.0.1
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj /CN=api.example \
  -addext "subjectAltName=$SAN" -keyout "$OUT/key.pem" -out "$OUT/cert.pem" 2>/dev/null
trust

[ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund >/dev/null)
SERVER_DIR=$OUT setsid nohup node "$HERE/server.js" >> "$OUT/server.log" 2>&1 < /dev/null &
PID=$!
for i in $(seq 120); do
  ready && { echo "stand-in server ready (pid $PID, log $OUT/server.log)"; exit 0; }
  kill -0 $PID 2>/dev/null || break
  sleep 1
done
echo "stand-in server did not start; see $OUT/server.log" >&2
tail -20 "$OUT/server.log" >&2
exit 1
