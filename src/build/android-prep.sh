#!/bin/sh
# Unzips the AARs' classes onto the class paths and runs Debian's aapt to make R and the resource apk.
set -eu
BASE=$1; TARGET=$2; RPKGS=$3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null 2>&1 || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/aar-x"
for a in "$TARGET"/aar/*.aar "$TARGET"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  case "$a" in */aar-test/*) out=$TARGET/test-classes ;; *) out=$TARGET/classes ;; esac
  x=$TARGET/aar-x/$(basename "$a" .aar); rm -rf "$x"; mkdir -p "$x"
  unzip -qo "$a" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
  [ -d "$x/libs" ] && for l in "$x"/libs/*.jar; do [ -f "$l" ] && unzip -qo "$l" -d "$out"; done
  # aapt v1 does not know the <id name="x"/> shorthand
  [ -d "$x/res" ] && find "$x/res" -path '*/values*' -name '*.xml' \
    -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
done
set --
[ -d "$BASE/src/main/res" ] && set -- -S "$BASE/src/main/res"
for a in "$TARGET"/aar/*.aar; do
  r=$TARGET/aar-x/$(basename "$a" .aar)/res
  [ -d "$r" ] && [ -n "$(ls -A "$r")" ] && set -- "$@" -S "$r"
done
GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$TARGET/aapt"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "$@" \
  -I "$FW" -J "$GEN" --extra-packages "$RPKGS" -F "$TARGET/aapt/resources.ap_"
