#!/bin/bash
# Builds each JNI stand-in in stubs/jni/ into target/native/lib<name>.so for this machine's
# processor, with the running JDK's headers ($1: java.home). Surefire puts the folder on
# java.library.path.
set -e
mkdir -p target/native
for c in stubs/jni/*.c; do
  gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c"
done
