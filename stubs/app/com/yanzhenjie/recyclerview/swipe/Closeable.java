// Stand-in for com.yanzhenjie.recyclerview.swipe.Closeable (yanzhenjie SwipeRecyclerView 1.0.x): a row whose menu is open.
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
