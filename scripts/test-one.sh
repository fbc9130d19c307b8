#!/usr/bin/env bash
# Runs the named test classes outside Maven, each in its own JVM, building everything into OUTDIR,
# so that several runs can go on at once. Needs scripts/prepare.sh and target/classpath.txt first.
# usage: scripts/test-one.sh OUTDIR com.lanravo.jobs.SomeTest [more classes]
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "$1"); shift
rm -rf "$out" && mkdir -p "$out/r" "$out/classes" "$out/config/com/android/tools"
res_args=() packages=()
for d in target/aar/*/; do
    [ -d "$d/res" ] || continue
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" || exit 1
cp=$(tr ':' '\n' < target/classpath.txt | sed -E 's|.*/androidx/test/monitor/.*|target/aar/androidx.test.monitor/classes.jar|; s|.*/espresso-idling-resource/.*|target/aar/androidx.test.espresso.espresso-idling-resource/classes.jar|' | paste -sd:)
find src/main/java stubs/java example/java src/test/java "$out/r" -name '*.java' > "$out/sources.txt"
javac -proc:none -nowarn -encoding UTF-8 -d "$out/classes" -cp "$cp" @"$out/sources.txt" 2>&1 | grep -v '^Note:' || true
cat > "$out/config/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lanravo
CONF
status=0
for test in "$@"; do
    java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path="$PWD/target/native" \
        -cp "$out/config:$out/classes:src/test/resources:$cp" org.junit.runner.JUnitCore "$test" || status=1
done
exit $status
