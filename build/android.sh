#!/usr/bin/env bash
# What the Android Gradle plugin would do, for Maven: puts each AAR's classes.jar into target/classes,
# links the AARs' and the app's resources with Debian's aapt2 into target/app.apk (read by Robolectric),
# generates R for the app and for every library package, and makes the local server's TLS key store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/res-flat $T/generated-sources/r
mkdir -p $T/aar-x $T/res-flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

packages=()
overlays=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$T/aar-x/$name
  unzip -q -o "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d $T/classes
  for jar in "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
  packages+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    aapt2 compile --dir "$x/res" -o $T/res-flat/$name.zip
    overlays+=(-R $T/res-flat/$name.zip)
  fi
done
unzip -q -o $T/aar-test/*.aar classes.jar -d $T/aar-test

aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -o $T/app.apk -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R $T/res-flat/app.zip \
  --java $T/generated-sources/r --extra-packages "$extra" --no-version-vectors

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=competition.action.optimalsolutionjo.com.competitionaction
EOF

hosts=$(grep -rhoE 'https://[a-zA-Z0-9.-]+' src/main/java | sort -u | sed -E 's#https://([0-9.]+)$#ip:\1#; s#https://#dns:#' | paste -sd, -)
[ -f $T/localserver.p12 ] || keytool -genkeypair -alias localserver -keyalg RSA -keysize 2048 -validity 3650 \
  -storetype PKCS12 -keystore $T/localserver.p12 -storepass changeit -keypass changeit \
  -dname CN=localserver -ext "SAN=$hosts" >/dev/null 2>&1
