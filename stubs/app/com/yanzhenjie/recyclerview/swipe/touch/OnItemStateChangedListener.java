// Stand-in for com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener (yanzhenjie SwipeRecyclerView 1.0.x).
package com.yanzhenjie.recyclerview.swipe.touch;

import android.support.v7.widget.RecyclerView;

public interface OnItemStateChangedListener {

    /** actionState is one of ItemTouchHelper's ACTION_STATE_* values. */
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
