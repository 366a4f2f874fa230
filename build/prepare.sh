#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aars, merges their classes into target/aar-classes, runs Debian's aapt over the app's and
# the libraries' resources (R classes and target/resources.ap_), and makes the server stand-in's
# keystore and hosts file for the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aar-classes" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aar-classes" "$T/generated-sources/r" "$T/aar-ids/values"

# material, then appcompat and its resources, then the rest: with several -S the first match wins
ordered=$(ls "$T"/aars/*.aar | awk '/material\.material/{print 1, $0; next} /appcompat\.appcompat\.aar/{print 2, $0; next}
  /appcompat-resources/{print 3, $0; next} {print 4, $0}' | sort | cut -d' ' -f2)
res_args=() packages=()
for aar in $ordered; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/aar-classes"
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt2-style values that aapt v1 does not read
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
            -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
        res_args+=(-S "$dir/res")
    fi
    [ -f "$dir/R.txt" ] && awk '$2 == "id" {print $3}' "$dir/R.txt" >> "$T/aar-ids/ids.txt"
done
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    sort -u "$T/aar-ids/ids.txt" | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$T/aar-ids/values/ids.xml"
rm "$T/aar-ids/ids.txt"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -S "$T/aar-ids" -A src/main/assets -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"

# The server stand-in answers for the app's two host names on this machine.
echo "127.0.0.1 localhost login-a.example login-b.example" > "$T/hosts"
if [ ! -f "$T/stub-server.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=login-a.example \
        -ext SAN=dns:login-a.example,dns:login-b.example -storetype PKCS12 \
        -keystore "$T/stub-server.p12" -storepass stubpass -keypass stubpass > /dev/null 2>&1
fi
