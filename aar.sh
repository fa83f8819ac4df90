# Run by the pom (generate-sources): unpacks each AAR that maven-dependency-plugin copied to
# target/aar (its classes.jar into target/classes, or target/test-classes for test-only ones, its
# res/ and manifest beside it), then has aapt make R for the app and every AAR and the resource apk
# that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res=() packages=()
for aar in aar/main/*/*.aar aar/test/*/*.aar; do
    name=$(basename "$aar" .aar) out=classes
    case $aar in aar/test/*) [ -e aar/main/*/"$name.aar" ] && continue; out=test-classes;; esac
    dir=aar/x/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$extra" -J generated-sources/r -F resources.ap_ \
    -I /usr/share/android-framework-res/framework-res.apk
