// Stand-in for the vendor framework's com.oplus.util.WalletCardInfo: one card of the wallet app,
// which the app only keeps and hands on as it is.
package com.oplus.util;

public class WalletCardInfo {
}
