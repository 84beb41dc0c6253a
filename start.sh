#!/usr/bin/env bash
# Starts the app in MicroEmulator's phone window, with the stand-ins of stubs/: the emulated Bluetooth
# world and a receiving phone (files it gets land in target/inbox), the HTTP server (serving stubs/www,
# the app's proxy) and the camera (its snapshot is $CAMERA_PICTURE). Without a display it runs under Xvfb
# on :99. The phone's files are in $HOME/.microemulator/filesystem/c.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
mkdir -p "$HOME/.microemulator/filesystem/c" target/inbox
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" -Dbluecove.emulator.properties=stubs/world.properties com.intel.bluetooth.emu.EmuServer --port 8090 &
sleep 2
java -cp "$CP" -Dbluecove.stack=emulator -Dbluecove.deviceAddress=0B10000000F1 standin.ObexPushServer target/inbox &
java -cp "$CP" standin.HttpServer 8080 stubs/www &
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 800x600x24 &
  export DISPLAY=:99
  sleep 1
fi
java -cp "$CP" -Duser.home="$HOME" -Dbluecove.stack=emulator -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8080 \
  -Dcamera.picture="${CAMERA_PICTURE:-stubs/camera.png}" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --appclassloader system --quit Centurion.MainMidlet
