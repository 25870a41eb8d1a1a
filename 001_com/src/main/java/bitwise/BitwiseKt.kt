/*
 * Bitwise and, or, xor and inversion for Byte and Short. Each function widens its operands to Int,
 * applies the Int operator and narrows the result back, so only the low 8 or 16 bits are kept. The
 * functions are inline-only, so every call is expanded where it is made, and the suppression lets
 * the file use the internal InlineOnly annotation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package bitwise

@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun andByte(a: Byte, b: Byte): Byte = (a.toInt() and b.toInt()).toByte()

@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun andShort(a: Short, b: Short): Short = (a.toInt() and b.toInt()).toShort()

/**
 * For example, 0x0F widens to 15, inverts to -16 as an Int, and toByte keeps the low byte, giving
 * -16 (0xF0).
 */
@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun invByte(value: Byte): Byte = value.toInt().inv().toByte()

@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun invShort(value: Short): Short = value.toInt().inv().toShort()

@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun orByte(a: Byte, b: Byte): Byte = (a.toInt() or b.toInt()).toByte()

@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun orShort(a: Short, b: Short): Short = (a.toInt() or b.toInt()).toShort()

@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun xorByte(a: Byte, b: Byte): Byte = (a.toInt() xor b.toInt()).toByte()

@kotlin.SinceKotlin("1.1")
@kotlin.internal.InlineOnly
public inline fun xorShort(a: Short, b: Short): Short = (a.toInt() xor b.toInt()).toShort()
