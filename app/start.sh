#!/usr/bin/env bash
# Starts the program: the services (Redis, MariaDB), a build when the app's jar is missing or older
# than a source or pom, the stand-ins under stubs/, then the app on port 8080 (Ctrl-C stops it and
# the stand-ins).
set -euo pipefail
cd "$(dirname "$0")/.."

bash scripts/services.sh

jar=app/target/app-1.0.0.jar
if [ ! -f "$jar" ] || [ -n "$(find . -path ./.git -prune -o -path '*/target' -prune -o -newer "$jar" \
        \( -path '*/src/*' -o -name pom.xml \) -type f -print -quit)" ]; then
  mvn -B -q install -DskipTests
fi

# Stand-ins (stubs/): start each one here in the background, add its pid to "stubs", and add the
# settings that point the app at it to "app_args".
stubs=()
app_args=()
trap '[ ${#stubs[@]} -eq 0 ] || kill "${stubs[@]}" 2>/dev/null' EXIT
. stubs/gateway.sh; stubs+=("$SMS_GATEWAY_PID"); app_args+=("${SMS_GATEWAY_OPTS[@]}")

java "${app_args[@]}" -jar "$jar"
