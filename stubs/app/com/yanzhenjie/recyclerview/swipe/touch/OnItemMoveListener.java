// Stand-in for com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener (yanzhenjie SwipeRecyclerView 1.0.x).
package com.yanzhenjie.recyclerview.swipe.touch;

public interface OnItemMoveListener {

    /** A dragged row passes another; true when the list was changed to match. */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
