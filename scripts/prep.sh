#!/usr/bin/env bash
# Runs in generate-sources (see pom.xml): R and the resource apk from aapt, the classes of the
# androidx AARs, and the TLS files for the config server stand-in in stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target

# 1. R.java and res.apk, then R compiled straight into target/classes
mkdir -p "$target/r" "$target/classes"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/r" -F "$target/res.apk"
javac -nowarn --release 17 -d "$target/classes" $(find "$target/r" -name '*.java')

# 2. every jar inside every AAR, unpacked into target/classes
work=$(mktemp -d)
for aar in "$target"/aar/*.aar; do
    rm -rf "$work"/*
    unzip -q -o "$aar" '*.jar' -d "$work" 2>/dev/null || continue
    find "$work" -name '*.jar' -exec unzip -q -o {} -d "$target/classes" \;
done
rm -rf "$work"

# 3. a server keystore for the config hosts and a trust store holding its certificate, once
tls="$target/tls"
if [ ! -f "$tls/trust.jks" ]; then
    mkdir -p "$tls"
    san="dns:localhost,ip:127.0.0.1"
    for host in $(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) print $i }' stubs/hosts); do
        [ "$host" = localhost ] || san="$san,dns:$host"
    done
    keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=localhost -ext "san=$san" -keystore "$tls/server.jks" -storepass changeit -keypass changeit
    keytool -exportcert -noprompt -alias stub -keystore "$tls/server.jks" -storepass changeit -file "$tls/stub.crt"
    keytool -importcert -noprompt -alias stub -file "$tls/stub.crt" -keystore "$tls/trust.jks" -storepass changeit
fi
