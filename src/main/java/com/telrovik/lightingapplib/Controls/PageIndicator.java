/*
 * A page indicator that is also the pager's page change listener. It binds to a ViewPager,
 * optionally at a starting position, can move the current item, accepts a further page change
 * listener, and refreshes when the pager's data changes.
 */
package com.telrovik.lightingapplib.Controls;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void notifyDataSetChanged();
}
