// Stand-in for the wallet app's clone SDK (com.finshell.wallet.clonephone), which this system does not have: a listener
// for the progress of moving wallet cards.
package com.finshell.wallet.clonephone;

public interface ShiftingListener {
}
