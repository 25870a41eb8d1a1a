package com.oplus.phoneclone.file.transfer

/**
 * One unit sent over the transfer connection; [data] is what it carries, e.g. a [TransferCommand].
 */
class TransferPacket(val data: Any?)
