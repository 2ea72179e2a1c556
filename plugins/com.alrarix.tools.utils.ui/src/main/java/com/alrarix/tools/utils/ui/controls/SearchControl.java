/*
 * Builds a one-row find bar whose eight cells are a label, the search text, Next, Previous, three
 * check boxes and a status label. Pressing Enter in the text or clicking Next searches forward,
 * and Previous searches backward. Each search copies the widget state into the single
 * SearchContext the control keeps. It then calls the runnable and shows the result that the
 * runnable wrote back. Because that context outlives each search, the runnable can continue from
 * its last match.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A find bar: search text, options, next/previous buttons and a status label. Each search fills a
 * SearchContext and hands it to the runnable, which selects the match it finds.
 */
public class SearchControl extends Composite {

	/**
	 * Runs one search with the options and state of the context.
	 */
	public interface ISearchRunnable {
		void runSearch(SearchContext context);
	}

	/**
	 * Options of a search and its state between searches.
	 */
	public static class SearchContext {
		public boolean matchCase;
		public boolean wholeWord;
		public boolean wrapAround;
		public String text;
		public boolean forward;
		/**
		 * The runnable's position from the previous search; search() sets it to null when the text
		 * has changed.
		 */
		public Object last;
		/**
		 * The runnable sets status and didWrap, and search() reads them afterwards to choose the
		 * status text.
		 */
		public boolean status;
		public boolean didWrap;
	}

	private final ISearchRunnable runnable;
	private final SearchContext context = new SearchContext();
	private Text text;
	private Button matchCase;
	private Button wholeWord;
	private Button wrapAround;
	private Label status;

	public SearchControl(Composite parent, ISearchRunnable runnable) {
		super(parent, SWT.NONE);
		this.runnable = runnable;
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The eight columns match the eight children, so all of them sit in one row.
		setLayout(new GridLayout(8, false));
		new Label(this, SWT.NONE).setText("Find:");
		text = new Text(this, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addListener(SWT.DefaultSelection, e -> search(true));
		Button next = new Button(this, SWT.PUSH);
		next.setText("Next");
		next.addListener(SWT.Selection, e -> search(true));
		Button previous = new Button(this, SWT.PUSH);
		previous.setText("Previous");
		previous.addListener(SWT.Selection, e -> search(false));
		matchCase = new Button(this, SWT.CHECK);
		matchCase.setText("Match case");
		wholeWord = new Button(this, SWT.CHECK);
		wholeWord.setText("Whole word");
		wrapAround = new Button(this, SWT.CHECK);
		wrapAround.setText("Wrap");
		wrapAround.setSelection(true);
		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(120, SWT.DEFAULT));
	}

	private void search(boolean forward) {
		// On the first search context.text is null, so last is cleared then as well.
		if (!text.getText().equals(context.text)) {
			context.last = null;
		}
		context.text = text.getText();
		context.forward = forward;
		context.matchCase = matchCase.getSelection();
		context.wholeWord = wholeWord.getSelection();
		context.wrapAround = wrapAround.getSelection();
		// Cleared before every run so that "Wrapped" refers only to this search.
		context.didWrap = false;
		runnable.runSearch(context);
		// A status of false shows "Not found"; true with a wrap shows "Wrapped"; otherwise the
		// label is cleared.
		status.setText(!context.status ? "Not found" : context.didWrap ? "Wrapped" : ""); //$NON-NLS-1$
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		((GridData) getLayoutData()).exclude = !visible;
		getParent().layout(true);
		if (visible) {
			text.setFocus();
		}
	}
}
