#!/bin/bash
# Run by Maven (generate-sources): puts the classes of every AAR that Maven copied to target/aar
# on the class path, makes R with Debian's aapt and the resources apk that Robolectric reads.
set -euo pipefail
framework_res=$1
target=target
unpack() { # $1: aar folder, $2: where its classes go
  find "$target/aar/$1" -name '*.aar' | sort | while read -r aar; do
    rel=$(dirname "${aar#"$target/aar/$1/"}")
    dir=$target/unpacked/$1/${rel//\//_}
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [[ -f $jar ]]; then unzip -qq -o "$jar" -d "$2"; fi
    done
    rm -rf "$2/META-INF"
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res=(-S src/main/res) packages=()
for dir in "$target"/unpacked/main/*; do
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  "${res[@]}" -A src/main/assets -J "$target/generated-sources/r" -F "$target/resources.apk" \
  --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(pwd)/$target/resources.apk" \
  "$(pwd)/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
