// Stand-in for the vendor OS SDK's PackageParserNative (com.oplus.compat): reading an apk's manifest,
// handed on to android.content.pm.PackageParser.
package com.oplus.compat.content.pm;

import android.content.pm.PackageParser;

import java.io.File;

public class PackageParserNative {
    private PackageParserNative() {
    }

    public static PackageParser.Package parsePackage(File apkFile, int flags, boolean useCaches)
            throws PackageParser.PackageParserException {
        return new PackageParser().parsePackage(apkFile, flags, useCaches);
    }
}
