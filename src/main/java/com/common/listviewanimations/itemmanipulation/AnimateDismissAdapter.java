/*
 * animateDismiss matches the given positions against the rows the list currently shows and builds
 * one height animator per matching row. The animators play together for 300 ms, and when they end
 * the callback runs and each row's saved layout height is put back. The list is read from
 * getAbsListView without a check, so setAbsListView must have been called before animateDismiss.
 * The decorator changes no data itself; removing the items is left to the callback.
 */
package com.common.listviewanimations.itemmanipulation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.common.listviewanimations.BaseAdapterDecorator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Dismisses rows with an animation: the visible rows at the given positions shrink to no height,
 * and then the callback gets the positions, highest first, to remove them from the data. It
 * finds the rows through the list given to setAbsListView by position, so the list may show
 * another wrapper of the same adapter.
 */
public class AnimateDismissAdapter extends BaseAdapterDecorator {

    private static final long ANIMATION_DURATION_MILLIS = 300L;

    private final OnDismissCallback mCallback;

    public AnimateDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
        super(baseAdapter);
        mCallback = callback;
    }

    public void animateDismiss(Collection<Integer> positions) {
        // A copy, so the later sort neither reorders the caller's collection nor sees later
        // changes to it. Duplicate positions stay in the copy.
        final List<Integer> positionsCopy = new ArrayList<Integer>(positions);
        final AbsListView listView = getAbsListView();

        final List<View> views = new ArrayList<View>();
        final List<Integer> heights = new ArrayList<Integer>();
        List<Animator> animators = new ArrayList<Animator>();
        // Child i shows adapter position firstVisiblePosition + i. With first visible 10 and
        // positions {11, 14}, children 1 and 4 collapse. Positions that are off screen match no
        // child and only reach the callback.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            if (positionsCopy.contains(firstVisiblePosition + i)) {
                views.add(view);
                // The layout height is saved, not the measured one, so a row set to WRAP_CONTENT
                // gets that setting back rather than a fixed size.
                heights.add(view.getLayoutParams().height);
                animators.add(createCollapseAnimator(view));
            }
        }

        // When no listed position is on screen, the callback runs at once without an animation.
        if (animators.isEmpty()) {
            invokeCallback(listView, positionsCopy);
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(ANIMATION_DURATION_MILLIS);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs before the heights are restored, so the data has changed
                // before the rows can take their full height again.
                invokeCallback(listView, positionsCopy);
                // The collapsed row views may be reused for other rows, so they get their
                // height back.
                for (int i = 0; i < views.size(); i++) {
                    ViewGroup.LayoutParams layoutParams = views.get(i).getLayoutParams();
                    layoutParams.height = heights.get(i);
                    views.get(i).setLayoutParams(layoutParams);
                }
            }
        });
        animatorSet.start();
    }

    private Animator createCollapseAnimator(final View view) {
        // Runs from the row's current drawn height down to 0. Each value is written into the
        // layout height, so the list lays out the shrinking row on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void invokeCallback(AbsListView listView, List<Integer> positions) {
        // Highest first lets the callback remove items one after another without moving the ones
        // still to come: removing 7 before 3 leaves index 3 where it was.
        Collections.sort(positions, Collections.reverseOrder());
        int[] reverseSortedPositions = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            reverseSortedPositions[i] = positions.get(i);
        }
        mCallback.onDismiss(listView, reverseSortedPositions);
    }
}
