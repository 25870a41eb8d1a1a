// Stand-in for the wallet app's clone SDK (com.finshell.wallet.clonephone), which this system does not have: a wallet
// feature the app can ask about.
package com.finshell.wallet.clonephone.util;

public class WltFeature {
}
