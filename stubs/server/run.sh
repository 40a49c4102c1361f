#!/bin/sh
# Starts the stand-in server on 127.0.0.1:${1:-8081} with the seed data, mailing through ${2:-127.0.0.1:3025};
# with a third argument, the data zips of that folder on http://127.0.0.1/basesmobile/ (port 80).
set -e
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/server-cp.txt -Dmdep.includeScope=test
exec java -cp "target/classes:target/test-classes:$(cat target/server-cp.txt)" standin.server.PontoServer "${1:-8081}" stubs/server/seed.sql "${2:-127.0.0.1:3025}" ${3:+"$3"}
