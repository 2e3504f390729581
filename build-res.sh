#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs.
#  - unzips each AAR; its classes.jar (+ libs/*.jar) go into target/classes (test-scope AARs: target/test-classes)
#  - one aapt (v1) call over app res + every AAR res -> app R.java, R.txt and resources.ap_;
#    then an R.java for each AAR package (its own R.txt symbols, final ids)
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/aapt
cfg=$target/generated-test-resources/aapt/com/android/tools
rm -rf "$gen" "$target/aars/x"; mkdir -p "$gen" "$target/aars/x" "$cfg" "$target/classes" "$target/test-classes"

res=() libs=()
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  for aar in "$target"/aars/$scope/*.aar; do
    d=$target/aars/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qqo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }  # 11: no META-INF to exclude
    done
    if [ -d "$d/res" ]; then
      # aapt2-era syntax that aapt v1 rejects:
      #  <id name="x"/>                              -> <item type="id" name="x"/>
      #  <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/> (no re-definition of framework attrs)
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && libs+=("$d")   # library code references its own R class
  done
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" \
  -J "$gen" --output-text-symbols "$target/aars" \
  -F "$target/resources.ap_"

# R class of each library: only the symbols in its own R.txt, with the final ids from the app's R.txt
# (what the Android Gradle plugin does; aapt --extra-packages would copy all ~2800 symbols into each)
for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$gen/${pkg//.//}"
  awk 'NR==FNR { want[$2" "$3]; next } ($2" "$3) in want' "$d/R.txt" "$target/aars/R.txt" |
  awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != t { if (t != "") print "  }"; t = $2; print "  public static final class " t " {" }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "    public static final int[] " $3 " = " v ";"; next }
    { print "    public static final int " $3 " = " $4 ";" }
    END { if (t != "") print "  }"; print "}" }' > "$gen/${pkg//.//}/R.java"
done

cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.app.unicaf
PROPS
