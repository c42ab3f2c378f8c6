#!/usr/bin/env bash
# Called by the pom before anything compiles: unpacks each aar library that Maven copied to
# target/aars, puts its classes into target/classes (those only the tests use into
# target/test-classes), and has Debian's aapt compile the app's resources with the libraries'
# into target/app.ap_ and write every R class.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
for a in $t/test-aars/*.aar; do
    if [ ! -f $t/aars/$(basename "$a") ]; then
        unzip -p "$a" classes.jar > $t/test.jar
        unzip -qo $t/test.jar -d $t/test-classes
    fi
done
res=() pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/app.ap_
