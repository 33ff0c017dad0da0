#!/bin/sh
# Called by maven-antrun-plugin (generate-sources) after maven-dependency-plugin copied every AAR
# (compile and test scope) to target/aars/. Needs only sh, sed, the JDK's jar, and Debian's aapt.
set -eu
B=$(pwd)/target
RES="-S src/main/res"
PKGS=""
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
for a in "$B"/aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "$a")                              # classes.jar, res/, AndroidManifest.xml, ...
  for j in "$d"/classes.jar "$d"/libs/*.jar; do         # AAR classes -> target/classes
    [ -f "$j" ] && (cd "$B/classes" && jar xf "$j")
  done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
rm -rf "$B/classes/META-INF"
# R.java for the app and for every AAR package (library code reads its own R), and the resource package
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" \
  -J "$B/generated-sources/r" -F "$B/app.ap_"
# Robolectric's build-system API: where the manifest and the resource package are
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
android_custom_package=com.minevan.bubbles.streetwear.trill.dope.wallpapers
PROPS
