#!/usr/bin/env bash
# Fills a folder for the stand-in portal (stubs/PortalServer.java): the stand-in game client as
# DIR/jars/Vallevia_v8.0.1.jar, whose manifest Class-Path names lib/stub-lib.jar, and that library in DIR/lib.
#   stubs/make-portal.sh DIR
set -euo pipefail
dir=$1
here=$(cd "$(dirname "$0")" && pwd)
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

mkdir -p "$dir/jars" "$dir/lib"
javac -d "$tmp/classes" "$here/client/main/Main.java"
printf 'Class-Path: lib/stub-lib.jar\n' > "$tmp/manifest"
jar cfm "$dir/jars/Vallevia_v8.0.1.jar" "$tmp/manifest" -C "$tmp/classes" .

# The library: a jar holding one text file
echo "Stand-in library of the stand-in client" > "$tmp/library.txt"
jar cf "$dir/lib/stub-lib.jar" -C "$tmp" library.txt
echo "Portal folder ready: $dir"
