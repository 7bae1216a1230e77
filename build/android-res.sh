#!/usr/bin/env bash
# Makes AndroidX AARs usable in a Maven build and links resources with Debian's aapt (v1).
# Run from the module's base dir (exec-maven-plugin does), after dependency:copy-dependencies has put
#   compile/runtime AARs in target/aars/main and all (incl. test-only) AARs in target/aars/test.
# 1. unpacks every AAR; merges its classes.jar and libs/*.jar into target/classes (main)
#    or target/test-classes (test), so they are on the compile and surefire class paths;
# 2. rewrites the few aapt2-only constructs in library values that aapt v1 rejects;
# 3. aapt package: app res first (wins), every AAR res as overlay, app + AAR assets, against the
#    API-29 framework-res.apk (plus a one-attribute shim for android:lStar); writes R.java for the
#    app and every library package into target/generated-sources/r and the resource APK
#    target/resources.ap_ that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
PKG=${1:?app package}
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=(); pkgs=(); assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue  # test dir holds all; keep test-only
    d=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out" && rm -f "$out/META-INF/MANIFEST.MF"
    done
    [ "$scope" = main ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
  done
done
# aapt2-only syntax -> aapt v1 syntax: <id name=x/> -> <item type="id" name=x/>;
# an android: attribute re-declared with a format inside a declare-styleable -> plain reference.
find "$T/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
# androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31), unknown to the API-29 framework-res.apk.
# Shim: a one-attribute "android" package (aapt -x gives it package id 0x01) holding lStar at its real public id,
# passed as an extra -I before framework-res.apk. Nothing of it ends up in the app's APK.
shim=$T/lstar-shim; mkdir -p "$shim/res/values"
echo '<manifest package="android"/>' > "$shim/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$shim/res/values/attrs.xml"
aapt package -f -x -M "$shim/AndroidManifest.xml" -S "$shim/res" -F "$shim/lstar.apk"
# aapt v1 does not fail on <aapt:attr> inline XML: it silently drops the attribute. Say so.
if grep -rl 'schemas.android.com/aapt' src/main/res "$T/aar"/*/res 2>/dev/null; then
  echo "android-res: WARNING: the files above use <aapt:attr>, which aapt v1 drops" >&2
fi
pkgs+=(com.cb.xlibrary)  # the project's library module cb.xlibrary keeps its resources in src/main/res
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$shim/lstar.apk" -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_" \
  2> >(grep -v -e 'entry count inconsistent' -e 'entry index(1607)' >&2)
echo "android-res: linked $(( ${#res[@]} / 2 )) AAR res dirs, R for $PKG + ${#pkgs[@]} library packages"
