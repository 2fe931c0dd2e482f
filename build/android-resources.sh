#!/bin/sh
# Unpacks the AAR libraries' classes into target/classes, the apklib's sources into
# target/generated-sources/apklib, and links all resources with Debian's aapt into R and a
# resource APK that Robolectric loads (test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/apklib
S="-S src/main/res"
X=""
# the libraries' assets (fonts) merge with the app's own, which win
M=$T/merged-assets; rm -rf $M; mkdir -p $M
for a in $T/aar/*.aar $T/aar/*.apklib; do
  [ -f "$a" ] || continue
  d=${a%.*}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  case $a in
    *.aar) for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo ../../$j); done ;;
    # an apklib's libs/ holds an old support library that the AARs replace: only its sources are used
    # (and of those, the tab indicators need an IcsLinearLayout that doesn't compile on API 35; the app uses none)
    *.apklib) cp -r $d/src/. $T/generated-sources/apklib/
      rm -f $T/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java \
        $T/generated-sources/apklib/com/viewpagerindicator/TabPageIndicator.java \
        $T/generated-sources/apklib/com/viewpagerindicator/IconPageIndicator.java ;;
  esac
  [ -d $d/assets ] && cp -r $d/assets/. $M/
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    X="$X:$p"
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $M/
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $S -A $M \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package ch.dorroria.basecore --extra-packages "${X#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_assets=$(pwd)/$M
android_custom_package=ch.dorroria.basecore
P
