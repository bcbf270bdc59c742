// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter (yanzhenjie SwipeRecyclerView 1.0.x): wraps each
// row's content view (onCreateContentView) in a SwipeMenuLayout, which is the view given to onCompatCreateViewHolder.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        return onCompatCreateViewHolder(new SwipeMenuLayout(parent.getContext(), contentView, viewType), viewType);
    }

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public void onViewRecycled(VH holder) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).closeMenuNow();
        }
    }
}
