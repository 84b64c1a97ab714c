#!/usr/bin/env bash
# Does for Maven what the Android build would: puts the AARs' classes on the class path (unpacked
# into target/classes, or target/test-classes for test-only ones), makes the framework jar with the
# device stand-in's members (stubs/framework), and links the resources with Debian's aapt into R
# and the resource apk that Robolectric loads.
set -euo pipefail
version="$1"
t=target
framework_res=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, classes dir
    local name tmp
    name=$(basename "$1" .aar)
    tmp="$t/aar/unpacked/$name"
    mkdir -p "$tmp" "$2"
    unzip -qo "$1" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$2"
    return 0
}
for aar in "$t"/aar/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar/test/*.aar; do
    [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

jar="$t/android-sdk/android-all-$version.jar"
if [ ! -f "$jar" ] || [ ! -f "$t/classes/android/content/res/Configuration.class" ]; then
    mkdir -p "$t/android-sdk"
    java -cp "$t"/tools/asm-*.jar stubs/framework/FrameworkPatch.java \
        "$t/tools/android-all-$version.jar" "$jar" "$t/classes"
fi

mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
library_res=()
for lib in fragment-1.2.5 recyclerview-1.1.0 core-1.1.0; do
    library_res+=(-S "$t/aar/unpacked/$lib/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${library_res[@]}" \
    -I "$framework_res" --extra-packages androidx.fragment:androidx.recyclerview:androidx.core \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
PROPERTIES
