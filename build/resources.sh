#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/classes,
# and links the app's resources with theirs by Debian's aapt into target/resources.ap_ (what
# Robolectric reads). The app keeps its own R.java, so aapt's copy of the app's R is dropped.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/generated-sources/r
# dotsindicator's POM imports a BOM that the registry lacks: the AAR alone is fetched, by the
# dependency plugin 2.8, which doesn't read its POM, and what it needs (kotlin-stdlib,
# dynamicanimation) is declared in pom.xml.
dots=com/tbuonomo/dotsindicator/5.1.0/dotsindicator-5.1.0.aar
[ -f "$1/$dots" ] || mvn -q -B -Dmaven.repo.local="$1" org.apache.maven.plugins:maven-dependency-plugin:2.8:get -Dartifact=com.tbuonomo:dotsindicator:5.1.0:aar -Dtransitive=false
cp "$1/$dots" $t/aar-files/com.tbuonomo.dotsindicator.aar
res=() pkgs=()
for aar in $t/aar-files/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects some XML that aapt2 accepts
    find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
       s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
    res+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
rm -rf $t/generated-sources/r/app
