/*
 * Builds a demonstration profiler session filled with a small hand-made call graph, then selects
 * that session in the session tree. run() passes this object to the progress service. Its
 * run(IProgressMonitor) creates the session through CreateSessionAction, initialises the session's
 * database with ProfilerSessionManager, fills it in createSampleDb and saves it. Only after that
 * succeeds does asyncSelect queue a selection of the new session on the UI thread. The session
 * field carries the session from the monitored run to the selection step, so the monitored run
 * must finish before asyncSelect reads it.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.BinaryObject;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.SourceFile;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class CreateSampleAction extends Action implements IRunnableWithProgress, IViewActionDelegate {

	/**
	 * Tree the new session is selected in; while null, run still builds the session but selects
	 * nothing.
	 */
	TreeViewer viewer;
	/**
	 * Written by run(IProgressMonitor) and read afterwards by run(); null until the first run.
	 */
	private IQSession session;
	
	public CreateSampleAction(TreeViewer viewer) {
		this();
		this.viewer = viewer;
	}
	
	/**
	 * Used when the class is created as a view action delegate; in that case init supplies the
	 * viewer.
	 */
	public CreateSampleAction() {
		super("Sample");
		setToolTipText("Show Sample");
		setImageDescriptor(Activator.getImageDescriptor("icons/glyph3.gif"));
		setEnabled(true);
		setId(getClass().getName());
	}

	public void run() {
		// Temporary shell that only parents the error dialog; the finally block disposes it on
		// every path.
		Shell shell = new Shell();
		try {
			// asyncSelect is reached only if this call returns normally; an InterruptedException
			// skips both the selection and any error dialog.
			Activator.getProgressService().busyCursorWhile(this);
			asyncSelect(session);
		} catch (InvocationTargetException e) {
			// Unwraps the wrapper so the dialog shows the real cause, such as the IOException from
			// saving.
			Throwable t = e.getTargetException();
			Activator.getDefault().showError(shell, t);
		} catch (InterruptedException e) {
		} finally {
			shell.dispose();
		}

	}

	/**
	 * The selection is posted with asyncExec to the control's display thread, and is skipped when
	 * the control is missing or already disposed.
	 */
	private void asyncSelect(final IQSession session) {
		if (viewer != null) {
			final StructuredViewer v = viewer;
			if (v != null) {
				final Control control = v.getControl();
				if (control!=null && !control.isDisposed()) {
					control.getDisplay().asyncExec(new Runnable() {
						public void run() {
							StructuredSelection selection = new StructuredSelection(session);
							v.setSelection(selection);
						}
					});
				}
			}
		}
	}

	/**
	 * Order matters: initDb needs the session from CreateSessionAction, and saveSessionData must
	 * come after createSampleDb so the filled database is what gets saved.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		CreateSessionAction sa = new CreateSessionAction("sample");
		sa.run(monitor);
		session = sa.getSession();
		
		ProfilerSessionManager pma = ProfilerSessionManager.getInstance();
		ProfDb db = pma.initDb(session);
		createSampleDb(db);
		
	    try {
			pma.saveSessionData(session);
		} catch (IOException e) {
			// Wrapped to fit the IRunnableWithProgress signature; run() unwraps it and shows it.
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * Call tree built: main calls a (rec0, duration 170); a calls b from three call sites
	 * (durations 10, 20, 5); a calls z (101), which recurses ten levels; a calls d (20), which
	 * calls c (15); b calls c (2) under two of the b records.
	 */
	private void createSampleDb(ProfDb db) {
		
		// source files
		SourceFile file = new SourceFile("file.c");
		db.getSourceFiles().add(file);
		
		// binary files
		
		BinaryObject bin0 = new BinaryObject("<unknown>");
		// The object returned by add is kept and used for every later location, rather than the
		// locally built one.
		bin0 = db.getBinaries().add(bin0);
		BinaryObject binary = new BinaryObject("foo"); 
		binary = db.getBinaries().add(binary);

		// add start location with function
		Location start_loc = new Location(new Long(10L), null, -1, bin0);
		// main sits in the "<unknown>" binary with no source file and line -1.
		Function start = new Function("main", start_loc);
		db.add(start_loc);
		db.add(start);

		// add function a
		Location a_loc = new Location(new Long(100L), file, 10, binary);
		Function a = new Function("a", a_loc);
		db.add(a_loc);
		db.add(a);

		// add location for start call of a 
		Location start_calls_a = new Location(new Long(20L), null, -1, bin0, start);
		// The fifth constructor argument ties this call site to main, the calling function.
		db.add(start_calls_a);
		// rec0 has no parent and is the root record that every other top-level call below hangs
		// from.
		AggrRecord rec0 = new AggrRecord(40L, start_calls_a, a, 1);
		rec0.setDuration(170L);
		db.add(rec0);


		// add function b
		Location b_loc = new Location(new Long(200L), file, 50, binary);
		Function b = new Function("b", b_loc);
		
		Location a_calls_b = new Location(new Long(110L), file, 12, binary);
		db.add(b_loc);
		db.add(b);
		db.add(a_calls_b);
		// Unlike later call sites, the owning function is attached after the location is added,
		// via setFunction.
		a_calls_b.setFunction(a);
		
		AggrRecord rec = new AggrRecord(100L, a_calls_b, b, 1);
		rec.setDuration(10L);
		// setParent links records into the call tree, here making b's call a child of main's call
		// of a.
		rec.setParent(rec0);
		db.add(rec);
		
		db.setCyc_per_sec(1L);

		// add additional location for call site "a" -> "b"
		Location a_calls_b2 = new Location(new Long(120L), file, 13, binary);
		db.add(a_calls_b2);

		// add 2nd additional location for call site "a" -> "b"
		Location a_calls_b3 = new Location(new Long(130L), file, 14, binary);
		db.add(a_calls_b3);

		// rec now refers to this second record (duration 20), so rec4 below hangs under it, not
		// under the duration-10 record.
		rec = new AggrRecord(110L, a_calls_b2, b, 1);
		rec.setDuration(20L);
		rec.setParent(rec0);
		a_calls_b2.setFunction(a);
		db.add(rec);

		AggrRecord rec2 = new AggrRecord(120L, a_calls_b3, b, 1);
		rec2.setDuration(5L);
		rec2.setParent(rec0);
		a_calls_b3.setFunction(a);
		db.add(rec2);

		// add additional location for call site "b" -> "c"
		Location b_calls_c = new Location(new Long(205L), file, 55, binary, b);

		// add function c
		Location c_loc = new Location(new Long(300L), file, 5, binary);
		Function c = new Function("c", c_loc);
		db.add(c);
		db.add(c_loc);

		db.add(b_calls_c);

			// The same call site b_calls_c gets two records, one under each of two different b
			// records, so c shows up twice in the tree.
			AggrRecord rec4 = new AggrRecord(130L, b_calls_c, c, 1);
			rec4.setDuration(2L);
			rec4.setParent(rec);
			db.add(rec4);

			AggrRecord rec5 = new AggrRecord(115L, b_calls_c, c, 1);
			rec5.setDuration(2L);
			rec5.setParent(rec2);
			db.add(rec5);

		
		// external binary
		Location a_calls_z = new Location(new Long(150L), file, 15, binary, a);

		// A second source file and a separate binary give the sample a call into an external
		// library.
		SourceFile libfile = new SourceFile("lib.c");
		db.getSourceFiles().add(libfile);
		BinaryObject library = new BinaryObject("mylib.so");
		library = db.getBinaries().add(library);
	
		Location z_loc = new Location(new Long(400L), libfile, 100, library);
		Function z = new Function("z", z_loc);
		
		// Call site inside z that targets z itself, used below for recursion.
		Location z_calls_z = new Location(new Long(410L), libfile, 110, library, z);

		db.add(z);
		db.add(z_loc);
		db.add(a_calls_z);
		db.add(z_calls_z);

		AggrRecord rec6 = new AggrRecord(140L, a_calls_z, z, 1);
		rec6.setDuration(101L);
		rec6.setParent(rec0);
		db.add(rec6);
		
		AggrRecord prev = rec6;
		// Builds a chain in which each record is the child of the previous one: i=0 gives first
		// argument 150 and duration 100; i=9 gives 240 and 10, all nested under rec6.
		for (int i=0 ; i<10 ; i++) {
			AggrRecord rec7 = new AggrRecord(150+i*10, z_calls_z, z, 1);
			rec7.setDuration(100-i*10);
			rec7.setParent(prev);
			db.add(rec7);
			prev = rec7;
		}
		
		
		// d_loc reuses address 300, the same as c_loc, and is replaced by whatever addOrGet
		// returns instead of being added with add.
		Location d_loc = new Location(new Long(300L), file, 350, binary);
		d_loc = db.addOrGet(d_loc);
		Function d = new Function("d", d_loc);
		
		Location d_calls_c = new Location(new Long(310L), file, 360, binary, d); 
		
		Location a_calls_d = new Location(new Long(170L), file, 20, binary, a);
		db.add(d);
		db.add(d_calls_c);
		db.add(a_calls_d);

			// d calls c through rec9, so c also appears under a third parent chain next to the two
			// b records.
			AggrRecord rec8 = new AggrRecord(300L, a_calls_d, d, 1);
			rec8.setDuration(20L);
			rec8.setParent(rec0);
			db.add(rec8);

			AggrRecord rec9 = new AggrRecord(321L, d_calls_c, c, 1);
			rec9.setDuration(15L);
			rec9.setParent(rec8);
			db.add(rec9);

		db.getProperyTable().set("last_time", 350L);
	}

	public void dispose() {
	}

	/**
	 * The viewer is only picked up from AppProfilerSessionView; other views leave it null, so
	 * nothing gets selected.
	 */
	public void init(IViewPart view) {
		if (view instanceof AppProfilerSessionView) {
			viewer = ((AppProfilerSessionView)view).getViewer();
		}
	}

	/**
	 * The delegate entry point reuses the Action's run, so both paths behave the same way.
	 */
	public void run(IAction action) {
		run();		
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
