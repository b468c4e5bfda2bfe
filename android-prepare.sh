#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies put
# every AAR in target/aar-files. It:
#   1. unzips each AAR into target/aars/<name>/ and the AAR's classes.jar (and libs/*.jar) into
#      target/aar-classes (the pom puts that dir on kotlinc's and surefire's class paths;
#      NOT target/classes: kotlinc run by kotlin-maven-plugin then fails to resolve nested
#      supertypes such as androidx.core.app.TaskStackBuilder.SupportParentable);
#   2. runs Debian's aapt (v1) over src/main/res + every AAR's res/ to make R.java for the app
#      and for every library package (compiled here with javac into target/classes), and a
#      resource apk for Robolectric;
#   3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASEDIR="${1:-$(pwd)}"
cd "$BASEDIR"
T=target
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/aar-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
pkgs=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # library classes -> target/aar-classes
  if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$T/aar-classes"; fi
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$T/aar-classes"; done
  # resources + package for R
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 can't read two things newer AGPs write into an AAR's values*.xml:
    #   <id name="x"/>                      -> <item type="id" name="x"/>
    #   <attr format="float" name="android:alpha"/> inside a styleable (a re-definition for aapt v1)
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    #   forward references "@id/x" to an id defined later in the same layout (aapt2 allows it) -> "@+id/x"
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# no jar manifest / signature files (META-INF/*.kotlin_module files stay: kotlinc needs them)
rm -f "$T/aar-classes/META-INF/MANIFEST.MF" "$T"/aar-classes/META-INF/*.SF "$T"/aar-classes/META-INF/*.RSA "$T"/aar-classes/META-INF/*.DSA
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

ASSETS=src/main/assets
[ -d "$ASSETS" ] || { ASSETS="$T/empty-assets"; mkdir -p "$ASSETS"; }
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  -S src/main/res "${res_args[@]}" \
  -A "$ASSETS" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# R classes compiled here, straight into the output dir (before kotlinc, which then sees them as
# binaries): no build-helper source root and no kotlinc/javac ordering needed for R.
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$T/classes" @"$T/r-sources.txt" 2>&1 | grep -v '^warning: \[options\]\|^1 warning$' || true
[ -f "$T/classes/app/education/researchpioneers/R.class" ] || { echo "javac of R.java failed" >&2; exit 1; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$BASEDIR/$ASSETS
android_resource_apk=$BASEDIR/$T/resources.ap_
android_custom_package=app.education.researchpioneers
PROPS
echo "android-prepare: ${#pkgs[@]} AAR res dirs linked; R.java for app + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
