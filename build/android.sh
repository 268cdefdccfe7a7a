#!/usr/bin/env bash
# Android side of the build, run by Maven (exec-maven-plugin) in generate-sources:
#  - unpacks each AAR that Maven copied to target/aar-files, and puts its classes (target/aar/*/classes.jar, libs/*.jar) into target/classes,
#    since Maven puts no AAR on a class path;
#  - runs Debian's aapt over src/main/res and the AARs' res/ to make R.java (com.galvoria.client and
#    each library package) and the resource apk that Robolectric loads;
#  - writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
classes="$target/classes"
mkdir -p "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# unpacked again whenever the set of AARs or this script changes
stamp="$target/aar/.unpacked"
state=$( (ls "$target"/aar-files; cat "$0") | cksum)
if [ "$(cat "$stamp" 2>/dev/null)" != "$state" ]; then
  rm -rf "$target/aar"
  for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  done
  # aapt 1 refuses a format given again to a framework attribute inside a styleable, and the <id/> tag
  find "$target"/aar/*/res -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' \
    -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/' {} +
  # nor does it take an id used before the line that declares it
  find "$target"/aar/*/res -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$classes" && jar xf "$jar")
  done
  # the Kotlin libraries' .kotlin_module files stay: without them no top-level (extension) function resolves
  find "$classes/META-INF" -type f ! -name '*.kotlin_module' -delete
  # served classes whose names stand-ins in stubs/ take (README, "Stand-ins")
  rm -f "$classes"/com/google/android/material/bottomsheet/BottomSheetBehavior.class \
        "$classes"/com/google/android/material/bottomsheet/BottomSheetBehavior\$*.class \
        "$classes"/androidx/room/InvalidationTracker.class "$classes"/androidx/room/InvalidationTracker\$*.class \
        "$classes"/androidx/room/QueryInterceptorDatabase.class "$classes"/androidx/room/QueryInterceptorStatement.class \
        "$classes"/androidx/constraintlayout/helper/widget/Carousel.class "$classes"/androidx/constraintlayout/helper/widget/Carousel\$*.class \
        "$classes"/com/journeyapps/barcodescanner/CameraPreview.class "$classes"/com/journeyapps/barcodescanner/CameraPreview\$*.class \
        "$classes"/com/journeyapps/barcodescanner/CaptureManager.class "$classes"/com/journeyapps/barcodescanner/CaptureManager\$*.class \
        "$classes"/com/journeyapps/barcodescanner/camera/AutoFocusManager.class "$classes"/com/journeyapps/barcodescanner/camera/AutoFocusManager\$*.class
  echo "$state" > "$stamp"
fi

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

# the app's assets and the AARs' assets (libphonenumber's metadata among them), merged
assets="$target/assets"
rm -rf "$assets" && mkdir -p "$assets"
for dir in "$target"/aar/*/assets "$base/src/main/assets"; do
  [ -d "$dir" ] && cp -r "$dir"/. "$assets"/
done
asset_args=(-A "$assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --custom-package com.galvoria.client --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.galvoria.client
PROPS
