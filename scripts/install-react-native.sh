#!/bin/sh
# Installs the classes of React Native's npm AAR into ~/.m2.
set -e
V=0.70.15
[ -f ~/.m2/repository/com/facebook/react/react-native/$V/react-native-$V.jar ] && exit 0
cd "$(mktemp -d)"
npm pack --silent react-native@$V
AAR=package/android/com/facebook/react/react-native/$V/react-native-$V-release.aar
tar xzf react-native-$V.tgz $AAR && jar xf $AAR classes.jar
mvn -q install:install-file -Dfile=classes.jar -DgroupId=com.facebook.react -DartifactId=react-native -Dversion=$V -Dpackaging=jar
