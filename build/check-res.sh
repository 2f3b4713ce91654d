#!/usr/bin/env bash
# Developer helper: runs the resource step (AAR res + aapt) and prints aapt's errors.
cd "$(dirname "$0")/.." && bash build/prepare.sh 2>&1 | grep -v '^$' | head -${1:-200}
