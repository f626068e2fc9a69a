// Stand-in for ExpandableLayout's com.github.aakira.expandablelayout.Utils.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public final class Utils {

    public static final int FAST_OUT_SLOW_IN_INTERPOLATOR = 8;

    private Utils() {
    }

    /**
     * Only this one type is known here; the library's Utils builds several other interpolator
     * types.
     */
    public static TimeInterpolator createInterpolator(int interpolatorType) {
        switch (interpolatorType) {
            case FAST_OUT_SLOW_IN_INTERPOLATOR:
                return new FastOutSlowInInterpolator();
            default:
                throw new IllegalArgumentException("Unknown interpolator type " + interpolatorType);
        }
    }
}
