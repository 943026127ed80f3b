#!/usr/bin/env bash
# Installs (Debian packages, when missing) and starts what the tests and the app need, on loopback:
# Redis on 6379 and MariaDB on 3306 with the database "doudou" (user doudou / doudou) and the schemas
# that the modules ship under src/main/resources/db/.
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v redis-server >/dev/null || need+=(redis-server)
command -v mariadbd >/dev/null || need+=(mariadb-server)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq "${need[@]}" >/dev/null
fi

if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no
fi

if ! mariadb-admin --protocol=socket ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for _ in $(seq 1 60); do mariadb-admin --protocol=socket ping >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb --protocol=socket -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS doudou DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'doudou'@'localhost' IDENTIFIED BY 'doudou';
CREATE USER IF NOT EXISTS 'doudou'@'127.0.0.1' IDENTIFIED BY 'doudou';
GRANT ALL ON doudou.* TO 'doudou'@'localhost';
GRANT ALL ON doudou.* TO 'doudou'@'127.0.0.1';
SQL
for f in */src/main/resources/db/*.sql; do
  [ -e "$f" ] && mariadb --protocol=socket -uroot doudou < "$f"
done
echo "services: redis and mariadb are up"
