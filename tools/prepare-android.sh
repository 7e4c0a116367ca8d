#!/bin/bash
# Does the Android build's part that Maven has no plug-in for: unpacks the AARs (their classes go
# to target/classes, their res/ to aapt), runs aapt to make the plug-in and AAR R classes and the
# resource table, writes Robolectric's test_config.properties, and builds the empty native
# stand-ins from stubs/native.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"
RES=(); PKGS=(com.galnotra.sdk.plugin_pay.pay_wechat com.galnotra.sdk.plugin_login.login_qq com.galnotra.sdk.plugin_login.login_shanyan)
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${RES[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --custom-package com.galnotra.sdk.plugin_pay.pay_ali --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.solvobex.rok.offical.cn
PROPS
for lib in EngineDll msaoaidsec; do
  gcc -shared -fPIC -o "$T/native/lib$lib.so" stubs/native/empty.c
done
