package com.valsavio.remote.programs

import android.content.Context
import com.valsavio.remote.App
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.utils.closestTo
import java.io.InputStream
import java.nio.charset.Charset
import org.json.JSONObject
import timber.log.Timber

/**
 * Lookup of burn times in minutes to lumens.
 */
object Lumens {
    const val REFLEX_MINIMUM_RUNTIME = 180

    fun minBurnTimeForProduct(product: Device.Product, reflex: Boolean): Int {
        // Zero when the asset cannot be loaded or holds no entries.
        val map: HashMap<Int, Int> = lumensMapForProduct(product, reflex) ?: return 0
        return map.keys.min() ?: 0
    }

    fun maxBurnTimeForProduct(product: Device.Product, reflex: Boolean): Int {
        val map = lumensMapForProduct(product, reflex) ?: return 0
        return map.keys.max() ?: 0
    }


    /**
     * Return the # of lumens (qualified gross average lumen measurement) at the provided minutes of burn time for a product.
     */
    fun burnTimeLumensForProduct(product: Device.Product, reflex: Boolean, burnTimeMinutes: Int): Int? {
        // zero burn time means zero lumens
        if (burnTimeMinutes == 0) {
            // Returned before any asset is loaded, so this holds even for products without a file.
            return 0
        }
        val map: HashMap<Int, Int> = lumensMapForProduct(product, reflex) ?: return null

        // find the closest known burn time in the list
        val closest = map.keys.closestTo(burnTimeMinutes)

        return map[closest]
    }

    // holds the products we've looked up so we only have to load the assets once per product
    private val productLumensMapCache = hashMapOf<String, HashMap<Int, Int>>()

    private fun lumensMapForProduct(product: Device.Product, reflex: Boolean): HashMap<Int, Int>? {
        val filename = product.fileName(reflex)

        // check if we've already loaded this in this session, if so return it
        // without loading the file from disk
        if (productLumensMapCache.containsKey(filename)) {
            return productLumensMapCache[filename]
        }

        // Failed loads are not cached, so a missing file is retried on every call.
        val jsonObject = loadJsonFromAssets(filename) ?: return null

        // convert keys to integers
        val map: HashMap<Int, Int> = hashMapOf()

        val burnMinutesToLumens = jsonObject.keys()
        while (burnMinutesToLumens.hasNext()) {
            val burnMinutesStr = burnMinutesToLumens.next()
            val lumens = jsonObject.getInt(burnMinutesStr)
            // A non-numeric key or a non-integer value throws here; only the file read below is
            // guarded.
            val burnMinutes = burnMinutesStr.toInt()
            map[burnMinutes] = lumens
        }
        Timber.i("lumensMapForProduct(): Retrieved map for $product")

        // set cache hit for product/reflex combo
        productLumensMapCache[filename] = map

        return map
    }

    // reads a JSON file from the app assets, null if it can't be loaded
    private fun loadJsonFromAssets(fileName: String): JSONObject? {
        // Requires App.instance to be set before the first lookup.
        val context: Context = App.instance

        return try {
            val inputStream: InputStream = context.assets.open(fileName)

            val size = inputStream.available()

            val buffer = ByteArray(size)

            inputStream.read(buffer)
            inputStream.close()

            val json = String(buffer, Charset.forName("UTF-8"))
            JSONObject(json)
        } catch (ex: Exception) {
            Timber.e(ex, "loadJsonFromAssets(): Couldn't load JSON file")
            null
        }
    }
}
