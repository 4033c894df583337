#!/usr/bin/env bash
# Starts the stand-in backend alone: scripts/backend.sh [port] (default 8080). Hosts that the code
# fixes are answered on port 80, and on 443 over https with the key in stubs/backend.p12, through
# stubs/hosts (needs root for ports 80 and 443).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/backend.cp >/dev/null
exec java -Djdk.net.hosts.file=stubs/hosts -Dbackend.data=stubs/backend-data.json \
  -Djavax.net.ssl.keyStore=stubs/backend.p12 -Djavax.net.ssl.keyStorePassword=backend \
  -cp "target/classes:$(cat target/backend.cp)" stub.backend.Backend "$@"
