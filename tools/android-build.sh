#!/usr/bin/env bash
# Android part of the Maven build; exec-maven-plugin runs it in generate-sources, after
# maven-dependency-plugin copied every AAR (main: compile+runtime scope, test: test scope) to target/aars/{main,test}/.
#   $1 project dir   $2 target dir   $3 framework-res.apk (aapt -I)   $4 android-all jar
# It puts into target/:
#   classes/       the classes of the main AARs (classes.jar + libs/*.jar) and the compiled R classes
#   test-classes/  the classes of the test-only AARs (androidx.test:monitor ...) and com/android/tools/test_config.properties
#   android/resources.ap_   app + AAR resources compiled by aapt (Robolectric's binary resources)
#   robolectric-deps/       android-all for Robolectric's offline mode
# Skips all of it while its inputs are unchanged (mvn clean forces it).
set -euo pipefail
BASE=$1 TARGET=$2 FRAMEWORK=$3 ANDROID_ALL=$4
AARS=$TARGET/aars X=$TARGET/aars-exploded GEN=$TARGET/generated-sources/aapt OUT=$TARGET/android
MANIFEST=$BASE/src/main/AndroidManifest.xml
# the game's assets (its yyxx_cfg.properties) are the app's assets under Robolectric
ASSETS=$BASE/examples/assets

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$OUT" "$TARGET/robolectric-deps"

# 0. up to date?
stamp=$( { ls -l "$AARS"/*/*.aar; cat "$MANIFEST" "$BASE"/tools/android-*; \
           find "$BASE/src/main/res" "$ASSETS" -type f -exec md5sum {} + | sort; } 2>/dev/null | md5sum | cut -d' ' -f1)
if [ -f "$OUT/stamp" ] && [ "$(cat "$OUT/stamp")" = "$stamp" ] && [ -f "$OUT/resources.ap_" ] \
   && [ -f "$TARGET/test-classes/com/android/tools/test_config.properties" ]; then
  exit 0
fi
rm -f "$OUT/stamp"

# 1. explode each AAR; its classes.jar (+ libs/*.jar) go to target/classes (main) or target/test-classes (test)
rm -rf "$X"
for scope in main test; do
  dest=$TARGET/classes; [ $scope = test ] && dest=$TARGET/test-classes
  for aar in "$AARS/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$X/$scope/$(basename "$aar" .aar)/
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
  done
done

# 2. resources: the app's res first (it wins), then each AAR's res as it is; an R class for the app package
#    and for every AAR package
res_args=(-S "$BASE/src/main/res") pkgs=()
for d in "$X"/main/*/ "$X"/test/*/; do
  [ -d "$d" ] || continue
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res_args+=(-S "${d}res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M "$MANIFEST" -A "$ASSETS" "${res_args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$OUT/resources.ap_"
find "$GEN" -name R.java > "$OUT/r-sources.txt"
javac -nowarn --release 17 -encoding UTF-8 -d "$TARGET/classes" @"$OUT/r-sources.txt"

# 3. where Robolectric finds the manifest and the binary resources
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
EOF

# 4. Robolectric offline mode: the android-all jar that Maven downloaded
ln -sf "$ANDROID_ALL" "$TARGET/robolectric-deps/$(basename "$ANDROID_ALL")"
echo "$stamp" > "$OUT/stamp"
