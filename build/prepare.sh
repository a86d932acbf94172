#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of each AAR on the class path,
# makes R with aapt from the app's and the AARs' resources, and tells Robolectric
# where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
res_args=()
packages=()
for aar in $T/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$out" 2>/dev/null || [ $? -eq 11 ]; fi
    done
    touch "$dir/.done"
  fi
  if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
top=$(pwd)
{
  echo "android_merged_manifest=$top/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$(cd $T && pwd)/resources.ap_"
  echo "android_custom_package=com.cydanex"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$top/src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
