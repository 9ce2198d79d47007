#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR into
# target/aar/main/ (compile scope) and target/aar/test/ (test scope only).
#  - one aapt run over the app's res/ plus every main AAR's res/ (app first = highest priority)
#    -> target/generated-sources/r/**/R.java for the app package and each library package
#    -> target/resources.ap_ (resources.arsc + compiled manifest + res/), read by Robolectric
#  - each main AAR's classes.jar (and libs/*.jar) unpacked into target/classes,
#    each test AAR's into target/test-classes, so javac and surefire see them.
set -euo pipefail
BASE=$1; T=$2; FRAMEWORK=$3
MANIFEST=$BASE/src/main/AndroidManifest.xml
# packages besides the manifest's that the app's own code takes R from
APP_EXTRA_PACKAGES=com.pribevel.wechatrestore.ui

command -v aapt >/dev/null || { echo "build-res.sh: aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "build-res.sh: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack_classes() { # $1 = aar dir, $2 = destination
  mkdir -p "$2"
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

# unzip each AAR into a folder beside it (jar xf: part of every JDK, on any CPU)
for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; mkdir -p "${a%.aar}"
  (cd "${a%.aar}" && jar xf "$a")
done

res_args=(-S "$BASE/src/main/res")
pkgs=$APP_EXTRA_PACKAGES
for a in $(ls "$T"/aar/main/*.aar 2>/dev/null | sort); do
  d=${a%.aar}
  unpack_classes "$d" "$T/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # R for every library package, even one without res/ of its own: its code may
  # reach its dependencies' resources through its own R, as Gradle allows
  case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="$pkgs:$pkg" ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
done
for a in $(ls "$T"/aar/test/*.aar 2>/dev/null | sort); do
  unpack_classes "${a%.aar}" "$T/test-classes"
done

# assets: every main AAR's (e.g. robototextview's fonts), then the app's over them, as Gradle merges them
rm -rf "$T/assets"; mkdir -p "$T/assets"
for a in $(ls "$T"/aar/main/*.aar 2>/dev/null | sort); do
  [ -d "${a%.aar}/assets" ] && cp -r "${a%.aar}/assets/." "$T/assets/"
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/assets/"
assets_args=(-A "$T/assets")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$pkgs" \
  -F "$T/resources.ap_"
echo "build-res.sh: R for $(cd "$T/generated-sources/r" && find . -name R.java | wc -l) packages, $(ls -l "$T/resources.ap_" | awk '{print $5}') bytes of resources"
