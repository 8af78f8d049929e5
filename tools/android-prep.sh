#!/bin/sh
# The Android build steps Maven has no plugin for. exec-maven-plugin runs this in generate-sources,
# in the project folder, after maven-dependency-plugin listed the AARs in target/aars.txt:
#  1. tools/Aars.java unpacks the AARs: classes to target/classes (test AARs: target/test-classes),
#     res/, R.txt and AndroidManifest.xml to target/aar/GROUP_ARTIFACT/;
#  2. aapt compiles src/main/res with every AAR's res/ into target/resources.ap_ and writes R.java
#     for the app package and each library package to target/generated-sources/r;
#  3. com/android/tools/test_config.properties tells Robolectric where the compiled resources are.
set -eu
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  echo "android-prep.sh needs: apt-get install -y aapt android-framework-res" >&2; exit 1
fi

rm -rf $T/aar $T/generated-sources/r $T/classes $T/test-classes   # all rebuilt from scratch
mkdir -p $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
java tools/Aars.java $T > $T/aar/dirs.txt

RES="" PKGS=""
for dir in $(cat $T/aar/dirs.txt); do
  # a library whose R.txt lists resources uses its own R class: aapt writes one (--extra-packages)
  if [ -s $dir/R.txt ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -n 1)"
  fi
  if [ -d $dir/res ]; then RES="$RES -S $dir/res"; fi
done
# [floorplan] the map SDK's own code reads its R classes
PKGS="$PKGS:io.pellatro.mapwizesdk:io.pellatro.mapwizeui"
if [ -d src/main/assets ]; then RES="$RES -A src/main/assets"; fi
# Fix what aapt (Android 10's, linking against API 29's framework-res) can't read in newer AARs:
#  - <id name="x"/> (aapt2 syntax) is <item type="id" name="x"/> for aapt;
#  - androidx.core >= 1.7 declares android:lStar (API 31): make it an attribute of the app named
#    android_lStar, which keeps androidx.core's field R.styleable.ColorStateListItem_android_lStar.
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +

# The first -S wins: the app's res, then the AARs', dependents first. R ids are final constants.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I $FRAMEWORK --extra-packages "${PKGS#:}" -J $T/generated-sources/r -F $T/resources.ap_

APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
