package com.evvatec.codoon.slidmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 滑动菜单：菜单在内容后面，内容滑开时露出菜单
 */
public class SlidingMenu extends FrameLayout {

    private final FrameLayout mBehind;
    private View mContent;
    /** 0 while the content covers the menu, 1 with the menu uncovered at the left, -1 at the right. */
    private int mSide = 0;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu);
    }

    public boolean isMenuShowing() {
        return mSide != 0;
    }

    public void showMenu() {
        slide(1);
    }

    public void showSecondaryMenu() {
        slide(-1);
    }

    public void showContent() {
        slide(0);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        slide(mSide);
    }

    /**
     * The content moves four fifths of the width aside, so its edge stays in view.
     */
    private void slide(int side) {
        mSide = side;
        if (mContent != null) {
            mContent.setTranslationX(side * getWidth() * 4 / 5f);
        }
    }
}
