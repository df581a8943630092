#!/bin/sh
# Run by Maven in target/: unpack each AAR, put its classes beside ours (androidx.test ones beside
# the tests), then let aapt make one R for the app, the author's library and every AAR with resources.
set -e
mkdir -p aarx classes test-classes generated-sources/r
res=''; pkgs='com.example.mainlibrary'
for a in aar/*.aar; do
  n=$(basename "$a" .aar); d=aarx/$n
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  out=classes; case $n in androidx.test*) out=test-classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*' || [ $? -eq 11 ]; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
stubres=''; if [ -d ../stubs/res ]; then stubres='-S ../stubs/res'; pkgs="$pkgs:com.netease.nim.uikit"; fi
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $stubres $res \
  -I "$1" -J generated-sources/r -F resources.ap_ --extra-packages "$pkgs"
# the app keeps its own Manifest.java with the permissions the manifest declares
rm -f generated-sources/r/alnetor/example/mozu/Manifest.java
