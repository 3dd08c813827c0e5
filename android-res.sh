#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied every
# AAR dependency to target/aar/<scope>/. Makes what javac and Robolectric need:
#   target/classes, target/test-classes <- classes.jar of each AAR (test-scope AARs: test-classes only)
#   target/generated-sources/r          <- R.java of the app and of each AAR package that has resources
#   target/resources.ap_                <- the compiled resources that Robolectric loads
#   target/test-classes/com/android/tools/test_config.properties <- where Robolectric finds them
# Needs: aapt and android-framework-res (Debian packages), a JDK (for `jar`).
set -eu
T=$PWD/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$PWD/src/main/AndroidManifest.xml
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar

rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
set --          # collects "-S <library res dir>" for aapt
pkgs=""
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d=$T/aar/x/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && "$JAR" xf "$aar")
  if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && "$JAR" xf "$j"); fi
  done
  if [ "$scope" != test ]; then
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then set -- "$@" -S "$d/res"; fi
    # Only a library whose R.txt lists something refers to its own R class.
    if [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
  fi
done

# -S order is priority order (app first); --auto-add-overlay lets the libraries add new resources.
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" -S src/main/res "$@" \
  --extra-packages "${pkgs#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST")
PROPS
