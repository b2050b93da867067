#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class paths, runs aapt over the app's res/ and the AARs' res/ to make R, and writes the
# test_config.properties that Robolectric reads.  Called by maven-antrun-plugin (see pom.xml).
set -euo pipefail
base="$1"; target="$2"; framework="$3"
aar="$target/aar"
mkdir -p "$target"
exec 9>"$target/.aapt.lock"
flock 9
mkdir -p "$target/classes" "$target/aar-classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages="com.solnorix:com.tencent.boardsdk:viva.reader.service:com.daltatra.viewer"
for f in "$aar"/*/*.aar; do
  [ -e "$f" ] || continue
  dir="${f%.aar}"
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
  fi
  scope="$(basename "$(dirname "$f")")"
  if [ "$scope" = test ]; then dest="$target/test-aar-classes"; else dest="$target/aar-classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
cp -r "$target/aar-classes/." "$target/classes/"
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay -I "$framework" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
# src/main/java holds viva.reader.Manifest itself
rm -f "$target/generated-sources/r/viva/reader/Manifest.java"
