/*
 * Listener that ZoomGridView calls once for each directional pad key press.
 */
package com.lorvivel.launcher.widget;

public interface KeyDownCallback {

	public void onKeyUp();

	public void onKeyDown();

	public void onKeyLeft();

	public void onKeyRight();
}
