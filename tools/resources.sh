#!/usr/bin/env bash
# Android resource step for the Maven build (phase generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars (classes into target/classes), rewrites the few
# aapt2-only forms that Debian's aapt v1 rejects, compiles the app's and the libraries' resources
# into target/res/resources.ap_ with R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/res $T/test-classes/com/android/tools
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -d "$d/res" ] && python3 tools/rclasses.py patch "$d/res"
    touch "$d/.done"
  fi
  [ -f "$T/classes/META-INF/$n.aar" ] && continue
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  mkdir -p $T/classes/META-INF; touch "$T/classes/META-INF/$n.aar"
done
# Library resource folders, dependents first (the first -S wins on a clash).
libs=()
for d in $(ls -d $T/aar/material-* $T/aar/appcompat-* 2>/dev/null) $(ls -d $T/aar/*/ | grep -v -e /material- -e /appcompat- -e /core-1); do
  [ -d "${d%/}/res" ] && libs+=(-S "${d%/}/res")
done
for d in $T/aar/core-1*; do [ -d "$d/res" ] && libs+=(-S "$d/res"); done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$FW" \
  -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  --extra-packages app -J $T/generated-sources/r --output-text-symbols $T/res -F $T/res/resources.ap_
python3 tools/rclasses.py libraries $T/aar $T/res/R.txt $T/generated-sources/r src/main/java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res/resources.ap_
android_custom_package=com.torteren.camera.maker
PROPS
