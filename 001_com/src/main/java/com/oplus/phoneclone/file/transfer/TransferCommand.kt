package com.oplus.phoneclone.file.transfer

/**
 * A command sent between the phones inside a [TransferPacket]; [type] tells which.
 */
class TransferCommand(val type: Int)
