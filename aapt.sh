#!/usr/bin/env bash
# Unpacks the copied AARs, puts their classes and the plain jars into target/classes, and links the
# app's resources with theirs into R (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target; mkdir -p $t/classes $t/generated-sources/r
res=(); pkgs=()
for f in $t/aars/*.jar; do unzip -qo "$f" -x 'META-INF/*' -d $t/classes; done
for f in $t/aars/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
