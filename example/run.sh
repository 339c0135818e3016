#!/usr/bin/env bash
# Starts MariaDB and builds the library (through .ci/test.sh, tests skipped), then runs the example.
set -euo pipefail
cd "$(dirname "$0")/.."
bash .ci/test.sh -q -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" example/SaveAndRead.java
