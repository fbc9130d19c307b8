#!/usr/bin/env bash
# Runs before Maven: fetches the AARs (aars/pom.xml), unzips each into target/aar/<group.artifact>/,
# builds the native sync client's stand-in, and makes R and the resource table with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -f aars/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/target/aar-files" -Dmdep.prependGroupId=true
rm -rf target/aar && mkdir -p target/aar
for f in target/aar-files/*.aar; do
    name=$(basename "$f" .aar | sed -E 's/-[0-9][0-9.]*$//')
    mkdir -p "target/aar/$name" && unzip -q -o "$f" -d "target/aar/$name"
done
res_args=() packages=()
for d in target/aar/*/; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -d "$d/res" ] && [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_
if [ -f stubs/native/build.sh ]; then bash stubs/native/build.sh target/native; fi
