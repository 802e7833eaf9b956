#!/usr/bin/env bash
# Links the app's resources with those of its AAR libraries: writes R.java for the app, for the
# other packages whose R the code names, and for each library; builds the resource package
# Robolectric loads, and puts the libraries' classes on the class path.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res); pkgs=(com.lanvanix.alock.ui com.lanvanix.chargelockerlibrary com.andexert.library)
[ -d stubs/res ] && res+=(-S stubs/res)
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $extra -F $T/resources.ap_
# The project keeps its own com.lanvanix.alock.Manifest.
rm -f $T/generated-sources/r/com/lanvanix/alock/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
P
