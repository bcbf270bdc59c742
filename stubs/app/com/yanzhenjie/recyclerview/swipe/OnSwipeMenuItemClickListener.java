// Stand-in for com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener (yanzhenjie SwipeRecyclerView 1.0.x).
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {

    /** direction is SwipeMenuRecyclerView.RIGHT_DIRECTION for a right-side menu. */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
