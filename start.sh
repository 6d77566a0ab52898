#!/usr/bin/env bash
# Builds the service and starts it on this machine with what it talks to:
# GreenMail (SMTP 3025, POP3 3110) and the FMS core API stand-in (8090) in the background,
# then the UAA service in the foreground on port 8080. PostgreSQL and Redis must already run.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests install
mvn -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/tools
psql -h 127.0.0.1 -U postgres -tAc "select 1 from pg_database where datname='uaa'" | grep -q 1 \
  || createdb -h 127.0.0.1 -U postgres uaa
mkdir -p target/logs
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.auth.disabled \
  -jar target/tools/greenmail-standalone-1.6.15.jar > target/logs/greenmail.log 2>&1 &
java -jar stubs/fms-core-api/target/fms-core-api-stub-1.0.0-SNAPSHOT-exec.jar > target/logs/fms-core-api.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -jar 003_web/target/uaa-web.jar
