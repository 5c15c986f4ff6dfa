#!/bin/sh
# Unpacks the classes of every AAR in $1 into the class folder $2 (Maven puts no AAR on a class path).
set -e
mkdir -p "$2" "$1/tmp"
for aar in "$1"/*.aar; do
  [ -f "$aar" ] || continue
  rm -f "$1/tmp/classes.jar"
  (cd "$1/tmp" && jar xf "$aar" classes.jar)
  [ -f "$1/tmp/classes.jar" ] && (cd "$2" && jar xf "$1/tmp/classes.jar")
done
