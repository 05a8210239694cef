#!/bin/bash
# 安装并启动 MariaDB 与 Redis（127.0.0.1），创建 bubu 数据库和用户并导入表结构；可重复执行
set -e
cd "$(dirname "$0")"

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server redis-server
fi

if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start
fi
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes
fi
for i in $(seq 1 30); do
  redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && break
  sleep 1
done

# db.json 中的数据库与用户；用户可使用 bubu 开头的其它数据库（云数据源）
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS bubu DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'bubu'@'127.0.0.1' IDENTIFIED BY 'bubu';
CREATE USER IF NOT EXISTS 'bubu'@'localhost' IDENTIFIED BY 'bubu';
GRANT ALL PRIVILEGES ON `bubu%`.* TO 'bubu'@'127.0.0.1';
GRANT ALL PRIVILEGES ON `bubu%`.* TO 'bubu'@'localhost';
FLUSH PRIVILEGES;
SQL
mysql bubu < bubu.sql
echo "MariaDB and Redis are up on 127.0.0.1"
