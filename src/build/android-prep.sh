#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs, rebuilds android.arch 1.1.1
# from androidx 2.0.0, relocates the Kotlin Android Extensions plugin, and runs aapt for R and the
# packaged resources that Robolectric reads. Usage: android-prep.sh <java> <app package>
set -euo pipefail
JAVA=$1
PKG=$2
T=target
A=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FRAMEWORK ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

rm -rf $A/x $A/gen $T/generated-sources/r
mkdir -p $A/x $A/gen $T/classes $T/test-classes $T/generated-sources/r

# Unpacks an AAR's classes.jar (and libs/*.jar) into the given class directory.
unpack() {
    local aar=$1 dest=$2 dir=$A/x/$(basename "$1" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
    return 0
}

RES_DIRS=()
PACKAGES=()
for aar in $A/aar/*.aar; do
    unpack "$aar" $T/classes
    dir=$A/x/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && RES_DIRS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $A/aar-all/*.aar; do
    [ -f "$A/aar/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# android.arch 1.1.1 from androidx 2.0.0 (the same code under the old names)
RULES=(androidx/lifecycle/=android/arch/lifecycle/ androidx/arch/core/=android/arch/core/ androidx/annotation/=android/support/annotation/)
for f in $A/relocate/lifecycle-* $A/relocate/core-*; do
    jar=$f
    if [[ $f == *.aar ]]; then
        unzip -q -o "$f" classes.jar -d $A/x/$(basename "$f" .aar)
        jar=$A/x/$(basename "$f" .aar)/classes.jar
    fi
    "$JAVA" src/build/Relocate.java "$jar" $A/gen/arch.jar "${RULES[@]}"
    unzip -q -o $A/gen/arch.jar -d $T/classes
done
rm -f $A/gen/arch.jar

"$JAVA" src/build/Relocate.java $A/relocate/kotlin-android-extensions-*.jar \
    $A/gen/kotlin-android-extensions.jar org/jetbrains/kotlin/com/intellij/=com/intellij/

EXTRA=$(IFS=:; echo "$PKG.release:${PACKAGES[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_DIRS[@]}" "${ASSETS[@]}" \
    -I $FRAMEWORK --extra-packages "$EXTRA" \
    -J $T/generated-sources/r -F $A/resources.ap_
