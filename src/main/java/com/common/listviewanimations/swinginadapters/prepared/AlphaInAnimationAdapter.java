/*
 * Wraps a BaseAdapter in an AnimationAdapter and supplies its timing and animators: a delay value
 * of 100 ms, a duration value of 300 ms and an empty animator array. Any alpha animation must come
 * from AnimationAdapter itself.
 */
package com.common.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;

/**
 * An {@link AnimationAdapter} that simply alpha its views in.
 */
public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected long getAnimationDelayMillis() {
        return 100L;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 300L;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // Always a fresh empty array, whatever parent and view are passed.
        return new Animator[0];
    }
}
