package com.oplus.phoneclone.file.transfer

/**
 * One file of a transfer: the module it belongs to ([source], e.g. 8 for an exchanged APK) and
 * where it is stored on the receiving phone ([targetPath]).
 */
class FileInfo(val source: Int, val targetPath: String?)
