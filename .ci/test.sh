#!/usr/bin/env bash
# Builds the library and runs every test. The DB tests need MariaDB on 127.0.0.1:3306:
# this script installs mariadb-server from Debian's packages when it is missing, starts it
# when it is not running, and creates the test database and user (zenlerix / zenlerix).
set -euo pipefail
cd "$(dirname "$0")/.."
SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO=sudo

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  $SUDO apt-get update -q </dev/null
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q mariadb-server </dev/null
fi
if ! $SUDO mariadb-admin ping --silent >/dev/null 2>&1; then
  $SUDO mkdir -p /run/mysqld && $SUDO chown mysql:mysql /run/mysqld
  $SUDO sh -c 'nohup mariadbd-safe --user=mysql --bind-address=127.0.0.1 >/tmp/mariadb.log 2>&1 &'
  for _ in $(seq 60); do $SUDO mariadb-admin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
$SUDO mariadb -e "CREATE DATABASE IF NOT EXISTS zenlerix_test; CREATE DATABASE IF NOT EXISTS zenlerix_test2;
  CREATE USER IF NOT EXISTS 'zenlerix'@'localhost' IDENTIFIED BY 'zenlerix';
  CREATE USER IF NOT EXISTS 'zenlerix'@'127.0.0.1' IDENTIFIED BY 'zenlerix';
  GRANT ALL ON zenlerix_test.* TO 'zenlerix'@'localhost'; GRANT ALL ON zenlerix_test.* TO 'zenlerix'@'127.0.0.1';
  GRANT ALL ON zenlerix_test2.* TO 'zenlerix'@'localhost'; GRANT ALL ON zenlerix_test2.* TO 'zenlerix'@'127.0.0.1';"

mvn -B -ntp test "$@"
