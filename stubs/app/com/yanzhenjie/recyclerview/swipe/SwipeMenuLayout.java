// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout (yanzhenjie SwipeRecyclerView 1.0.x): the row that
// SwipeMenuAdapter wraps around each content view. Its right menu lies under the content and shows when the content
// is moved left; the menu is built from the list's SwipeMenuCreator each time the row is swiped open.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public class SwipeMenuLayout extends FrameLayout implements Closeable {

    private static final long ANIMATION_MS = 200;

    private final View contentView;
    private final LinearLayout menuView;
    private final int viewType;
    private int menuWidth;
    private boolean open;

    SwipeMenuLayout(Context context, View contentView, int viewType) {
        super(context);
        this.contentView = contentView;
        this.viewType = viewType;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setVisibility(INVISIBLE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        ViewGroup.LayoutParams clp = contentView.getLayoutParams();
        RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (clp instanceof MarginLayoutParams) {
            MarginLayoutParams m = (MarginLayoutParams) clp;
            rowParams.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        addView(contentView, new LayoutParams(clp != null ? clp.width : LayoutParams.MATCH_PARENT,
                clp != null ? clp.height : LayoutParams.WRAP_CONTENT));
        setLayoutParams(rowParams);
    }

    /** Builds the right menu with the creator; false when there is none (no creator or no items). */
    boolean prepareRightMenu(SwipeMenuCreator creator, final SwipeMenuRecyclerView list) {
        if (open) {
            return menuWidth > 0;
        }
        menuView.removeAllViews();
        menuWidth = 0;
        if (creator == null) {
            return false;
        }
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        creator.onCreateMenu(left, right, viewType);
        List<SwipeMenuItem> items = right.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            View button = item.createView();
            final int menuPosition = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuItemClick(SwipeMenuLayout.this, menuPosition);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
            if (item.getWidth() > 0) {
                menuWidth += item.getWidth();
            } else {
                button.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                menuWidth += button.getMeasuredWidth();
            }
        }
        return menuWidth > 0;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    boolean isMenuOpen() {
        return open;
    }

    /** Whether x (in this row's coordinates) is on the open menu. */
    boolean isOnMenu(float x) {
        return open && x >= getWidth() - menuWidth;
    }

    float getOffset() {
        return contentView.getTranslationX();
    }

    /** Follows the finger: moves the content left by up to the menu's width. */
    void setOffset(float offset) {
        contentView.animate().cancel();
        float x = Math.max(-menuWidth, Math.min(0, offset));
        menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
        contentView.setTranslationX(x);
    }

    void smoothOpenRightMenu() {
        open = true;
        menuView.setVisibility(VISIBLE);
        contentView.animate().translationX(-menuWidth).setDuration(ANIMATION_MS);
    }

    @Override
    public void smoothCloseMenu() {
        open = false;
        contentView.animate().translationX(0).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    menuView.setVisibility(INVISIBLE);
                }
            }
        });
    }

    void closeMenuNow() {
        open = false;
        contentView.animate().cancel();
        contentView.setTranslationX(0);
        menuView.setVisibility(INVISIBLE);
    }
}
