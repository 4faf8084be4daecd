#!/usr/bin/env bash
# Build step (generate-sources): puts each unpacked aar's classes on the classpath and makes R
# with Debian's aapt; writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
app=(-S src/main/res); res=(); pkgs=()
for a in "$T"/aar-files/*.aar; do
    d="$T/aars/$(basename "$a" .aar)/"
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    [ -d "${d}res" ] && res+=(-S "${d}res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
# Another port than the resources' (-Dstub.port=N, for a second build beside the first) is given
# to the app by an overlay that comes first among the resource folders.
if [ -n "${2:-}" ] && [ "$2" != 18443 ]; then
    mkdir -p "$T/port/values"
    printf '<resources><string name="base_url">localhost:%s</string><integer name="https_port">%s</integer></resources>\n' "$2" "$2" > "$T/port/values/port.xml"
    app=(-S "$T/port" "${app[@]}")
fi
res=("${app[@]}" "${res[@]}")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" --extra-packages "$extra"
T=$(cd "$T" && pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralriro.ralriro\n' \
    "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/classes/com/android/tools/test_config.properties"
# The stand-in server's key (CN=localhost) and the trust store that the app's side is given.
K="$T/stub-server"
if [ ! -f "$K/truststore.jks" ]; then
    mkdir -p "$K"
    keytool -genkeypair -keystore "$K/keystore.jks" -storepass changeit -keypass changeit -alias localhost \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 2>/dev/null
    keytool -exportcert -keystore "$K/keystore.jks" -storepass changeit -alias localhost -file "$K/localhost.cer" 2>/dev/null
    keytool -importcert -noprompt -keystore "$K/truststore.jks" -storepass changeit -alias localhost -file "$K/localhost.cer" 2>/dev/null
fi
