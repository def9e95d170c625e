#!/bin/sh
# Builds the app and runs every test from a clean checkout; installs Debian's aapt and
# android-framework-res first when they are missing. Extra arguments go to Maven.
set -eu
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" -eq 0 ] || SUDO="sudo"
  $SUDO apt-get update
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y aapt android-framework-res
fi
exec mvn -B clean test "$@"
