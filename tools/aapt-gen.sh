#!/bin/bash
# Generates R.java for the app package and for every unpacked AAR that has a res/ folder, and packages
# the resource apk that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
# usage: aapt-gen.sh <unpacked-aar-dir> <gen-dir> <app-res-dir> <app-manifest> <resource-apk>
set -euo pipefail
AAR_DIR=$1; GEN=$2; RES=$3; MANIFEST=$4; APK=$5
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$GEN" "$RES"
args=(); pkgs=()
for d in "$AAR_DIR"/*/; do
  [ -d "$d/res" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  args+=(-S "${d%/}/res"); pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
echo "aapt: ${#pkgs[@]} library res dirs; extra packages: $extra"
exec aapt package -f -m --auto-add-overlay -J "$GEN" -M "$MANIFEST" -S "$RES" "${args[@]}" \
  --extra-packages "$extra" -I "$FW" -F "$APK"
