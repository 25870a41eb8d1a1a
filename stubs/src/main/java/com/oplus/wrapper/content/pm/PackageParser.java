// Stand-in for the vendor OS SDK's com.oplus.wrapper.content.pm.PackageParser: reads an apk's manifest
// through android.content.pm.PackageParser.
package com.oplus.wrapper.content.pm;

import android.content.pm.ApplicationInfo;

import java.io.File;

public class PackageParser {
    public PackageParser() {
    }

    public Package parsePackage(File apkFile, int flags, boolean useCaches)
            throws android.content.pm.PackageParser.PackageParserException {
        return new Package(new android.content.pm.PackageParser().parsePackage(apkFile, flags, useCaches));
    }

    /** The parsed manifest's name, version and application. */
    public static class Package {
        private final android.content.pm.PackageParser.Package mPackage;

        Package(android.content.pm.PackageParser.Package pkg) {
            mPackage = pkg;
        }

        public String getPackageName() {
            return mPackage.packageName;
        }

        public int getVersionCode() {
            return mPackage.mVersionCode;
        }

        public String getVersionName() {
            return mPackage.mVersionName;
        }

        public ApplicationInfo getApplicationInfo() {
            return mPackage.applicationInfo;
        }
    }
}
