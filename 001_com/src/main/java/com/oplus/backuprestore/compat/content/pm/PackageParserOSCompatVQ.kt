package com.oplus.backuprestore.compat.content.pm

/**
 * Android10
 */
class PackageParserOSCompatVQ(apkFilePath: String) : PackageParserOSCompatVL(apkFilePath)
