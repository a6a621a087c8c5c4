#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar: unpacks them,
# puts each AAR's classes on the class path (target/classes), links the app's res with the AARs'
# res through Debian's aapt into target/resources.ap_ and makes the R classes, and tells
# Robolectric where the manifest, resources and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/r
mkdir -p "$gen" $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=""
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    manifest=$dir/AndroidManifest.xml
    [ "$dir" -nt "$aar" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
    packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.postalcode
PROPERTIES
