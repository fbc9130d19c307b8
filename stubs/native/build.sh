#!/usr/bin/env bash
# Builds the loopback stand-in of the native sync client, liblanravo_yojimbo_jni.so, into the
# directory given as $1, with the machine's gcc and the JDK's JNI headers (Arm and x86 alike).
# Use: bash stubs/native/build.sh OUTDIR ; then run the JVM with -Djava.library.path=OUTDIR
set -euo pipefail
out=${1:?usage: build.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/liblanravo_yojimbo_jni.so" "$here/yojimbo_stub.c" -lpthread
echo "built $out/liblanravo_yojimbo_jni.so"
