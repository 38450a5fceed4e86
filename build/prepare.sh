#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class paths, links
# src/main/res with the AARs' resources into one resource table (R classes + resources.ap_ for
# Robolectric), and copies the main sources less those named in build/excluded-sources.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/res-flat $T/kt-src $T/generated-sources/r
mkdir -p $T/aar-x $T/res-flat $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/kt-src

packages=()
flats=()
for scope in compile provided test; do
  [ -d $T/aars/$scope ] || continue
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar); x=$T/aar-x/$name
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && { unzip -qo "$x/classes.jar" -d $dest -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]; }
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $dest -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]; }; done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      find "$x/res" -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
      aapt2 compile --dir "$x/res" -o $T/res-flat/$name.zip
      flats+=(-R $T/res-flat/$name.zip)
    fi
    if [ -s "$x/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done

aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
# Robolectric needs the test activities (ui-test-manifest) in the manifest it reads.
sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>|' \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o $T/resources.ap_ -I $FW --manifest $T/AndroidManifest.xml --auto-add-overlay \
  "${flats[@]}" -R $T/res-flat/app.zip "${assets[@]}" --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example
P

(cd src/main/java && find . -name '*.kt' -o -name '*.java' | sed 's|^\./||' | grep -vxF -f ../../../build/excluded-sources.txt || true) |
  while read -r f; do mkdir -p "$T/kt-src/$(dirname "$f")"; cp "src/main/java/$f" "$T/kt-src/$f"; done
