/*
 * Two callbacks for starting and stopping an animation; implementers decide what runs.
 */
package com.garbevan.box.listener;

public interface AnimationListener {
	public void startAnimation();

	public void stopAnimation();
}
