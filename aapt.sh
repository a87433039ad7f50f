#!/usr/bin/env bash
# Part of the build (pom.xml, generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, and links the app's resources with Debian's aapt into R.java
# (package com.solrovex.pixelmonmod3, and each library's own R) and target/resources.ap_.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
packages=()
for scope in main test; do
  for aar in "$t"/aars/$scope/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    if [ $scope = main ]; then classes=$t/classes; else classes=$t/test-classes; fi
    unzip -qo "$dir/classes.jar" -d "$classes"
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$t/generated-sources/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --custom-package com.solrovex.pixelmonmod3 --extra-packages "$extra" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
