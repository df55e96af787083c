package com.garbevan.box.base;

/**
 * Lets the selected fragment be registered so that it can handle the back
 * button.
 */
public interface BackHandledInterface {

	/**
	 * Sets the fragment that should receive back events first.
	 * 
	 * @param selectedFragment
	 *            The current fragment
	 */
	public abstract void setSelectedFragment(
			BackHandledFragment selectedFragment);
}
