#!/bin/bash
# Unpacks the AARs that Maven lists in target/aars.txt, puts their classes beside the app's,
# and compiles the app's and the AARs' resources with aapt into target/resources.apk and target/r.
set -e
cd "$(dirname "$0")"
root=$PWD
cd target
rm -rf aar r
mkdir -p aar r classes test-classes/com/android/tools
res=(-S ../src/main/res)
packages=()
for file in $(tr ':' ' ' < aars.txt); do
    dir=aar/$(basename "$file" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$file")
    if [ -f "$dir/classes.jar" ]; then
        (cd classes && jar xf "../$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 knows no <id> tag, and API 29 has no android:lStar.
        if [ -f "$dir/res/values/values.xml" ]; then
            sed -i 's/<id name=/<item type="id" name=/g; s#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' "$dir/res/values/values.xml"
        fi
        res+=(-S "$dir/res")
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F resources.apk
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$root/target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
PROPERTIES
