#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#  - extracts every AAR listed by maven-dependency-plugin:build-classpath
#  - unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
#    or target/aar/test-classes (test-only AARs, added by surefire)
#  - runs Debian's aapt over app res + all AAR res: R.java for the app and every
#    library package, plus a binary resource APK for Robolectric
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.jaldalin.kaladaku
# Old support AARs whose resources are superseded by their androidx successors
# (same names, conflicting attr definitions). Their classes stay; their R class
# is still generated (from the merged table), as jetifier would map it.
RES_SKIP=" appcompat-v7 recyclerview-v7 "
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$TARGET/aar
mkdir -p "$AAR_DIR/x" "$TARGET/classes" "$AAR_DIR/test-classes"

# list files are ':'-separated (maven-dependency-plugin build-classpath)
read_list() { tr ':' '\n' < "$1" | tr -d '\r' | sed '/^$/d'; }

extract() { # $1=aar path -> echoes extraction dir
  local aar=$1 name dir
  name=$(basename "$aar" .aar)
  dir=$AAR_DIR/x/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt1 does not know the <id name=".."/> shorthand that newer AARs use
    if [ -d "$dir/res" ]; then
      grep -rlZ '<id ' "$dir/res" 2>/dev/null | xargs -0 -r sed -i 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g'
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

unpack_classes() { # $1=extraction dir  $2=destination classes dir
  local dir=$1 dest=$2 j marker
  # marker lives in the destination, so wiping target/classes re-unpacks
  marker=$dest/META-INF/aar-unpacked/$(basename "$dir")
  [ -f "$marker" ] && [ "$marker" -nt "$dir/.done" ] && return 0
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ] # 11: nothing matched -x
  done
  mkdir -p "$(dirname "$marker")"; touch "$marker"
}

mapfile -t MAIN < <(read_list "$AAR_DIR/main.list")
mapfile -t ALL  < <(read_list "$AAR_DIR/all.list")

RES_ARGS=(-S "$BASEDIR/src/main/res" -S "$BASEDIR/stubs/res")
PKGS=()
for aar in "${MAIN[@]}"; do
  dir=$(extract "$aar")
  unpack_classes "$dir" "$TARGET/classes"
  artifact=$(basename "$aar" .aar); artifact=${artifact%-*}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$RES_SKIP" != *" $artifact "* ]]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # every library that has resources (non-empty R.txt) gets its own R class
  if [ -s "$dir/R.txt" ] || { [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; }; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
for aar in "${ALL[@]}"; do
  if ! printf '%s\n' "${MAIN[@]}" | grep -qxF "$aar"; then
    dir=$(extract "$aar")
    unpack_classes "$dir" "$AAR_DIR/test-classes"
  fi
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vxF "$APP_PACKAGE" | paste -sd: -)
GEN=$TARGET/generated-sources/r
APK=$TARGET/app-resources.ap_
# skip aapt when nothing changed (keeps R.java timestamps, so javac is not re-run)
STAMP=$AAR_DIR/aapt.stamp
INPUTS="$(cat "$AAR_DIR/main.list") $EXTRA $0 $FRAMEWORK"
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ "$(cat "$STAMP")" = "$INPUTS" ] \
   && [ -z "$(find "$BASEDIR/src/main/res" "$BASEDIR/stubs/res" "$BASEDIR/src/main/AndroidManifest.xml" "$0" -newer "$APK" -print -quit)" ]; then
  AAPT_SKIPPED=1
else
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$APK" \
  --output-text-symbols "$TARGET/aar"
echo "$INPUTS" > "$STAMP"
fi

CFG=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
echo "android-build: ${AAPT_SKIPPED:+(aapt up to date) }${#MAIN[@]} main AARs, R for $APP_PACKAGE + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
