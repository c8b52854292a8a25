#!/bin/bash
# Called by exec-maven-plugin (generate-sources). Expects target/aar/*.aar (maven-dependency-plugin copy-dependencies).
# 1) unzips each AAR's classes.jar (+ libs/*.jar) into target/classes  -> on compile + test class paths
# 2) runs Debian's aapt v1 over app res + all AAR res, generating R.java for the app, its sub-packages
#    and every library package, plus target/resources.ap_
# 3) writes com/android/tools/test_config.properties so Robolectric loads that resource APK.
set -euo pipefail
# Debian's aapt v1 + framework-res.apk (API 29); installed on first use (CI runs as root)
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
cd "$(dirname "$0")"
B=$PWD; T=${1:-$B/target}
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=(com.dormelia.salad.core com.dormelia.salad.account com.dormelia.salad.editor com.dormelia.salad.home com.dormelia.salad.music com.dormelia.salad.output com.dormelia.salad.sceneryShot com.dormelia.salad.setting)
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -s "$j" ] && { unzip -qo "$j" -d "$T/classes" -x "META-INF/MANIFEST.MF" || [ $? -le 11 ]; }
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# SmartRefreshLayout's kernel names android.support classes: point them at AndroidX (as Jetifier does)
[ -d "$T/classes/com/scwang" ] && python3 "$B/jetify.py" "$T/classes/com/scwang"
# aapt v1 fixes for AAR values written by newer tools: <id name=../> -> <item type="id" ../>;
# drop format= on android: attrs re-declared inside declare-styleable ("already been defined").
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -exec perl -0pi -e '
  s/<id\s+name=/<item type="id" name=/g;
  s/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/<attr name="$1"/g;
  s/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/<attr name="$1"/g;' {} +
# aapt v1 does not see ids that a layout references (@id/x) before it declares them (@+id/x)
find "$T/aar-x" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dormelia.salad
PROPS
# the native render bridge's stand-in library (stubs/native), found through java.library.path in the tests
if ! command -v gcc >/dev/null; then apt-get update -qq && apt-get install -y -qq gcc >/dev/null; fi
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native"
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libbestel_unity_interface.so" "$B/stubs/native/bestel_unity_interface.c"
