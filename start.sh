#!/usr/bin/env bash
# Starts the app against the order platform stand-in (stubs/) on a free loopback port, prints the
# order history screen, then ends the stand-in. Run after the build (mvn test).
set -eu
cd "$(dirname "$0")"
mkdir -p target
java stubs/OrderPlatformServer.java 0 stubs/data > target/stand-in.port &
stand_in=$!
trap 'kill $stand_in' EXIT
until [ -s target/stand-in.port ]; do sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -DchainUrl="http://127.0.0.1:$(cat target/stand-in.port)/api/v2/"
