#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by exec-maven-plugin in generate-sources:
#   prepare-android.sh <project basedir> <project build dir>
# Needs: aapt (aapt2) + android-framework-res (Debian), a JDK, the .aar files that
# dependency:copy-dependencies put under target/aar-files/<scope>/, and target/tools/*.jar.
set -euo pipefail
BASE=$1
OUT=$2
APP_PACKAGE=com.aw.amirsiddique.recyclerview
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # <archive> <dest dir>
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 1. Unpack every AAR; merge its classes.jar (and libs/*.jar) into target/classes, or into
#    target/test-classes for test-scoped AARs.
rm -rf "$OUT/aar"
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/test-classes"
main_aars=()
for scope_dir in "$OUT"/aar-files/*/; do
  scope=$(basename "$scope_dir")
  if [ "$scope" = test ]; then dest=$OUT/test-classes; else dest=$OUT/classes; fi
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    dir=$OUT/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    extract "$aar" "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$dest"
    done
    [ "$scope" = test ] || main_aars+=("$dir")
  done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

# 2. aapt2: R.java for the app package and for every AAR package that has resources, plus the
#    resource package (resources.ap_) that Robolectric loads. The given androidx.cardview.R keeps
#    its ids: they are pinned with --stable-ids, and no second androidx.cardview.R is written.
rm -rf "$OUT/generated-sources/r" "$OUT/res-compiled"
mkdir -p "$OUT/generated-sources/r" "$OUT/res-compiled"
aapt2 compile --dir "$BASE/src/main/res" -o "$OUT/res-compiled/app.zip"
link_args=(-R "$OUT/res-compiled/app.zip")
pkgs=()
i=0
for dir in "${main_aars[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    i=$((i+1)); aapt2 compile --dir "$dir/res" -o "$OUT/res-compiled/$i.zip"
    link_args=(-R "$OUT/res-compiled/$i.zip" "${link_args[@]}")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
  fi
done
# ids.txt from the given R.java: "int name = decimal;" under "class type" -> "pkg:type/name = 0x..."
awk -v pkg="$APP_PACKAGE" '
  /static final class/ { type = $5 }
  /static final int [A-Za-z_]+ = [0-9]+;/ && type != "styleable" {
    name = $5; id = $7; sub(/;/, "", id)
    if (type == "style") gsub(/_/, ".", name)
    printf "%s:%s/%s = 0x%08x\n", pkg, type, name, id
  }' "$BASE/src/main/java/androidx/cardview/R.java" > "$OUT/stable-ids.txt"
cmd=(aapt2 link --auto-add-overlay -I "$FRAMEWORK_RES" --manifest "$BASE/src/main/AndroidManifest.xml"
     "${link_args[@]}" --java "$OUT/generated-sources/r"
     --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --stable-ids "$OUT/stable-ids.txt"
     -o "$OUT/resources.ap_")
echo "${cmd[*]}" > "$OUT/aapt-command.txt"
"${cmd[@]}"

# 3. kotlin-android-extensions is built for kotlin-compiler-embeddable (com.intellij relocated);
#    kotlin-maven-plugin runs the unshaded kotlin-compiler: undo the relocation.
java -cp "$OUT/tools/asm.jar:$OUT/tools/asm-commons.jar" "$BASE/scripts/RelocateKae.java" \
  "$OUT/tools/kotlin-android-extensions.jar" "$OUT/tools/kotlin-android-extensions-unshaded.jar"
