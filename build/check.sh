#!/usr/bin/env bash
# Developer helper: compile-checks the whole tree against every dependency and prints only the errors located in the
# paths given as arguments (files or folders). Uses the last generated R (target/generated-sources/r).
set -u
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] || { echo "target/classpath.txt missing: run mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt"; exit 2; }
out=$(mktemp -d)
srcs=$(mktemp)
find src/main/java stubs/okgo stubs/rong stubs/umeng stubs/exomedia stubs/tkrefresh target/generated-sources/r \
  -name '*.java' 2>/dev/null > "$srcs"
javac -nowarn -proc:none -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -d "$out" \
  -cp "target/classes:$(cat target/classpath.txt)" @"$srcs" > "$out/log" 2>&1
pat=$(for p in "$@"; do printf '%s|' "${p#./}"; done); pat=${pat%|}
if [ -z "$pat" ]; then cat "$out/log"; else
  awk -v pat="$pat" '/^[^ ].*\.java:[0-9]+: (error|warning)/ { show = ($0 ~ pat) } show' "$out/log"
  echo "errors in named paths: $(grep -cE "^($pat).*\.java:[0-9]+: error" "$out/log")  (whole tree: $(grep -c ': error' "$out/log"))"
fi
rm -rf "$out" "$srcs"
