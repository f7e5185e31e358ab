#!/bin/bash
# Called by the pom in generate-sources. Unzips each AAR into its own folder under target/aar,
# puts its classes on the class path (compile-scope ones into target/classes, test-scope ones into
# target/test-classes), then makes every R class and target/resources.ap_ with Debian's aapt.
# $1: framework-res.apk; $2, $3: the compile-scope and the test-scope AARs, separated by '|'.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
res=(-S src/main/res)
packages=com.LandaRex.McRoom:com.selvobex.loAndroid

unpack() { # aar, classes folder
    local dir="target/aar/$(echo "$1" | tr '/ ' '__')"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    unpacked=$dir
}

IFS='|' read -ra main <<< "$2"
IFS='|' read -ra tests <<< "$3"
for aar in "${main[@]}"; do
    unpack "$aar" target/classes
    [ -d "$unpacked/res" ] && res+=(-S "$unpacked/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -n 1)
done
for aar in "${tests[@]}"; do
    unpack "$aar" target/test-classes
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    --extra-packages "$packages" -J target/generated-sources/r -F target/resources.ap_
