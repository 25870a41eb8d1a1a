package com.oplus.phoneclone.file.transfer

import com.oplus.phoneclone.processor.PluginProcess

/**
 * The file transfer of a plugin process: its connection to the other phone.
 */
object FileTransferHelper {
    /** The client that carries the process's files: the process's own connection. */
    @JvmStatic
    fun getTransferClient(process: PluginProcess): PluginProcess = process
}
