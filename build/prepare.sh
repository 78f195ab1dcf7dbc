#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class path, makes R with aapt and
# writes the file through which Robolectric finds the app's manifest and resources.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"

res_args=(-S src/main/res)
packages=()
IFS=":" read -ra AARS < "$T/aars.txt" || true
for aar in "${AARS[@]}"; do
  dir="$T/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not read three aapt2-era forms: rewrite them.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr) format="[^"]*" (name="android:[^"]+")#\1 \2#g; s#(<attr name="android:[^"]+") format="[^"]*"#\1#g' {} +
    for layout in "$dir"/res/layout*/*.xml; do
      [ -f "$layout" ] || continue
      for id in $(grep -o '"@id/[A-Za-z0-9_]*' "$layout" | sed 's#"@id/##' | sort -u); do
        if grep -q "\"@+id/$id\"" "$layout"; then
          first_ref=$(grep -n "\"@id/$id\"" "$layout" | head -1 | cut -d: -f1)
          first_def=$(grep -n "\"@+id/$id\"" "$layout" | head -1 | cut -d: -f1)
          [ "$first_ref" -lt "$first_def" ] && sed -i "${first_ref}s#\"@id/$id\"#\"@+id/$id\"#" "$layout"
        fi
      done
    done
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"//')")
  fi
done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.apk"

abs=$(pwd)
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_resource_apk=$abs/$T/resources.apk
android_custom_package=com.velvomex.hisabkitab
PROPS

# The replacement server's key, the trust store that holds its certificate, and the hosts file
# that points the host names the code calls at this machine.
S="$T/stub-server"
if [ ! -f "$S/trust.jks" ]; then
  mkdir -p "$S"
  keytool -genkeypair -keystore "$S/server.jks" -storepass changeit -keypass changeit -alias server -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=replacement-server -ext SAN=dns:data-server.example,dns:your-server.com,dns:updates.example
  keytool -exportcert -keystore "$S/server.jks" -storepass changeit -alias server -file "$S/server.cer"
  keytool -importcert -noprompt -keystore "$S/trust.jks" -storepass changeit -alias server -file "$S/server.cer"
fi
echo "127.0.0.1 data-server.example your-server.com updates.example" > "$S/hosts"
