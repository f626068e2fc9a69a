// Stand-in for ExpandableLayout's com.github.aakira.expandablelayout.ExpandableLinearLayout: a
// panel that is shown when open and gone when closed. It opens and closes at once, without
// animation.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private ExpandableLayoutListener listener;
    private boolean expanded;
    private boolean inRecyclerView;
    /**
     * Stored but never read here; the library animates the panel with the interpolator.
     */
    private TimeInterpolator interpolator;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    /** Starts closed. */
    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs are ignored here for the start state, which the library reads from them.
        setVisibility(GONE);
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Opens a closed panel and closes an open one, telling the listener first. */
    public void toggle() {
        if (listener != null) {
            if (expanded) {
                listener.onPreClose();
            } else {
                listener.onPreOpen();
            }
        }
        setExpanded(!expanded);
    }

    /** Opens or closes the panel without telling the listener. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
