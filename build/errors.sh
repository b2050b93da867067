#!/bin/bash
# Compiles the whole tree (src/main/java, stubs/ and the generated R) without the pom's leave-out
# list and prints every error.  Needs one `mvn generate-sources` first (class path, AARs, R).
#   bash build/errors.sh [output-file]      default output: target/errors.txt
set -uo pipefail
cd "$(dirname "$0")/.."
out="${1:-target/errors.txt}"
[ -f target/classpath.txt ] || mvn -B -q generate-sources || exit 1
tmp="$(mktemp -d)"
# a copy of R, taken under aapt.sh's lock, so that a run of aapt.sh meanwhile does not disturb javac
( flock 9; cp -r target/generated-sources/r "$tmp/r" ) 9>target/.aapt.lock
find src/main/java stubs "$tmp/r" -name '*.java' 2>/dev/null > "$tmp/sources"
javac --release 11 -encoding UTF-8 -nowarn -proc:none -Xmaxerrs 100000 -Xdiags:compact \
  -cp "target/aar-classes:$(cat target/classpath.txt)" -d "$tmp/classes" @"$tmp/sources" > "$out" 2>&1
rm -rf "$tmp"
grep -c ': error:' "$out" | sed 's/$/ errors/'
grep ': error:' "$out" | cut -d: -f1 | sort -u | wc -l | sed 's/$/ files with errors/'
echo "(full list: $out)"
