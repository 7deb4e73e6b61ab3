#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and target/aar-test, then compiles the app's and
# the libraries' resources in one run of Debian's aapt into R.java (the app's package and each library
# package that has resources) and target/resources.ap_, which Robolectric loads through
# com/android/tools/test_config.properties.
# Arguments: target folder, framework-res.apk, R source folder, test output folder.
set -euo pipefail
target=$1 framework=$2 rdir=$3 testout=$4
app=com.elrotia.sampleauthenticator
rm -rf "$target/aar-classes" "$target/aar-test-classes" "$target/aar-res" "$rdir"
mkdir -p "$target/aar-classes" "$target/aar-test-classes" "$target/aar-res" "$rdir" "$testout/com/android/tools"

resdirs=() packages=()
unpack() { # $1: folder of copied AARs, $2: folder their classes go to
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    # target/aar-test holds the runtime AARs too: only the test-only ones are unpacked from it
    [ "$1" != "$target/aar" ] && [ -e "$target/aar/$(basename "$(dirname "$aar")")" ] && continue
    work="$target/aar-res/$(basename "$aar" .aar)"
    mkdir -p "$work"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$work" 2>/dev/null || true
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    if [ "$2" = "$target/aar-classes" ] && [ -d "$work/res" ]; then
      # aapt v1 reads neither <id name=..>, a format on an android: attr, nor @id/ before its @+id/.
      find "$work/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$work/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/="@id\//="@+id\//g' {} +
      resdirs+=(-S "$work/res")
      if [ -s "$work/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
}
unpack "$target/aar" "$target/aar-classes"
unpack "$target/aar-test" "$target/aar-test-classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${resdirs[@]}" --extra-packages "$extra" -J "$rdir" -F "$target/resources.ap_"

cat > "$testout/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
PROPS
