/*
 * Walks the advertisement bytes once, front to back, and keeps only the service UUID lists. Each
 * entry of 2, 4 or 16 bytes becomes a full 128-bit UUID. parseFromBytes does the walk, addUuids
 * cuts one list into entries, and toUuid with littleEndian builds each UUID. Nothing is kept
 * between calls.
 */
package com.valsavio.remote.bluetooth.compat

import android.os.ParcelUuid
import java.util.UUID

/**
 * The service UUIDs of a raw advertisement, for scans below API 21 where no ScanRecord is given.
 */
class ScanRecordCompat private constructor(val serviceUuids: List<ParcelUuid>) {

    companion object {
        // AD types holding incomplete and complete lists of 16-, 32- and 128-bit service UUIDs
        private const val TYPE_16_BIT_UUIDS_INCOMPLETE = 0x02
        private const val TYPE_16_BIT_UUIDS_COMPLETE = 0x03
        private const val TYPE_32_BIT_UUIDS_INCOMPLETE = 0x04
        private const val TYPE_32_BIT_UUIDS_COMPLETE = 0x05
        private const val TYPE_128_BIT_UUIDS_INCOMPLETE = 0x06
        private const val TYPE_128_BIT_UUIDS_COMPLETE = 0x07

        private val BASE_UUID: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

        /**
         * The record is a run of AD structures: a length byte, then that many bytes made of a type
         * byte and its data. A zero length ends the record (the rest is padding), and so does a
         * structure that runs past the end of the bytes.
         */
        fun parseFromBytes(scanRecord: ByteArray): ScanRecordCompat {
            val serviceUuids = ArrayList<ParcelUuid>()
            var index = 0

            while (index < scanRecord.size) {
                val length = scanRecord[index].toInt() and 0xFF
                // The structure's last byte sits at index + length, so that position must be below
                // the size. With 10 bytes, index 5 and length 5, it would be byte 10, so parsing
                // stops.
                if (length == 0 || index + length >= scanRecord.size) {
                    break
                }

                val type = scanRecord[index + 1].toInt() and 0xFF
                val dataStart = index + 2
                // The length byte counts the type byte, so the data is one byte shorter than the
                // length.
                val dataLength = length - 1

                when (type) {
                    TYPE_16_BIT_UUIDS_INCOMPLETE, TYPE_16_BIT_UUIDS_COMPLETE ->
                        addUuids(serviceUuids, scanRecord, dataStart, dataLength, 2)
                    TYPE_32_BIT_UUIDS_INCOMPLETE, TYPE_32_BIT_UUIDS_COMPLETE ->
                        addUuids(serviceUuids, scanRecord, dataStart, dataLength, 4)
                    TYPE_128_BIT_UUIDS_INCOMPLETE, TYPE_128_BIT_UUIDS_COMPLETE ->
                        addUuids(serviceUuids, scanRecord, dataStart, dataLength, 16)
                }

                // Moves past one length byte plus the length it gives: from index 0 with length 3,
                // the next structure starts at 4.
                index += length + 1
            }

            return ScanRecordCompat(serviceUuids)
        }

        private fun addUuids(serviceUuids: MutableList<ParcelUuid>, bytes: ByteArray, start: Int, length: Int, uuidSize: Int) {
            var offset = start
            // Bytes left over that can't fill a whole UUID are skipped. For example, 5 data bytes
            // of 2-byte UUIDs give two UUIDs, and the last byte is dropped.
            while (offset + uuidSize <= start + length) {
                serviceUuids.add(ParcelUuid(toUuid(bytes, offset, uuidSize)))
                offset += uuidSize
            }
        }

        /**
         * UUIDs are sent little-endian. A 16- or 32-bit UUID goes into bits 96 to 127 of the base
         * UUID; a 128-bit one is the low 8 bytes followed by the high 8 bytes.
         */
        private fun toUuid(bytes: ByteArray, start: Int, uuidSize: Int): UUID {
            if (uuidSize == 16) {
                return UUID(littleEndian(bytes, start + 8, 8), littleEndian(bytes, start, 8))
            }
            // Example: data bytes 34 12 read as 0x1234. Shifted, this is 0x0000123400000000, and
            // ORed with the base's high half it gives 00001234-0000-1000-8000-00805F9B34FB.
            return UUID(BASE_UUID.mostSignificantBits or (littleEndian(bytes, start, uuidSize) shl 32),
                BASE_UUID.leastSignificantBits)
        }

        private fun littleEndian(bytes: ByteArray, start: Int, count: Int): Long {
            var value = 0L
            for (i in count - 1 downTo 0) {
                // Reading from the last byte down puts that byte in the highest place, so 34 12
                // gives 0x1234. With 8 bytes, a top byte of 0x80 or more makes the Long negative,
                // which UUID takes as raw bits.
                value = (value shl 8) or (bytes[start + i].toLong() and 0xFF)
            }
            return value
        }
    }
}
