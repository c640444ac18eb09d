#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with aapt.
# Main AARs go into target/classes, Robolectric's own AARs into target/test-aar-classes.
# Volley's Response and ImageLoader are left out: stubs/ holds the fork's versions of them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-unpacked $T/test-aar-classes $T/generated-sources/r $T/aapt
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r $T/aapt
RES_ARGS=()
unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar-unpacked/$name
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if [[ $name == volley-* ]]; then
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' 'com/android/volley/Response.class' 'com/android/volley/Response$*' 'com/android/volley/toolbox/ImageLoader.class' 'com/android/volley/toolbox/ImageLoader$*' 2>/dev/null || [ $? -eq 11 ]
    else
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
}
for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-aar-classes
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -J $T/generated-sources/r -F $T/aapt/resources.ap_
# the first commit holds com.pelnodor.neo.Manifest itself
rm -f $T/generated-sources/r/com/pelnodor/neo/Manifest.java
