#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes) and links
# their resources and the library's with Debian's aapt: the R classes into target/classes, and
# target/resources.apk, with the test host app's values, for Robolectric.
set -e
cd "$(dirname "$0")"
res= packages=
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$dir"/res/values/values.xml 2>/dev/null || true
  fi
  [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
link="aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I target/android-14"
mkdir -p target/r
$link -S src/main/res $res -m -J target/r --extra-packages "${packages#:}"
$link -S src/test/res -S src/main/res $res -F target/resources.apk
javac -d target/classes $(find target/r -name R.java)
