#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of each AAR dependency on the class path
# (unpacked into target/classes), runs aapt over the project's resources and the AARs' res/ to
# make R classes and the resource APK, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "missing $FW: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/aar $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools $T/assets
res_args=() pkgs=(app.resources)
for a in $T/aars/*.aar; do
  [ -e "$a" ] || continue
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -f "$d/AndroidManifest.xml" ] || [ "$a" -nt "$d/AndroidManifest.xml" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "../../aars/$n.aar")
    # Debian's aapt is aapt1 and knows Android 10's attributes: rewrite aapt2-only tags, drop newer attributes
    # and the folders for Android 11 and up, which name attributes it lacks
    [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
    touch "$d/AndroidManifest.xml"
  fi
  if [ -f "$d/classes.jar" ] && [ ! "$T/aar-classes/.$n" -nt "$d/classes.jar" ]; then
    (cd $T/aar-classes && jar xf "../aar/$n/classes.jar" && rm -rf META-INF && touch ".$n")
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
cp -r $T/aar-classes/. $T/classes/
mkdir -p $T/native
[ $T/native/libtzim.so -nt stubs/native/tzim.c ] || gcc -shared -fPIC -o $T/native/libtzim.so stubs/native/tzim.c
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's assets go into the resource APK, where Robolectric's binary resources read them
asset_args=(); [ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$FW" \
  "${asset_args[@]}" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
python3 build/swap-res-types.py $T/resources.ap_ $T/generated-sources/r
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$pkg
P
