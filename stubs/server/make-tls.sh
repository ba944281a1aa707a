#!/usr/bin/env bash
# Stand-in for the store's remote services: makes the TLS material of the stub server
# (stubs/server). A self-signed RSA key whose certificate names every host of stubs/server/hosts
# goes into target/stub-tls/server.p12, and that certificate into target/stub-tls/trust.p12, the
# trust store a test JVM gets as -Djavax.net.ssl.trustStore (password "changeit" for both; the
# trust store's certificate is stored in the clear, so it also loads with no trustStorePassword).
# Idempotent: it does nothing while both files exist and were made for the same host list.
set -euo pipefail

root="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
hosts_file="$root/stubs/server/hosts"
out="$root/target/stub-tls"
pass=changeit

names="$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) print $i }' "$hosts_file" | sort -u)"
san="$(printf '%s\n' $names | sed 's/^/dns:/' | paste -sd, -),ip:127.0.0.1"
stamp="$(printf 'v2 %s' "$san" | sha256sum | cut -d' ' -f1)"

if [ -f "$out/server.p12" ] && [ -f "$out/trust.p12" ] && [ "$(cat "$out/stamp" 2>/dev/null)" = "$stamp" ]; then
    exit 0
fi

mkdir -p "$out"
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt" "$out/stamp"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.shop.example, OU=stub, O=stub" -ext "SAN=$san" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" \
    -file "$out/server.crt" >/dev/null 2>&1
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
    -importcert -noprompt -alias stub -file "$out/server.crt" \
    -keystore "$out/trust.p12" -storetype PKCS12 -storepass "$pass" >/dev/null 2>&1
printf '%s\n' "$stamp" > "$out/stamp"
echo "stub TLS: $out/server.p12, $out/trust.p12"
