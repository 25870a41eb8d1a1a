// Stand-in for the wallet app's clone SDK (com.finshell.wallet.clonephone), which this system does not have: the NFC
// cards that can be moved to another phone.
package com.finshell.wallet.clonephone.bean;

public class ShiftableNfcInfo {
    private final int mItemCount;

    public ShiftableNfcInfo(int itemCount) {
        mItemCount = itemCount;
    }

    public int getItemCount() {
        return mItemCount;
    }
}
