/*
 * translationX runs from the parent's width to 0, so the row starts one full list width to the
 * right, outside the list, and slides into place. If the parent's width is still 0, the row only
 * fades in.
 */
package com.common.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * An {@link AnimationAdapter} that swings its rows in from the right edge.
 */
public class SwingRightInAnimationAdapter extends AnimationAdapter {

    public SwingRightInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[] { ObjectAnimator.ofFloat(view, "translationX", parent.getWidth(), 0) };
    }
}
