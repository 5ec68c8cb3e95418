# run by maven-antrun (phase generate-resources): AARs -> target/res.apk + R classes + library classes in target/classes
set -e;cd target;rm -rf aar flat gen;mkdir aar flat gen
for a in dependency/*.aar;do unzip -qo $a -d aar/$(basename $a .aar);done
# aapt2 of Android 10 has no <macro>: inline material's macros (all are ?attr/ refs)
m=$(echo aar/material-*/res)
sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)<.*|s#@macro/\1\\([<"]\\)#\2\\1#g|p' $m/values/values.xml>m.sed
grep -rl @macro $m|xargs sed -i -e '/<macro /d' -f m.sed
# API-29 framework-res lacks API-31 resources: drop -v31 folders, rename core's android:lStar
rm -rf aar/*/res/*-v31
sed -i 's#"android:lStar"#"android_lStar" format="float"#' aar/core-*/res/values/values.xml
for d in aar/*;do [ -d $d/res ]&&aapt2 compile --dir $d/res -o flat/${d#aar/}.zip;done
aapt2 compile --dir ../src/main/res -o app.zip
P=$(for d in aar/*;do [ -s $d/R.txt ]&&sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml;done|sort -u|paste -sd:)
aapt2 link -o res.apk -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml --auto-add-overlay --java gen --extra-packages $P $(for f in flat/*;do echo -R $f;done) -R app.zip
javac -nowarn -d classes $(find gen -name R.java)
for j in $(find aar -name classes.jar -o -path '*/libs/*.jar');do unzip -qo $j -d classes;done
