#!/usr/bin/env bash
# The Android steps of the Maven build, run by exec-maven-plugin from the project's root:
#   aidl        src/main/aidl/**/*.aidl -> Java under target/generated-sources/aidl
#   resources   stable ids from the committed R.java, aapt2 compile + link -> target/resources.ap_
#   native      each folder src/main/jni/<lib>/ with C files -> target/native/lib<lib>.so
#   test-setup  androidx.test monitor classes, test_config.properties, the stand-in's TLS stores
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk

case "$1" in
aidl)
	out=$target/generated-sources/aidl
	mkdir -p "$out"
	[ -d src/main/aidl ] || exit 0
	find src/main/aidl -name '*.aidl' | while read -r f; do
		# parcelable declarations generate nothing; interfaces generate Java
		grep -q '^\s*parcelable' "$f" && continue
		aidl -Isrc/main/aidl -o"$out" "$f"
	done
	;;
resources)
	mkdir -p "$target"
	# every "public static final int NAME=0x...;" of R.java but styleable -> "package:type/NAME = 0x..."
	awk '/public static final class / { type = $5 }
		type != "styleable" && match($0, /int [A-Za-z0-9_]+=0x[0-9a-fA-F]+;/) {
			s = substr($0, RSTART + 4, RLENGTH - 5); split(s, kv, "=")
			print "com.galsato.sweetheart:" type "/" kv[1] " = " kv[2] }' \
		src/main/java/com/galsato/sweetheart/R.java > "$target/stable-ids.txt"
	rm -f "$target/res.zip"
	aapt2 compile --dir src/main/res -o "$target/res.zip"
	aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml \
		--stable-ids "$target/stable-ids.txt" -o "$target/resources.ap_" "$target/res.zip"
	;;
native)
	out=$target/native
	mkdir -p "$out"
	[ -d src/main/jni ] || exit 0
	jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
	for dir in src/main/jni/*/; do
		lib=$(basename "$dir")
		ls "$dir"*.c > /dev/null 2>&1 || continue
		gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
			-o "$out/lib$lib.so" "$dir"*.c -lpthread -lm
	done
	;;
test-setup)
	if [ -f "$target/aar/monitor.aar" ] && [ ! -f "$target/aar/monitor-classes.jar" ]; then
		unzip -p "$target/aar/monitor.aar" classes.jar > "$target/aar/monitor-classes.jar"
	fi
	mkdir -p "$target/test-classes/com/android/tools"
	cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.galsato.sweetheart
PROPS
	tls=$target/stub-tls
	if [ ! -f "$tls/truststore.jks" ]; then
		mkdir -p "$tls"
		keytool -genkeypair -alias couples -keyalg RSA -keysize 2048 -validity 3650 \
			-dname CN=couples.example -ext SAN=dns:couples.example,dns:api.couple-app.example,dns:www.couple-app.example,dns:www.app.example,dns:www.memday-server.example \
			-keystore "$tls/server.jks" -storepass changeit -keypass changeit -noprompt
		keytool -exportcert -alias couples -keystore "$tls/server.jks" -storepass changeit -file "$tls/couples.cer"
		keytool -importcert -alias couples -file "$tls/couples.cer" \
			-keystore "$tls/truststore.jks" -storepass changeit -noprompt
	fi
	;;
*)
	echo "usage: $0 aidl|resources|native|test-setup" >&2; exit 2 ;;
esac
