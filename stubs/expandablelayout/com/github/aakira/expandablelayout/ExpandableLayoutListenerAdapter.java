// Stand-in for ExpandableLayout's com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter:
// a listener that ignores what it is not overridden for.
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }
}
