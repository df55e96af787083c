/*
 * translationY starts at the parent's current height and ends at 0, so the row rises from the
 * bottom edge of the list while it fades in. If the parent has not been laid out, its height is 0
 * and the row only fades.
 */
package com.common.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * An {@link AnimationAdapter} that swings its rows up from the bottom of the list.
 */
public class SwingBottomInAnimationAdapter extends AnimationAdapter {

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[] { ObjectAnimator.ofFloat(view, "translationY", parent.getHeight(), 0) };
    }
}
