#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, and makes R.java and target/resources.ap_ with Debian's aapt.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    echo "aapt and $framework are needed: apt-get install aapt android-framework-res" >&2
    exit 1
fi
res=(-S src/main/res)
pkgs=()
mkdir -p target/classes target/aar-test-classes
for aar in target/aar/main/*.aar target/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar/unpacked/$name
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
    if [[ $aar == target/aar/main/* ]]; then
        out=target/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    elif [ -f "target/aar/main/$name.aar" ]; then
        continue
    else
        out=target/aar-test-classes
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J target/generated-sources/r -F target/resources.ap_
# aapt writes Manifest.java for the manifest's permissions; src/main/java already holds that class
rm -f target/generated-sources/r/com/o12s/musiccare/Manifest.java
