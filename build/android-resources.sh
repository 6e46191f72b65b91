#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (target/classes), and runs Debian's aapt once to make the R classes of the app and
# of every library, and the resource apk; the tests' apk adds the overlays of src/test/res (app variants picked
# by a qualifier), which only override resources of the app, so the ids stay the same.
set -e
T=$1
U=$T/aar-unpacked
mkdir -p "$T/classes" "$T/generated-sources/r" "$U"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$U/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    if [ -d "$d/res" ]; then
      # Rewrites that let aapt 1 read newer library resources.
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/g' {} +
      find "$d/res" -path '*/values*' -prune -o -name '*.xml' -exec sed -i -e 's/="@id\//="@+id\//g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$T/generated-sources/r" -F "$T/app-res.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
if [ -d src/test/res ]; then
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/test/res -S src/main/res "${res[@]}" -A src/main/assets -F "$T/test-res.apk"
fi
