#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path and makes R with Debian's aapt.
set -eu
shopt -s nullglob
t=$PWD/target
res=() pkgs=()
for aar in $(find "$t/aar" -name '*.aar'); do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  case $aar in */androidx/test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do unzip -qo "$jar" -d "$out"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  # androidx core and coordinatorlayout redefine the support libraries' attributes.
  case $aar in */androidx/core/*|*/androidx/coordinatorlayout/*) ;; *) [ ! -d "$d/res" ] || res+=(-S "$d/res") ;; esac
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calronex.meetnewpeople\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
