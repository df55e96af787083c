/*
 * Adds scaleX and scaleY animators running from SCALE_FROM to 1 to the fade in from
 * AnimationAdapter. Both axes start at the same 0.8, so the row keeps its proportions while it
 * grows. Its timing and spacing are AnimationAdapter's defaults.
 */
package com.common.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * An {@link AnimationAdapter} that grows its rows from 80% to their full size.
 */
public class ScaleInAnimationAdapter extends AnimationAdapter {

    private static final float SCALE_FROM = 0.8f;

    public ScaleInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[] { ObjectAnimator.ofFloat(view, "scaleX", SCALE_FROM, 1),
                ObjectAnimator.ofFloat(view, "scaleY", SCALE_FROM, 1) };
    }
}
