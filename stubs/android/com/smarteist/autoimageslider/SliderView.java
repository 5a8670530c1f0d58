// Stand-in for autoimageslider (com.smarteist.autoimageslider), written for this project:
// shows one page of its adapter at a time and, while auto-cycle is on, moves to the next every
// two seconds, wrapping round. The cycle runs only while the view is attached to a window.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    private static final long CYCLE_MILLIS = 2000;

    private SliderViewAdapter<?> adapter;
    private SliderAnimations animation;
    private int position;
    private boolean autoCycle;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) showPage(position + 1, true);
            postDelayed(this, CYCLE_MILLIS);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.observer = () -> showPage(position, false);
        showPage(0, false);
    }

    public void startAutoCycle() {
        autoCycle = true;
        removeCallbacks(cycle);
        postDelayed(cycle, CYCLE_MILLIS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            removeCallbacks(cycle);
            postDelayed(cycle, CYCLE_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        this.animation = animation;
    }

    private void showPage(int index, boolean animate) {
        removeAllViews();
        int count = adapter.getCount();
        if (count == 0) return;
        position = index % count;
        View page = adapter.createPage(this, position);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (animate && animation == SliderAnimations.FADETRANSFORMATION) {
            page.setAlpha(0f);
            page.animate().alpha(1f).setDuration(400);
        }
    }
}
