/*
 * getView lets the wrapped adapter build the row. For a position past any animated before, it then
 * runs animateView, which plays all collected animators as one set and records that set per row
 * view. A recycled row's running set is ended before the view is reused, so a view never carries
 * two sets. mLastAnimatedPosition only grows, so rows shown again when scrolling back appear
 * without animation.
 */
package com.common.listviewanimations.swinginadapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.listviewanimations.BaseAdapterDecorator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Animates each list position the first time its row is shown: the subclass's animators
 * together with a fade from alpha 0 to 1. Rows shown at the same time start one delay apart.
 * When an AnimationAdapter wraps another, only the outer one animates, and it plays the inner
 * one's animators as well.
 */
public abstract class AnimationAdapter extends BaseAdapterDecorator {

    /**
     * Maps each row view to its running set. An entry leaves when its set ends or when the view is
     * recycled.
     */
    private final Map<View, Animator> mRunningAnimators = new HashMap<View, Animator>();
    /**
     * The highest position animated so far. It starts at -1 so that position 0 animates the first
     * time it is shown.
     */
    private int mLastAnimatedPosition = -1;
    /**
     * The wall-clock time the latest set is scheduled to start. It starts at 0, so the first row
     * starts at once.
     */
    private long mLastAnimationStartMillis;
    /**
     * Set by the constructor of an outer adapter. The inner adapter then neither animates nor
     * tracks views.
     */
    private boolean mHasParentAnimationAdapter;

    public AnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
        // Marking the wrapped adapter here means the outermost adapter, the one created last, is
        // the one that animates.
        if (baseAdapter instanceof AnimationAdapter) {
            ((AnimationAdapter) baseAdapter).mHasParentAnimationAdapter = true;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (!mHasParentAnimationAdapter && convertView != null) {
            // A recycled row jumps to the end of its unfinished animation before it shows another
            // position.
            Animator running = mRunningAnimators.remove(convertView);
            if (running != null) {
                running.end();
            }
        }
        View view = super.getView(position, convertView, parent);
        // Only forward movement animates. If rows 0 to 5 have been animated, showing row 3 again
        // does nothing, while row 6 animates.
        if (!mHasParentAnimationAdapter && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            animateView(parent, view);
        }
        return view;
    }

    private void animateView(ViewGroup parent, final View view) {
        List<Animator> animators = new ArrayList<Animator>();
        // Only the next inner layer is read. Its getAnimators is called directly because its own
        // getView skips animating.
        if (mDecoratedBaseAdapter instanceof AnimationAdapter) {
            Collections.addAll(animators, ((AnimationAdapter) mDecoratedBaseAdapter).getAnimators(parent, view));
        }
        Collections.addAll(animators, getAnimators(parent, view));
        // Alpha goes to 0 before the start delay, so a row waiting its turn stays invisible
        // instead of showing and then fading.
        ViewHelper.setAlpha(view, 0);
        animators.add(ObjectAnimator.ofFloat(view, "alpha", 0, 1));

        long now = System.currentTimeMillis();
        // Each start is one delay after the previous one, or now if that is later. With a delay of
        // 100, rows built at time 1000 in one pass start at 1000, 1100 and 1200; a row built at
        // 2000 starts at once.
        mLastAnimationStartMillis = Math.max(now, mLastAnimationStartMillis + getAnimationDelayMillis());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // The delay is measured from now, and it is 0 when the previous start is already past.
        set.setStartDelay(mLastAnimationStartMillis - now);
        set.setDuration(getAnimationDurationMillis());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // By the time a set ends, the view may hold a newer one. Only an entry that is
                // still this set is removed.
                if (mRunningAnimators.get(view) == animation) {
                    mRunningAnimators.remove(view);
                }
            }
        });
        mRunningAnimators.put(view, set);
        set.start();
    }

    /**
     * Time between the starts of rows that appear together.
     */
    protected long getAnimationDelayMillis() {
        return 100L;
    }

    protected long getAnimationDurationMillis() {
        return 300L;
    }

    /**
     * The animators for one row, besides the fade in that is always added.
     */
    public abstract Animator[] getAnimators(ViewGroup parent, View view);
}
