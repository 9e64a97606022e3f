#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to
# target/classes, their res to aapt, which makes R for the app and each library
# and the resource table that Robolectric loads.
set -e
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() packages=com.karumi.dexter
for aar in $t/aar/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*' 2>/dev/null
  done
  # support-compat is there for the sliding panel's classes; its attrs clash with androidx core's.
  case "$d" in *support-compat*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$package" ] && packages=$packages:$package
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$framework" -J $t/generated-sources/r \
  --extra-packages "$packages" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.prio.music.player.zm
END
