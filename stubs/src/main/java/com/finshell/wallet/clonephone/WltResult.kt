// Stand-in for the wallet app's clone SDK (com.finshell.wallet.clonephone), which this system does not have: the result
// of a wallet call.
package com.finshell.wallet.clonephone

class WltResult<out T>(private val data: T?) {
    fun getData(): T? = data
}
