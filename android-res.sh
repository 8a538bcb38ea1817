#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks every AAR that dependency:copy-dependencies
# put in target/aar, puts its classes in target/classes, links the app's and the AARs' resources
# with Debian's aapt into R sources and a resource APK, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=() pkgs=()
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
# src/main/java/androidx/fragment/R$color.java stands in for the generated nested class.
python3 - $t/generated-sources/r/androidx/fragment/R.java <<'EOF'
import re, sys
p = sys.argv[1]
s = open(p).read()
open(p, "w").write(re.sub(r"\n    public static final class color \{.*?\n    \}", "", s, flags=re.S))
EOF
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.evsatra.mandroid
EOF
