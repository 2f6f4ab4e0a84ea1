#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, right after dependency:copy-dependencies has
# copied every AAR of the dependency tree (test scope too, e.g. androidx.test:monitor) to
# target/aar-files/. Needs bash, unzip, sed and Debian's aapt + android-framework-res.
#  1. unzips each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes, which Maven puts on both the compile and the test class path;
#  2. patches the three things in the AARs' res that aapt v1 / the API-29 framework-res can't read;
#  3. runs aapt v1 once: R.java (final ids: the app switches on R.id) for the app and for every AAR package, and the
#     binary resource package target/aapt/resources.ap_ that Robolectric loads
#     (named in src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}   # the build directory (the pom passes it)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "android-res.sh: needs /usr/bin/aapt and $FW (apt-get install aapt android-framework-res)" >&2; exit 1; }
trap 'rm -rf "$T/aar-files"' EXIT   # copied afresh by each build, so no stale AAR versions linger
rm -rf "$T/aar" "$T/generated-sources/aapt" "$T/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/aapt" "$T/aapt"

res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # AGP 8 writes <id name="x"/>; aapt v1 only knows <item type="id" name="x"/>.
    # android:lStar is API 31 and framework-res.apk is API 29: declare an app attr instead, so that
    # R.styleable.ColorStateListItem_android_lStar (read by androidx.core) still exists.
    # constraintlayout gives framework attrs a format (android:translationX...): aapt v1 takes that
    # as a second definition, so the format goes.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # A package whose R is hand-written in src/main/java gets no generated R (else: duplicate class).
  if [ -n "$pkg" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ]; then pkgs+=("$pkg"); fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FW" \
  -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
echo "android-res.sh: $(ls "$T"/aar-files/*.aar | wc -l) AARs, R for app + ${#pkgs[@]} packages, $(stat -c %s "$T/aapt/resources.ap_") bytes in $T/aapt/resources.ap_"
