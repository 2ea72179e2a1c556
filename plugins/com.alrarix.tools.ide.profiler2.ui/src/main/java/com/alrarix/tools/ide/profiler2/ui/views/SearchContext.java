/*
 * Mutable search options and results handed to runSearch; the base viewer's runSearch ignores
 * them.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

public class SearchContext {
	public boolean matchCase;
	public boolean wholeWord;
	public boolean wrapAround;
	public String text;
	public boolean forward;
	public Object last;
	public boolean status;
	public boolean didWrap;

}
