#!/usr/bin/env bash
# Starts the example: builds the project, lays out PETALS_HOME with the shipped settings file,
# creates the H2 database from the shipped schema when it has no tables yet, then hands the
# interceptor one provider response carrying the given fault.
#   bash example/run.sh '{urn:example}AD003' example/fault.xml [component name]
set -euo pipefail
cd "$(dirname "$0")/.."
export PETALS_HOME="${PETALS_HOME:-$PWD/example/target/petals}"

mvn -B -q install -DskipTests
mkdir -p "$PETALS_HOME/conf"
[ -f "$PETALS_HOME/conf/IntercepteurVeolia.properties" ] ||
  cp error/src/main/conf/IntercepteurVeolia.properties "$PETALS_HOME/conf/"

CP="example/target/classes:$(cat example/target/classpath.txt)"
prop() { sed -n "s/^datasource\.jdbc\.intercepteurVeolia\.$1=//p" "$PETALS_HOME/conf/IntercepteurVeolia.properties"; }
db=(-url "$(prop url)" -user "$(prop user)" -password "$(prop password)")
echo "SELECT COUNT(*) FROM HISTORIQUE;" |
  java -cp "$CP" org.h2.tools.RunScript "${db[@]}" -script /dev/stdin >/dev/null 2>&1 ||
  java -cp "$CP" org.h2.tools.RunScript "${db[@]}" -script error/src/main/sql/intercepteurVeolia.sql

exec java -Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true -cp "$CP" \
  fr.elnevex.bsv.frmk.example.InterceptorExample "$@"
