#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (main and test), puts their classes
# on the class path and has Debian's aapt write every R class and the resource package.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
res=()
pkgs=com.android.inputmethod.latin:cmcm.wizard:com.cmcm.cn.loginsdk:com.cmcm.keyboard.theme:panda.keyboard.emoji.commercial:panda.commercial.earncoin.resources:panda.earn.coin.res:panda.commercial.res.common
jar() { unzip -qqo "$1" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; } # 11: only META-INF
unpack() { # aar, folder its classes go to
  local d=$T/aar/x/$(basename "$1" .aar)
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && jar "$d/classes.jar" "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && jar "$j" "$2"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
}
for a in $T/aar/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar/test/*.aar; do [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" $T/test-classes; done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.keyboard
P
