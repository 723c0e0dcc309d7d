#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked aars into target/classes,
# makes R (final ids) and the resource apk with Debian's aapt, the Robolectric test_config.properties,
# and the key store of the stand-in TLS server.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=(com.linklib androidx.databinding.library)
for a in "$t"/aars/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
    # aapt 1 knows no <id> tag: write those ids as <item type="id">
    find "$d" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' {} +; }
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$fw" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.global.video.notime
P
if [ ! -f "$t/stub-tls.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=dns:translate.google.cn,dns:www.media-host.example,dns:localhost" \
    -keystore "$t/stub-tls.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
fi
