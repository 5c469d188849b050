#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path, links the
# app's resources with theirs through Debian's aapt (R for every package) and tells Robolectric
# where the resources and the manifest are. Maven runs it: bash tools/android-resources.sh FRAMEWORK_RES
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD/target
mkdir -p "$top/classes" "$top/generated-sources/r" "$top/test-classes/com/android/tools"
res=() packages=()
for file in "$top"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir "$aar" && (cd "$aar" && jar xf "$file" classes.jar AndroidManifest.xml res)
    if [ -f "$aar/classes.jar" ]; then (cd "$top/classes" && jar xf "$aar/classes.jar" && rm -rf META-INF); fi
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$1" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$top/generated-sources/r" -F "$top/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$top/resources.ap_" "$PWD/src/main/AndroidManifest.xml" com.mirodor.zvamobile \
    > "$top/test-classes/com/android/tools/test_config.properties"
