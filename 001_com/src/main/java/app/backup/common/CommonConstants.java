/*
 * Shared app and product names plus default success and error codes.
 */
package app.backup.common;

public interface CommonConstants {
    String appName = "BackupRestore";
    String productName = "PhoneClone";
    int defaultStatusOk = 0;
    int defaultErrorCode = 999;
}
