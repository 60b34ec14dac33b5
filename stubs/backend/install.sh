#!/usr/bin/env bash
# Stand-in for the app's servers: one-time provisioning (as root) of what start.sh needs.
# Installs only the Debian packages that are missing (an apt-get install of an installed package
# would upgrade it, which is slow), then node_modules from package-lock.json when it is missing.
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
PKGS=(postgresql-15 postgresql-15-postgis-3 openssl curl)
missing=()
for p in "${PKGS[@]}"; do
  dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q "install ok installed" || missing+=("$p")
done
command -v keytool >/dev/null || missing+=(openjdk-17-jdk-headless)
if [ "${#missing[@]}" -gt 0 ]; then
  echo "[install.sh] apt-get install ${missing[*]}"
  apt-get update -q >/dev/null
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends "${missing[@]}" >/dev/null
fi
cd "$HERE"
# parse-server 9.10 wants Node >=20.19 (<21), >=22.13 (<23) or >=24.11 (<25): the machine's node, not Debian's 18
if ! node -e 'const [a,b]=process.versions.node.split(".").map(Number);process.exit((a===20&&b>=19)||(a===22&&b>=13)||(a===24&&b>=11)?0:1)' 2>/dev/null; then
  echo "[install.sh] needs Node 20.19+, 22.13+ or 24.11+ (found: $(node -v 2>/dev/null || echo none))" >&2
  exit 1
fi
if [ ! -d node_modules/parse-server ] || ! npm ls --depth=0 >/dev/null 2>&1; then
  npm ci --no-audit --no-fund
fi
echo "[install.sh] ok: $(node -v), parse-server $(node -p "require('./node_modules/parse-server/package.json').version")"
