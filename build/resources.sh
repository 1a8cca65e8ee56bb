#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aars, puts their classes where javac and
# surefire find them, and links the app's resources over the support library's with Debian's aapt:
# R for com.cytetro.miminote and for each AAR's package, and the resource APK Robolectric reads.
set -e
T=target
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=()
pkgs=android.support.v4
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        */androidx.test*) classes="$T/test-classes" ;;
        *) classes="$T/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        case "$aar" in
            *appcompat*) res=(-S "$dir/res" "${res[@]}") ;;
            *) res+=(-S "$dir/res") ;;
        esac
    fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" \
    --extra-packages "$pkgs" \
    -F "$T/resources.ap_"
