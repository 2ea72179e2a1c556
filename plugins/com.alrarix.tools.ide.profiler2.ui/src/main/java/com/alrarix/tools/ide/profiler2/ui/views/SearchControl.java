package com.alrarix.tools.ide.profiler2.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Find bar of the execution time view: the text to find, case and whole word options, next and
 * previous. The search runs in the view's current viewer, continuing from the last hit.
 */
public class SearchControl {
	private final ExecutionTimeView view;
	private final SearchContext context = new SearchContext();
	private Composite bar;
	private Text text;
	private Button matchCase;
	private Button wholeWord;
	private Label status;

	public SearchControl(ExecutionTimeView view) {
		this.view = view;
		context.wrapAround = true;
	}

	public void createFindBar(Composite parent) {
		bar = new Composite(parent, SWT.NONE);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bar.setLayout(new GridLayout(8, false));
		Button close = new Button(bar, SWT.PUSH | SWT.FLAT);
		close.setText("x"); //$NON-NLS-1$
		close.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setVisible(false);
			}
		});
		new Label(bar, SWT.NONE).setText("Find:");
		text = new Text(bar, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(200, SWT.DEFAULT));
		text.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				search(true);
			}
		});
		Button next = new Button(bar, SWT.PUSH);
		next.setText("Next");
		next.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				search(true);
			}
		});
		Button previous = new Button(bar, SWT.PUSH);
		previous.setText("Previous");
		previous.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				search(false);
			}
		});
		matchCase = new Button(bar, SWT.CHECK);
		matchCase.setText("Match case");
		wholeWord = new Button(bar, SWT.CHECK);
		wholeWord.setText("Whole word");
		status = new Label(bar, SWT.NONE);
		status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Shows or hides the bar; showing it puts the focus in the text.
	 */
	public void setVisible(boolean visible) {
		bar.setVisible(visible);
		((GridData) bar.getLayoutData()).exclude = !visible;
		bar.getParent().layout(true);
		if (visible) {
			text.setFocus();
			text.selectAll();
		}
	}

	/**
	 * Runs the search for the text in the current viewer, from the last hit in the direction
	 * given.
	 */
	public void search(boolean forward) {
		String find = text.getText();
		if (find.length() == 0)
			return;
		if (!find.equals(context.text)) {
			context.last = null;
		}
		context.text = find;
		context.forward = forward;
		context.matchCase = matchCase.getSelection();
		context.wholeWord = wholeWord.getSelection();
		context.didWrap = false;
		view.getCurrentModeViewer().runSearch(context);
		if (!context.status) {
			status.setText("Not found");
		} else if (context.didWrap) {
			status.setText("Wrapped");
		} else {
			status.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Action that finds the next hit of the last search.
	 */
	public IAction findNextAction() {
		return new Action("Find Next") {
			public void run() {
				if (context.text != null)
					search(true);
			}
		};
	}
}
