#!/usr/bin/env bash
# Android steps that Maven has no plugin for, run by pom.xml in generate-sources:
#  - unpacks each AAR's classes.jar into the class output (test-only AARs into the test class output),
#  - makes R (global.trackster.R and every library R) and the resources apk with Debian's aapt,
#  - writes the config that tells Robolectric where the manifest and resources apk are,
#  - makes the server stand-in's certificate for the hosts in stubs/hosts.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
res_args=(); packages=()
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/aar" "$out/generated-sources/r" "$out/stubs"

unpack() { # $1 = aar, $2 = class output
  local dir="$out/aar/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qo "$1" -d "$dir"; fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}

compile_aars=$(tr ':' '\n' < "$out/compile-classpath.txt" | grep '\.aar$' || true)
for aar in $compile_aars; do unpack "$aar" "$out/classes"; done
for aar in $(tr ':' '\n' < "$out/test-classpath.txt" | grep '\.aar$'); do
  grep -qxF "$aar" <<< "$compile_aars" || unpack "$aar" "$out/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=global.trackster
PROPS

if [ ! -f "$out/stubs/trust.p12" ]; then
  san=$(awk '/^127/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$base/stubs/hosts")
  keytool -genkeypair -keystore "$out/stubs/server.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=trackster-stand-in -ext "san=$san,ip:127.0.0.1" 2>/dev/null
  keytool -exportcert -keystore "$out/stubs/server.p12" -storepass changeit -alias server -file "$out/stubs/server.crt" 2>/dev/null
  keytool -importcert -noprompt -keystore "$out/stubs/trust.p12" -storetype PKCS12 -storepass changeit -alias server \
    -file "$out/stubs/server.crt" 2>/dev/null
fi
