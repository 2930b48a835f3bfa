#!/bin/bash
# Unpacks the AARs that Maven copied (target/aar-main, target/aar-test) into the class output
# folders, and builds the resource table (target/clashofstreamers.ap_) and the R classes of the
# AARs with aapt. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 aar, $2 class output folder
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$1")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$2/META-INF/"*.SF "$2/META-INF/"*.RSA "$2/META-INF/"*.DSA
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt (Android 10) reads neither <id name=".."/> nor android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    RES+=(-S "$dir/res")
    PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$PKG" ] && PKGS+=("$PKG")
  fi
}

RES=() PKGS=()
for a in "$T"/aar-main/*.aar; do [ -f "$a" ] && unpack "$a" "$T/classes"; done
MAIN_RES=("${RES[@]}") MAIN_PKGS=("${PKGS[@]}")
# The tree's own com.google.android.gms.common.util.NumberUtils replaces play-services-basement's:
# drop the served class file so that javac's output is the only one (the missing output also
# makes the compiler plugin rebuild it on every build).
rm -f "$T/classes/com/google/android/gms/common/util/NumberUtils.class"
RES=() PKGS=()
for a in "$T"/aar-test/*.aar; do
  # The test copy holds the main AARs too; only the test-only ones go to test-classes.
  [ -f "$a" ] && [ ! -f "$T/aar-main/$(basename "$a")" ] && unpack "$a" "$T/test-classes"
done

EXTRA=$(IFS=:; echo "${MAIN_PKGS[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${MAIN_RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/clashofstreamers.ap_" \
  --extra-packages "$EXTRA"

# The first commit's own R classes stay, with their values: drop the generated ones.
for r in $(cd src/main/java && find . -name R.java); do
  rm -f "$T/generated-sources/r/$r"
done
