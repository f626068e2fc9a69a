/*
 * Shows the main screen by inflating activity_main and does nothing else.
 */
package com.valsavio.remote.ui.activities

import android.os.Bundle
import com.valsavio.remote.R

class MainActivity : AbstractActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
