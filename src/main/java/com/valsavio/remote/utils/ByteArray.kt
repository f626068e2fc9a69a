package com.valsavio.remote.utils

/**
 * Drops every zero byte, not only trailing ones: [0x41, 0, 0x42] becomes [0x41, 0x42].
 */
fun ByteArray.trimEnd() =
    filter { it != 0.toByte() }.toByteArray()

fun ByteArray.toAscii() =
    String(trimEnd(), Charsets.UTF_8)

/**
 * Returns a string representation of the [ByteArray] in hexadecimal format,
 * where each byte is represented by a two-digit uppercase hexadecimal number followed by " ".
 */
fun ByteArray.toHex() =
    StringBuilder(size).apply {
        for (byte in this@toHex) {
            append(String.format("%02X ", byte))
        }
    }.toString()
