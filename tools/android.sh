#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of every AAR on the class path
# (target/classes for the app's, target/test-classes for the tests') and runs aapt, which makes
# R for the app and for each AAR package and the resource package that Robolectric loads.
set -euo pipefail
target="$1"
gen="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$gen"

unpack() { # list file, classes dir
  [ -f "$1" ] || return 0
  while read -r f || [ -n "$f" ]; do
    [ -n "$f" ] || continue
    local dir="$aars/$(basename "$f" .aar)"
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$f" -d "$dir"
      # aapt v1 rejects a format on a redeclared android: attribute
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec \
          sed -i -E 's/(<attr [^>]*)format="[^"]*"([^>]*name="android:)/\1\2/g; s/(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' {} +
      fi
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
  done < <(tr ':' '\n' < "$1")
}

main_dirs=$(unpack "$target/aars-main.txt" "$target/classes")
unpack "$target/aars-test.txt" "$target/test-classes" > /dev/null

res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
packages=()
for dir in $main_dirs; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.braritia.twiddle$' | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
