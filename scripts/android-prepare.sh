#!/usr/bin/env bash
# 1. unpacks target/aar-files/*.aar into target/aars/<name>/ and target/test-aar-files/*.aar into
#    target/test-aars/<name>/, and unzips all their classes.jar and libs/*.jar into target/classes
#    (the main output directory is on every class path: kotlinc, javac, surefire);
# 2. runs Debian's aapt over the app's res/ and every unpacked AAR's res/ (target/aars/*/res):
#  - R.java for the app package and for every library package that has resources (--extra-packages)
#  - target/android/resources.ap_ : binary resources APK (resources.arsc + binary manifest) for Robolectric
#  - com/android/tools/test_config.properties pointing Robolectric at it.
# usage: android-prepare.sh <project basedir> <project build dir>
set -euo pipefail
BASE=$1
TARGET=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }
MANIFEST=$BASE/src/main/AndroidManifest.xml
RDIR=$TARGET/generated-sources/r
OUT=$TARGET/android
CFG=$TARGET/generated-test-resources/robolectric/com/android/tools
rm -rf "$RDIR"; mkdir -p "$RDIR" "$OUT" "$CFG"

# --- 1. AARs ----------------------------------------------------------------------------------
unpack_aars() {  # <dir with *.aar> <unpack dir> <classes output dir>
  local src=$1 dst=$2 classes=$3 aar name d j
  mkdir -p "$dst" "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); d=$dst/$name
    if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && jar xf "$aar")
      # android:lStar (API 31) is unknown to Debian's framework-res (API 29), which aapt links against
      [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i '/name="android:lStar"/d' {} +
      touch "$d/.unpacked"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$classes" && jar xf "$j")
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}
# target/classes is rebuilt from scratch on every build: AAR classes now, Kotlin classes (copied from
# target/kotlin-classes) and javac output later. Stale Kotlin classes of this module must not stay on
# kotlinc's class path.
rm -rf "$TARGET/classes" "$TARGET/kotlin-classes"
unpack_aars "$TARGET/aar-files" "$TARGET/aars" "$TARGET/classes"
unpack_aars "$TARGET/test-aar-files" "$TARGET/test-aars" "$TARGET/classes"

# --- 2. aapt ----------------------------------------------------------------------------------

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$TARGET"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class at run time if it has symbols
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -J "$RDIR" --extra-packages "$extra" \
  -F "$OUT/resources.ap_" --output-text-symbols "$OUT" \
  "${res_args[@]}" "${asset_args[@]}"

cp "$MANIFEST" "$OUT/AndroidManifest.xml"
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: R.java for $APP_PKG + $(echo "$extra" | tr ':' '\n' | grep -c .) library packages; resources: $OUT/resources.ap_"
