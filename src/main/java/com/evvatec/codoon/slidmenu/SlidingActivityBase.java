/*
 * Declares what an activity hosting a SlidingMenu offers: setting the behind view from a layout id
 * or a view, showing the menu, secondary menu or content, toggling, and an action-bar sliding
 * flag.
 */
package com.evvatec.codoon.slidmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滑动菜单基类
 */
public interface SlidingActivityBase {
    public void setBehindContentView(int id);
    public void setBehindContentView(View id);
    public void setBehindContentView(View v, ViewGroup.LayoutParams params);
    public SlidingMenu getSlidingMenu();
    public void toggle();
    public void showContent();
    public void showMenu();
    public void showSecondaryMenu();
    public void setSlidingActionBarEnabled(boolean b);
}
