// Stand-in for ExpandableLayout's com.github.aakira.expandablelayout.ExpandableLayoutListener: told
// before a panel opens or closes.
package com.github.aakira.expandablelayout;

/**
 * Only two callbacks here; the library's listener also has opened, closed and animation callbacks.
 */
public interface ExpandableLayoutListener {
    void onPreOpen();

    void onPreClose();
}
