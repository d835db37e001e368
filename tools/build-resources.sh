#!/usr/bin/env bash
# Compiles the app's and its aar libraries' resources with aapt2 into one resource table
# (target/resources.ap_), generates the R classes and unpacks the aars' classes into target/classes.
# Run by Maven (exec-maven-plugin, generate-sources) after the aars are copied to target/aars.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
AAPT2=$(command -v aapt2 || echo /usr/lib/android-sdk/build-tools/debian/aapt2)
rm -rf $T/generated-sources/app $T/generated-sources/r $T/aar $T/res
mkdir -p $T/aar $T/res $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

# android:lStar (API 31) is used by androidx core but missing from Debian's API 29 framework-res.
mkdir -p $T/fw-ext/res/values
echo '<manifest package="android"/>' > $T/fw-ext/AndroidManifest.xml
cat > $T/fw-ext/res/values/attrs.xml <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x0101064b"/>
</resources>
EOF
aapt package -f -x -M $T/fw-ext/AndroidManifest.xml -S $T/fw-ext/res -F $T/fw-ext.apk

packages=com.dalnetra.library
libs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    "$AAPT2" compile --dir "$dir/res" -o $T/res/$name.zip
    libs+=(-R $T/res/$name.zip)
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

"$AAPT2" compile --dir src/main/res -o $T/res/app.zip
"$AAPT2" link --auto-add-overlay -I $FW -I $T/fw-ext.apk --manifest src/main/AndroidManifest.xml \
  "${libs[@]}" -R $T/res/app.zip -A src/main/assets --extra-packages "$packages" \
  --java $T/generated-sources/r -o $T/resources.ap_

# Robolectric finds the resource table and manifest through this file on the test classpath.
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melvonex.easyrecipes
EOF
