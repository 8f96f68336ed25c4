#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, runs Debian's aapt to make
# R.java (app and libraries) and the resource apk that Robolectric reads, and makes the stand-in server's
# certificate, trust store and hosts file.  Usage: aar.sh <target dir>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=()
while IFS= read -r aar; do
  dir=$unpacked/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qqo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? = 11 ]; }
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$target/aars" -name '*.aar' | sort)
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  tmp=$(mktemp -d); unzip -qqo "$aar" classes.jar -d "$tmp"
  unzip -qqo "$tmp/classes.jar" -x 'META-INF/*' -d "$target/test-classes" 2>/dev/null; rm -rf "$tmp"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The stand-in server answers at the code's own host names: a hosts file maps them here, a certificate names them.
server=$target/stub-server
hosts=(s1.lesson-server.example s2.dict-host.example cdn.dictionary.example lessons.example s1.cdn.example cdn.example transcripts.example)
if [ ! -f "$server/truststore.jks" ]; then
  mkdir -p "$server"
  san=$(printf 'dns:%s,' "${hosts[@]}")
  keytool -genkeypair -keystore "$server/server.jks" -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=${san%,}" >/dev/null 2>&1
  keytool -exportcert -keystore "$server/server.jks" -storepass changeit -alias server -file "$server/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$server/truststore.jks" -storepass changeit -alias server \
    -file "$server/server.cer" >/dev/null 2>&1
fi
printf '127.0.0.1 %s\n' "${hosts[@]}" > "$server/hosts"
