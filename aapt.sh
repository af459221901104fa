#!/bin/bash
set -e
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}"); mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=()
for f in $T/aar-files/*.aar; do n=$T/aar/$(basename $f .aar); [ -d $n ] || { mkdir -p $n; unzip -q -o $f -d $n; }; unzip -q -o $n/classes.jar -d $T/classes -x "META-INF/*"; done
for d in $T/aar/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.calvavo.thebcm
P
