// Stand-in for SlidingMenu's SlidingMenu: a full-window layer holding the menu ("behind") view,
// hidden until shown. It does not slide: toggle() shows or hides it at once; a tap on the strip
// beside the menu (the behind offset) closes it. Looks, shadow, fade, touch modes and the canvas transformer are taken and ignored.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private View menu;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

    /** Puts the menu view in this layer, replacing any earlier one. */
    public void setMenu(View view) {
        removeAllViews();
        menu = view;
        menu.setClickable(true); // taps on the menu's background stay in the menu
        addView(view);
        applyOffset();
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
        if (isMenuShowing()) {
            bringToFront();
        }
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void setBehindOffsetRes(int resId) {
        // A missing resource gives an offset of 0 here; the real SlidingMenu lets
        // Resources.NotFoundException through.
        try {
            behindOffset = getResources().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            behindOffset = 0;
        }
        applyOffset();
    }

    private void applyOffset() {
        if (menu != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menu.getLayoutParams();
            lp.rightMargin = behindOffset;
            menu.setLayoutParams(lp);
        }
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }
}
