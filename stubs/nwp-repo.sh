#!/usr/bin/env bash
# Stand-in for the course's git server: makes a bare repository at DIR from the sample NWP tree
# kept beside this script (stubs/nwp), so that -Dnwp.gitrepos=DIR clones and pulls from it.
# Run: bash stubs/nwp-repo.sh DIR
set -e
[ $# = 1 ] || { echo "usage: $0 DIR" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
cp -r "$here/nwp/." "$work"
git -C "$work" init -q -b main
git -C "$work" add -A
git -C "$work" -c user.name=nwp -c user.email=nwp@localhost commit -q -m "NWP sample files"
git clone -q --bare "$work" "$1"
rm -rf "$work"
echo "bare repository: $(cd "$1" && pwd)"
