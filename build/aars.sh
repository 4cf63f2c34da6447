#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and compiles the app's resources with Debian's aapt:
# R.java for the app and for each library that reads its own R, and the resource apk that
# Robolectric loads (through test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
U=$T/aar-unpacked
rm -rf "$U" "$T/generated-sources/r" && mkdir -p "$U" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# Unpacks one AAR; its classes.jar and libs/*.jar go into the given class folder.
unpack() {
  local aar=$1 into=$2 dir=$U/$(basename "$1" .aar)
  mkdir -p "$dir" && unzip -qqo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$into"
  done
  return 0
}

# Rewrites a res/ copy into forms aapt v1 reads.
fix_res() {
  local res=$1
  if [ -d "$res/navigation" ]; then mkdir -p "$res/xml" && mv "$res"/navigation/* "$res/xml/" && rmdir "$res/navigation"; fi
  find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#@navigation/#@xml/#g'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# The app's res first (it wins), then each main AAR's res as an overlay.
rm -rf "$T/res" && mkdir -p "$T/res" && cp -r src/main/res "$T/res/app" && fix_res "$T/res/app"
args=(-S "$T/res/app") packages=()
for aar in "$T"/aars/main/*.aar; do
  name=$(basename "$aar" .aar) dir=$U/$name
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  cp -r "$dir/res" "$T/res/$name" && fix_res "$T/res/$name"
  args+=(-S "$T/res/$name")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${args[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes each field's Javadoc: drop the comments. Only the app's R goes to Kotlin (r); the
# libraries' R classes (r-libs) are compiled by javac alone.
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 perl -0777 -pi -e 's{/\*.*?\*/}{}gs'
app=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
rm -rf "$T/generated-sources/r-libs" && mv "$T/generated-sources/r" "$T/generated-sources/r-libs"
mkdir -p "$T/generated-sources/r/${app//.//}"
mv "$T/generated-sources/r-libs/${app//.//}/R.java" "$T/generated-sources/r/${app//.//}/"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$app
PROPS
