/*
 * Receives target changes and loads with a disposed flag, request updates by key, and progress
 * text.
 */
package com.alrarix.tools.ide.target.core;

public interface ITargetInfoListener {
	public void change(Object target, boolean disposed);
	public void update(Object target, String requestKey);
	public void loaded(Object target, boolean disposed);
	public void progress(String activity);
}
