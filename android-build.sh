#!/bin/sh
# Run by Maven (generate-sources): unpacks each support-library AAR that Maven resolved, puts its
# classes on the class paths and compiles the project's resources with theirs into R and
# target/resources.ap_, which Robolectric loads.
set -e
target=target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/tmp"

res_dirs=""
packages=""
n=0
runtime=$(tr ':' '\n' < "$target/aars-runtime.txt")
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
    n=$((n + 1))
    dir="$target/aar/$n"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if echo "$runtime" | grep -qxF "$aar"; then
        classes="$target/classes"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_dirs="$res_dirs -S $dir/res"
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages="${packages:+$packages:}$package"
        fi
    else
        classes="$target/test-classes"
    fi
    # unzip exits 11 when an AAR's classes.jar holds nothing but META-INF.
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res $res_dirs \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$target/generated-sources/aapt" \
    -F "$target/resources.ap_"
