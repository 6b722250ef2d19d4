#!/usr/bin/env bash
# Builds the app and runs its tests. Dependencies are fetched first; the tests then run offline in
# a network namespace of their own, holding loopback and a veth pair with an address of its own,
# so that nothing the app broadcasts or sends reaches this machine's real interfaces.
# Arguments go to Maven, e.g. -Dtest=StartTest.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -DskipTests dependency:resolve
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2 >/dev/null
exec unshare -n bash -c '
  ip link set lo up
  ip link add va type veth peer name vb
  ip addr add 10.99.0.1/24 brd + dev va
  ip link set va up
  ip link set vb up
  exec mvn -B -o test "$@"' run-tests "$@"
