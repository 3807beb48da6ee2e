#!/bin/bash
# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR in target/aars/.
# 0) src/main/java less the files of pending.txt (not compiling yet) -> target/src, the sources kotlinc reads
# 1) AAR classes.jar + libs/*.jar -> target/classes (on kotlinc/javac/surefire class paths)
# 2) aapt: app res + all AAR res -> R.java for the app and every library package, resources.ap_
# 3) javac R.java and BuildConfig.java -> target/classes; 4) ViewBinding classes from layouts; 5) Robolectric's test_config.properties
set -euo pipefail
T=target A=target/aars FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null; }
rm -rf $T/src; mkdir -p $T/src
(cd src/main/java && find . -name '*.kt' | sed 's#^\./##' | grep -vxFf <(grep -v '^#' ../../../pending.txt) | xargs -r cp --parents -t ../../../$T/src)
for f in $A/*.aar; do rm -rf ${f%.aar}; unzip -qo $f -d ${f%.aar}; done
# aapt 1 has no res/navigation type: stage app res with navigation/ -> xml/, alias R.navigation below
rm -rf $T/res && cp -r src/main/res $T/res
if [ -d $T/res/navigation ]; then mkdir -p $T/res/xml && mv $T/res/navigation/* $T/res/xml/ && rmdir $T/res/navigation; fi
NAV=$(ls src/main/res/navigation 2>/dev/null | sed 's/\.xml$//' || true)
{ grep -rl '@navigation/' $T/res || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
# AAPT2-era values that aapt 1 rejects: <id name=x/> and format= on android: attrs in styleables
find $A/*/res -path '*/values*/*.xml' | xargs -r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g;
  s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
# aapt 1 wants @+id for forward id references
find $A/*/res $T/res -name '*.xml' ! -path '*/values*' | xargs -r sed -i 's#"@id/#"@+id/#g'
for j in $A/*/classes.jar $A/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
S=(-S $T/res) P=()
for d in $A/*/; do
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
mkdir -p $T/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" \
  -I $FW -J $T/gen -F $T/resources.ap_ --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)"
R=$T/gen/learn/english/lango/R.java
if [ -n "$NAV" ]; then  # R.navigation.x = R.xml.x
  { sed '$d' $R; echo '  public static final class navigation {'
    for n in $NAV; do echo "    public static final int $n = xml.$n;"; done; echo '  }'; echo '}'; } > $R.tmp && mv $R.tmp $R
fi
cat > $T/gen/BuildConfig.java <<EOF
package learn.english.lango;
public final class BuildConfig {
  public static final String FLAVOR = "google", FLAVOR_source = "google";
  public static final String BASE_URL = "${LANGO_BASE_URL:-http://127.0.0.1:8765/}";
}
EOF
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/gen -name R.java) $T/gen/BuildConfig.java
# ViewBinding: each res/layout/x_y.xml -> Kotlin class XYBinding
VB=$T/generated-sources/viewbinding/learn/english/lango/databinding; rm -rf $VB
python3 viewbinding.py src/main/res/layout $VB
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=learn.english.lango
EOF
