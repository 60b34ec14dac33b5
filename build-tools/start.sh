#!/usr/bin/env bash
# Starts the app: the manifest's launcher activity under Robolectric, through the real Application
# class; writes a PNG of each screen it reaches to app/target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build-tools/test.sh -Pstart -Dsurefire.failIfNoSpecifiedTests=false
ls app/target/screens
