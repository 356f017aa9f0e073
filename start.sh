#!/usr/bin/env bash
# Starts the app under Robolectric and presses the remote keys given as arguments
# (UP DOWN LEFT RIGHT OK MENU BACK), printing the screen and the app's log after each.
# The remote hosts are served from 001_com/src/test/server on this machine (port 80).
# SEARCH=name starts with that search name; IFLYTEK_URL=, DALSARIA_URL= or UMENG_URL= (empty)
# turn that service's stand-in off.
set -euo pipefail
cd "$(dirname "$0")"
hosts=$(mktemp)
for host in media.mglive.test ip.taobao.com browser.gwdang.com capi.douyucdn.cn api.znds.com lqcdn.dalsaria.net; do
  echo "127.0.0.1 $host"
done > "$hosts"
python3 -m http.server 80 --bind 127.0.0.1 -d 001_com/src/test/server > /dev/null 2>&1 &
server=$!
trap 'kill $server; rm -f "$hosts"' EXIT
keys=$(IFS=,; echo "$*")
mvn -B -q -Dstyle.color=never install -DskipTests
# The stack traces that the app prints are left out: its log says what happened.
mvn -B -q -Dstyle.color=never -pl 001_com surefire:test -Dtest=Start -Drun.args="-Djdk.net.hosts.file=$hosts \
 -Dkeys=$keys -Dsearch=${SEARCH:-} \
 -Dumeng.onlineconfig.url=${UMENG_URL-http://media.mglive.test/umeng.json} \
 -Diflytek.update.url=${IFLYTEK_URL-http://media.mglive.test/update/iflytek.json} \
 -Ddalsaria.update.url=${DALSARIA_URL-http://media.mglive.test/update/dalsaria.json}" 2>&1 |
  grep -v -E '^[[:space:]]+at |^[[:space:]]+\.\.\. [0-9]+ more|^Caused by: |^[a-z]+(\.[a-zA-Z$]+)+(Exception|Error)|^\[Robolectric\] WARN'
