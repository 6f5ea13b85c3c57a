#!/usr/bin/env bash
# Builds the sample APN database from records.sql (python3 sqlite3 module), encrypts it with
# 2-key triple DES in ECB mode, PKCS#5 padding, key = MD5 of "YOUR_DECRYPTION_KEY" (what
# AdUtils.decryptKey uses) into src/main/assets/db/records.sqlite, and writes one solid-colour
# 48x32 placeholder flag per sample country to src/main/assets/flags/<iso2>.png.
# Needs python3 and openssl. Can be run from any directory.
set -euo pipefail

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
assets="$here/../assets"
tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT

python3 - "$here/records.sql" "$tmp/plain.sqlite" <<'PY'
import sqlite3, sys
con = sqlite3.connect(sys.argv[2])
with open(sys.argv[1], encoding="utf-8") as f:
    con.executescript(f.read())
con.commit()
con.close()
PY

key="$(printf %s "YOUR_DECRYPTION_KEY" | md5sum | cut -d' ' -f1)"
mkdir -p "$assets/db"
openssl enc -des-ede -nosalt -K "$key" -in "$tmp/plain.sqlite" -out "$assets/db/records.sqlite"

mkdir -p "$assets/flags"
python3 - "$assets/flags" <<'PY'
import struct, sys, zlib
colours = {"de": (255, 204, 0), "fr": (0, 85, 164), "es": (198, 11, 30),
           "it": (0, 146, 70), "nl": (255, 120, 0)}
w, h = 48, 32
def chunk(tag, data):
    return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
for iso2, rgb in colours.items():
    raw = (b"\x00" + bytes(rgb) * w) * h
    png = (b"\x89PNG\r\n\x1a\n"
           + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
           + chunk(b"IDAT", zlib.compress(raw, 9))
           + chunk(b"IEND", b""))
    with open(f"{sys.argv[1]}/{iso2}.png", "wb") as f:
        f.write(png)
PY
