/*
 * Maps a nullable battery percentage to Android resource IDs. One function picks a colour from
 * three bands, and the other picks an icon from finer bands. In both, null maps to the "unknown"
 * resource.
 */
package com.valsavio.remote.utils

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.valsavio.remote.R

object Battery {

    /**
     * Each upper bound is inclusive. 25 gives red, 26 to 50 gives orange, and anything above 50
     * gives green, including values over 100. Negative values give red.
     */
    @ColorRes
    fun getColourResForPercentage(percentage: Int?) =
        if (percentage == null) {
            R.color.battery_unknown
        } else if (percentage <= 25) {
            R.color.battery_red
        } else if (percentage <= 50) {
            R.color.battery_orange
        } else {
            R.color.battery_green
        }

    /**
     * Each threshold is an exclusive lower bound. 91 and above gives the full icon, 90 gives the
     * 90 icon, 51 gives the 60 icon, and 10 or below gives the alert icon, including negative
     * values.
     */
    @DrawableRes
    fun getIconResForPercentage(percentage: Int?) =
        if (percentage == null) {
            R.drawable.ic_battery_unknown_black_24dp
        } else if (percentage > 90) {
            R.drawable.ic_battery_full_black_24dp
        } else if (percentage > 80) {
            R.drawable.ic_battery_90_black_24dp
        } else if (percentage > 60) {
            R.drawable.ic_battery_80_black_24dp
        } else if (percentage > 50) {
            R.drawable.ic_battery_60_black_24dp
        } else if (percentage > 30) {
            R.drawable.ic_battery_50_black_24dp
        } else if (percentage > 20) {
            R.drawable.ic_battery_30_black_24dp
        } else if (percentage > 10) {
            R.drawable.ic_battery_20_black_24dp
        } else {
            R.drawable.ic_battery_alert_black_24dp
        }
}
