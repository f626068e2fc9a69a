#!/bin/bash
# Puts the AARs' classes on the class paths and makes R and the resources APK with Debian's aapt.
# Called by maven-antrun-plugin at generate-sources with the plugin's class path (for jarjar).
set -e
T=target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=()
unpack() {  # $1 the AAR, $2 where its classes go
  local d=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  if [ "$(basename "$1")" = library-0.4.3.aar ]; then  # stickyheaders: support library names to androidx
    printf 'rule android.support.v7.widget.** androidx.recyclerview.widget.@1\nrule android.support.v4.util.LongSparseArray androidx.collection.LongSparseArray\n' > $T/aar/rules.txt
    java -cp "$JARJAR" org.pantsbuild.jarjar.Main process $T/aar/rules.txt "$d/classes.jar" "$d/moved.jar"
    mv "$d/moved.jar" "$d/classes.jar"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ "$2" = $T/classes ] || return 0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
JARJAR="$1"
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valsavio.remote
PROPS
