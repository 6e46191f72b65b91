#!/bin/sh
# Makes the TLS files of the stand-in server (server.py) in DIR (default: target/stubs beside
# stubs/): cert.pem + key.pem, a self-signed CA certificate for the four stand-in host names, and
# truststore.p12 (PKCS12, password "flippad") for -Djavax.net.ssl.trustStore. Skips what exists.
#   sh stubs/make-certs.sh [DIR]
set -e
D=${1:-$(dirname "$0")/../target/stubs}
mkdir -p "$D"
if [ ! -s "$D/cert.pem" ] || [ ! -s "$D/key.pem" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 -subj "/CN=flippad stand-in" \
    -keyout "$D/key.pem" -out "$D/cert.pem" \
    -addext "subjectAltName=DNS:mobile.publisher.example,DNS:s3.amazonaws.com,DNS:www.feeds.example,DNS:www.videofeed.example" \
    -addext "basicConstraints=critical,CA:TRUE" 2>/dev/null
  rm -f "$D/truststore.p12"
fi
if [ ! -s "$D/truststore.p12" ]; then
  keytool -importcert -noprompt -storetype PKCS12 -keystore "$D/truststore.p12" -storepass flippad \
    -alias flippad-stubs -file "$D/cert.pem" >/dev/null 2>&1
fi
echo "make-certs: $D/cert.pem $D/key.pem $D/truststore.p12"
