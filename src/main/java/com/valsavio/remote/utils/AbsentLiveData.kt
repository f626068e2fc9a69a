/*
 * A LiveData that stays null, since setValue is protected and nothing in this class calls it
 * again.
 */
package com.valsavio.remote.utils

import androidx.lifecycle.LiveData

/**
 * A LiveData that holds null from the start, for an unknown or empty address. The value is set
 * in the constructor, so an observer sees null as soon as it becomes active.
 */
class AbsentLiveData<T> private constructor() : LiveData<T>() {

	init {
		value = null
	}

	companion object {
		fun <T> create(): LiveData<T> = AbsentLiveData()
	}
}
