package com.valsavio.remote.utils

import kotlin.math.abs

/**
 * Returns the value in this collection that is closest to [value]
 */
fun Collection<Int>.closestTo(value: Int) =
    this.toIntArray().run {
        // Sorting plus strict < makes ties pick the smaller value: {6, 4} near 5 gives 4.
        sort()
        var minIndex = 0
        // Throws on an empty collection.
        var minDiff = abs(this[0] - value)
        for (i in 1 until size) {
            val diff = abs(this[i] - value)
            if (diff < minDiff) {
                minIndex = i
                minDiff = diff
            }
        }
        this[minIndex]
    }
