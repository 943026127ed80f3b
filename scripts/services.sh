#!/usr/bin/env bash
# Installs (Debian packages, when missing) and starts what the tests and the app need, on loopback:
# Redis on 6379 and MariaDB on 3306 with the database "doudou" (user doudou / doudou) and the schemas
# that the modules ship under src/main/resources/db/; for 006_tool's tests also wkhtmltopdf, a one-node
# cluster-mode Redis and an sshd with its own config and test user (settings below).
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v redis-server >/dev/null || need+=(redis-server)
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v wkhtmltopdf >/dev/null || need+=(wkhtmltopdf)
[ -x /usr/sbin/sshd ] || need+=(openssh-server)
[ -n "$(fc-list 2>/dev/null)" ] || need+=(fontconfig fonts-dejavu-core)  # text under QR codes
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq "${need[@]}" >/dev/null
fi

if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no
fi

# 006_tool's tests read these through the tool.* system properties, whose defaults match:
# a one-node cluster-mode Redis holding all 16384 slots, and an SSH server with its own config.
REDIS_CLUSTER_PORT=7000 SSH_PORT=2222 SSH_USER=doudoussh SSH_PASSWORD=doudoussh
if ! redis-cli -h 127.0.0.1 -p $REDIS_CLUSTER_PORT ping >/dev/null 2>&1; then
  rm -rf /tmp/redis-cluster-$REDIS_CLUSTER_PORT && mkdir -p /tmp/redis-cluster-$REDIS_CLUSTER_PORT
  redis-server --bind 127.0.0.1 --port $REDIS_CLUSTER_PORT --daemonize yes --save '' --appendonly no \
    --cluster-enabled yes --cluster-announce-ip 127.0.0.1 --dir /tmp/redis-cluster-$REDIS_CLUSTER_PORT
  for _ in $(seq 1 50); do redis-cli -h 127.0.0.1 -p $REDIS_CLUSTER_PORT ping >/dev/null 2>&1 && break; sleep 0.2; done
  redis-cli -h 127.0.0.1 -p $REDIS_CLUSTER_PORT cluster addslots $(seq 0 16383) >/dev/null
fi
for _ in $(seq 1 50); do
  [[ $(redis-cli -h 127.0.0.1 -p $REDIS_CLUSTER_PORT cluster info) == *cluster_state:ok* ]] && break; sleep 0.2
done

id "$SSH_USER" >/dev/null 2>&1 || useradd -m -s /bin/sh "$SSH_USER"
echo "$SSH_USER:$SSH_PASSWORD" | chpasswd
[ -f /etc/ssh/doudou_host_rsa_key ] || ssh-keygen -q -t rsa -b 3072 -N '' -f /etc/ssh/doudou_host_rsa_key
# ganymed-ssh2 (ShellUtils) speaks only diffie-hellman-group14-sha1 and ssh-rsa host keys.
cat > /etc/ssh/doudou_sshd_config <<EOF
ListenAddress 127.0.0.1
Port $SSH_PORT
HostKey /etc/ssh/doudou_host_rsa_key
PidFile /run/doudou_sshd.pid
KexAlgorithms +diffie-hellman-group14-sha1
HostKeyAlgorithms +ssh-rsa
PasswordAuthentication yes
AllowUsers $SSH_USER
EOF
if ! (exec 3<>/dev/tcp/127.0.0.1/$SSH_PORT) 2>/dev/null; then
  mkdir -p /run/sshd
  /usr/sbin/sshd -f /etc/ssh/doudou_sshd_config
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
echo "services: redis, redis cluster, mariadb and sshd are up"
