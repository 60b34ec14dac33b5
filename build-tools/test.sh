#!/usr/bin/env bash
# Installs what is missing, starts the backend stand-in, builds the app and runs every test
# (Robolectric, against the stand-in), then stops the stand-in. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
bash stubs/backend/install.sh
trap 'bash stubs/backend/stop.sh' EXIT
bash stubs/backend/start.sh
mvn -B test -Dbackend.jvm.args="$(cat stubs/backend/run/jvm.args)" "$@"
