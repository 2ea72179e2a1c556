/*
 * Stand-in for CDT's ResultsView (CDT is not served): the C/C++ Unit view (org.eclipse.cdt.testsrunner.resultsview): the results of the latest testing session.
 */
package org.eclipse.cdt.testsrunner.internal.ui.view;

import java.util.function.Consumer;

import org.eclipse.cdt.testsrunner.internal.TestsRunnerPlugin;
import org.eclipse.cdt.testsrunner.internal.model.TestingSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * This view lists each result as a row of a flat table, rebuilt from all results on every change.
 * CDT's C/C++ Unit view instead shows the tests as a tree, with run, error and failure counters
 * and a progress bar.
 */
public class ResultsView extends ViewPart {
	private Table table;
	private TestingSession session;
	private final Consumer<TestingSession> newSession = s -> {
		session = s;
		s.addChangeListener(this::refreshLater);
		refreshLater();
	};

	@Override
	public void createPartControl(Composite parent) {
		table = new Table(parent, SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		for (String title : new String[] { "Test", "Result", "Message" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			TableColumn c = new TableColumn(table, SWT.LEFT);
			c.setText(title);
			c.setWidth(200);
		}
		TestsRunnerPlugin.getDefault().getTestingSessionsManager().addListener(newSession);
		TestingSession active = TestsRunnerPlugin.getDefault().getTestingSessionsManager().getActiveSession();
		if (active != null)
			newSession.accept(active);
	}

	private void refreshLater() {
		if (table != null && !table.isDisposed())
			table.getDisplay().asyncExec(this::refresh);
	}

	private void refresh() {
		if (table.isDisposed() || session == null)
			return;
		table.removeAll();
		for (TestingSession.Result r : session.getResults().toArray(new TestingSession.Result[0])) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { r.testCase + "::" + r.function, r.status, r.message }); //$NON-NLS-1$
		}
		setContentDescription(session.isFinished() ? "Finished" : "Running"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	@Override
	public void dispose() {
		TestsRunnerPlugin.getDefault().getTestingSessionsManager().removeListener(newSession);
		super.dispose();
	}
}
