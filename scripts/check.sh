#!/usr/bin/env bash
# Compiles the main code and stubs/ with javac into OUTDIR (default target/check), for a quick look at the
# errors without Maven. Needs scripts/prepare.sh and target/classpath.txt (mvn dependency:build-classpath) first.
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target/check}")
rm -rf "$out" && mkdir -p "$out/r" "$out/classes"
res_args=() packages=()
for d in target/aar/*/; do
    [ -d "$d/res" ] || continue
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk || exit 1
find src/main/java stubs/java "$out/r" -name '*.java' > "$out/sources.txt"
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out/classes" \
    -cp "$(cat target/classpath.txt)" @"$out/sources.txt" 2>&1 | grep -v '^Note:'
