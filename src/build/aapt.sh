#!/usr/bin/env bash
# Run by Maven: unpacks the AARs of target/aar/{main,test} (classes to target/aar-classes or
# aar-test-classes), then Debian's aapt makes target/resources.ap_ and R.java for every package.
set -euo pipefail
cd "$(dirname "$0")/../.."; B=$PWD; T=$B/target; FW=/usr/share/android-framework-res/framework-res.apk
res=(-S "$B/src/main/res"); pkgs=""
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  out=$T/aar-classes; [[ $aar == */test/* ]] && out=$T/aar-test-classes; mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
  rm -f "$out/META-INF/MANIFEST.MF"
  # test AARs carry Kotlin 1.9+ module files that crash kotlinc 1.7
  [[ $aar == */test/* ]] && rm -f "$out"/META-INF/*.kotlin_module && continue
  pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):
  [ -d "$d/res" ] || continue; res+=(-S "$d/res")
  # aapt 1 lacks <id name=".."/>; android:lStar (API 31) is unknown to Android 10's framework-res
  find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g; /<attr name="android:lStar"\/>/d' {} +
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -I "$FW" -M "$B/src/main/AndroidManifest.xml" \
  "${res[@]}" --extra-packages "${pkgs%:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the library's lStar
grep -rl 'ColorStateListItem_lStar =' "$T/generated-sources/r" | xargs -r sed -i 's/^\( *public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' || true
