#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml), after the AARs are copied into target/aars:
# unpacks them,
# makes R with Debian's aapt, IWeatherService with Debian's aidl, puts the AARs' classes where
# javac and surefire see them, and writes the config that tells Robolectric where the
# resources are.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/r" "$target/generated-sources/aidl" "$target/assets"

res_args=()
packages=()
for file in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
done
for aar in "$target"/aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/test-aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

aidl -Isrc/main/aidl -o"$target/generated-sources/aidl" \
    src/main/aidl/net/fenvaro/weather/widgetweather/IWeatherService.aidl

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=net.fenvaro.weather.widgetweather
EOF
