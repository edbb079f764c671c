// Stand-in for SlidingMenu's SlidingFragmentActivity: a support-v4 FragmentActivity whose menu
// layout, inflated with the activity's own inflater (so android:onClick reaches the activity),
// lies in the window's content frame over the content, hidden until toggle() shows it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResId) {
        SlidingMenu menu = getSlidingMenu();
        menu.setMenu(getLayoutInflater().inflate(layoutResId, menu, false));
        attachMenu();
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    /**
     * Ignored; SlidingMenu uses it to make the action bar slide too.
     */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    // setContentView empties the content frame, so the menu layer is put back on top afterwards.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        attachMenu();
    }

    private void attachMenu() {
        // With no menu set this only skips attaching; the real activity throws
        // IllegalStateException when setBehindContentView was never called.
        if (slidingMenu == null || slidingMenu.getMenu() == null) {
            return;
        }
        ViewGroup frame = (ViewGroup) findViewById(android.R.id.content);
        if (slidingMenu.getParent() != frame) {
            if (slidingMenu.getParent() != null) {
                ((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
            }
            frame.addView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
