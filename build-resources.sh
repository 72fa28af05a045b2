#!/bin/sh
# Links the app's and the libraries' resources with Debian's aapt, writes R and the
# configuration that Robolectric reads. Maven runs it in generate-sources (see pom.xml).
set -e
T=target
APP=com.torrarix.linkmanager
rm -rf $T/unpacked $T/r
mkdir -p $T/unpacked $T/r $T/classes $T/test-classes/com/android/tools
RES="" PACKAGES=""
for aar in $T/aar/*.aar; do
    d=$T/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    PACKAGES="$PACKAGES $(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    if [ -d "$d/res" ]; then
        # What aapt v1 rejects in these libraries' resources.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$d/res" -name '*.xml' ! -path '*values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        RES="$RES -S $d/res"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/res.apk

# The app's R holds every resource; each library's R takes its fields by extending it.
APP_R=$T/r/$(echo $APP | tr . /)/R.java
sed -i 's/public static final class/public static class/' "$APP_R"
TYPES=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$APP_R")
for p in $(echo $PACKAGES | tr ' ' '\n' | sort -u | grep -vx $APP); do
    dir=$T/r/$(echo "$p" | tr . /)
    mkdir -p "$dir"
    { echo "package $p; public final class R {"
      for t in $TYPES; do echo "public static final class $t extends $APP.R.$t {}"; done
      echo "}"; } > "$dir/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/res.apk
android_custom_package=$APP
EOF
