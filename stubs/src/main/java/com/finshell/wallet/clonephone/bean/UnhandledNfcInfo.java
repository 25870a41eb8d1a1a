// Stand-in for the wallet app's clone SDK (com.finshell.wallet.clonephone), which this system does not have: the UnhandledNfcInfo
// data the wallet reports.
package com.finshell.wallet.clonephone.bean;

public class UnhandledNfcInfo {
}
