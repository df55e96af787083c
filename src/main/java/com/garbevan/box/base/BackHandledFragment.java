/*
 * Registers the shown fragment with its host activity so the activity can offer the back key to it
 * first; the host must implement BackHandledInterface or the cast fails.
 */
package com.garbevan.box.base;

import android.support.v4.app.Fragment;

/**
 * A fragment that may take the back key before its activity does. While it is shown, it is the
 * host's selected fragment.
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * Returns true when the fragment handled the back key, false to let the activity handle it.
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onResume() {
		super.onResume();
		((BackHandledInterface) getActivity()).setSelectedFragment(this);
	}

	@Override
	public void onPause() {
		// Cleared on pause so the host no longer points at a fragment that is not shown.
		super.onPause();
		((BackHandledInterface) getActivity()).setSelectedFragment(null);
	}
}
