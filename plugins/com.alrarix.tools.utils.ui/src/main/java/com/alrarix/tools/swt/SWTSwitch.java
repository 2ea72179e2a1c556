/*
 * Dispatches an SWT widget to a typed case method, climbing its class hierarchy until some case
 * returns non-null. doSwitch first maps the widget's runtime class to its nearest ancestor in the
 * SWT widgets or custom packages. For that type and each superclass up to Widget, it then calls
 * dispatch. dispatch finds the matching caseXxx method by reflection, caches it per type and
 * invokes it on this instance, so subclass overrides run. Every case here returns null; subclasses
 * override the ones they handle, and a null result means falling through to the next superclass.
 */
package com.alrarix.tools.swt;

import com.google.common.collect.Maps;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.custom.AnimatedProgress;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.IME;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Switch that can take any kind of SWT widget.
 * @param <T> Result type.
 */
public class SWTSwitch<T> {

	/**
	 * Cache from widget type to the method lookupCase found for it. dispatch fills it lazily, and
	 * it belongs to one switch instance, so a new switch repeats the reflective lookups.
	 */
	private final Map<Class<? extends Widget>, Method> cases = Maps.newHashMap();
	private final Class<Widget> widget = Widget.class;
	/**
	 * These are the only two packages whose classes typeOf accepts: the one holding Widget and the
	 * one holding CCombo.
	 */
	private final Package swt = widget.getPackage();
	private final Package custom = CCombo.class.getPackage();

	/** Apply the switch.
	 * @param widget The object to switch on.
	 * @return The result.
	 */
	public T doSwitch(final Widget widget) {
		// Null doubles as "no answer", and the loop keeps climbing while cases return it. Example:
		// if caseText returns null for a Text, the calls go Text, Scrollable, Control, Widget;
		// then up yields null and null is returned.
		T result = null;
		Object[] args = new Object[] { widget };
		Class<? extends Widget> type = typeOf(widget);
		while (result == null && type != null) {
			result = dispatch(type, args);
			type = up(type);
		}

		return result;
	}

	/**
	 * @param w
	 * @return The type of a widget instance
	 */
	private Class<? extends Widget> typeOf(final Widget w) {
		// Climbs superclasses until one lies in an accepted package, so a Composite subclass
		// declared in application code maps to Composite. The loop ends because Widget itself lies
		// in the widgets package. A null widget fails at getClass().
		@SuppressWarnings("unchecked")
		Class<Widget> result = (Class<Widget>) w.getClass();
		while (result.getPackage() != swt && result.getPackage() != custom)
			result = (Class<Widget>) result.getSuperclass();

		@SuppressWarnings("unchecked")
		Class<? extends Widget> tmp = (Class<? extends Widget>) result;
		return tmp;
	}

	/** @return The superclass of the type, or null once Widget is reached. */
	private Class<? extends Widget> up(final Class<? extends Widget> type) {
		// The identity check against Widget.class stops both doSwitch and lookupCase at Widget,
		// before Object.
		return (type == this.widget) ? null : (Class<? extends Widget>) type.getSuperclass();
	}

	/** Finds the proper case method and invokes it.
	 * @param type
	 * @return The result of the case method invocation.
	 */
	@SuppressWarnings("unchecked")
	private T dispatch(final Class<? extends Widget> type, final Object[] widget) {
		// A cache hit skips the reflective lookup. For any type reaching Widget, lookupCase finds
		// at least caseWidget, so the stored method is not null.
		Method method = this.cases.get(type);

		if (method == null) {
			method = lookupCase(type);
			this.cases.put(type, method);
		}

		try {
			// The method is looked up on SWTSwitch but invoked on this, and reflection dispatches
			// virtually, so a subclass override of the case runs.
			return (T) method.invoke(this, widget);
		} catch (InvocationTargetException e) {
			// Unchecked exceptions and errors from a case propagate unwrapped. A checked one is
			// logged and turned into a null result, so doSwitch moves on to the superclass case.
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException)
				throw (RuntimeException) e.getTargetException();
			else if (t instanceof Error)
				throw (Error) t;

			UtilsUIPlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.utils.ui", "Undeclared exception in SWTSwitch case.", t));
			return null;
		} catch (IllegalAccessException e) {
			// This is also reported as null, which lets doSwitch continue upward.
			UtilsUIPlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.utils.ui", "Could not access SWTSwitch case method.", e));
			return null;
		}
	}

	/** Walks up the type hierarchy until a matching case method is found. */
	private Method lookupCase(final Class<? extends Widget> type) {
		Method result = null;
		Class<? extends Widget> tmp = type;

		while (result == null && tmp != null) {
			try {
				// The case name is "case" plus the simple class name, with a parameter of exactly
				// that class, and getMethod sees only public methods. A type without such a method
				// gets its nearest ancestor's case instead.
				result = SWTSwitch.class.getMethod("case" + tmp.getSimpleName(), tmp);
			} catch (Exception e) {
				// Any failure, such as NoSuchMethodException, moves the search one level up.
				tmp = up(tmp);
			}
		}

		return result;
	}

	/**
	 * This is reached last in every climb, so overriding it gives a fallback for all types whose
	 * earlier cases returned null.
	 */
	public T caseWidget(final Widget widget) {
		return null;
	}

	public T caseButton(final Button button) {
		return null;
	}

	public T caseCanvas(final Canvas canvas) {
		return null;
	}

	public T caseCaret(final Caret caret) {
		return null;
	}

	public T caseCombo(final Combo combo) {
		return null;
	}

	public T caseComposite(final Composite composite) {
		return null;
	}

	public T caseControl(final Control control) {
		return null;
	}

	public T caseCoolBar(final CoolBar coolBar) {
		return null;
	}

	public T caseCoolItem(final CoolItem coolItem) {
		return null;
	}

	public T caseDateTime(final DateTime dateTime) {
		return null;
	}

	public T caseDecorations(final Decorations decorations) {
		return null;
	}

	public T caseExpandBar(final ExpandBar expandBar) {
		return null;
	}

	public T caseExpandItem(final ExpandItem expandItem) {
		return null;
	}

	public T caseGroup(final Group group) {
		return null;
	}

	public T caseIME(final IME ime) {
		return null;
	}

	public T caseItem(final Item item) {
		return null;
	}

	public T caseLabel(final Label label) {
		return null;
	}

	public T caseLink(final Link link) {
		return null;
	}

	public T caseList(final List list) {
		return null;
	}

	public T caseMenu(final Menu menu) {
		return null;
	}

	public T caseMenuItem(final MenuItem menuItem) {
		return null;
	}

	public T caseProgressBar(final ProgressBar progressBar) {
		return null;
	}

	public T caseSash(final Sash sash) {
		return null;
	}

	public T caseScale(final Scale scale) {
		return null;
	}

	public T caseScrollable(final Scrollable scrollable) {
		return null;
	}

	public T caseScrollBar(final ScrollBar scrollBar) {
		return null;
	}

	public T caseShell(final Shell shell) {
		return null;
	}

	public T caseSlider(final Slider slider) {
		return null;
	}

	public T caseSpinner(final Spinner spinner) {
		return null;
	}

	public T caseTabFolder(final TabFolder tabFolder) {
		return null;
	}

	public T caseTabItem(final TabItem tabItem) {
		return null;
	}

	public T caseTable(final Table table) {
		return null;
	}

	public T caseTableColumn(final TableColumn tableColumn) {
		return null;
	}

	public T caseTableItem(final TableItem tableItem) {
		return null;
	}

	public T caseTaskBar(final TaskBar taskBar) {
		return null;
	}

	public T caseTaskItem(final TaskItem taskItem) {
		return null;
	}

	public T caseText(final Text text) {
		return null;
	}

	public T caseToolBar(final ToolBar toolBar) {
		return null;
	}

	public T caseToolItem(final ToolItem toolItem) {
		return null;
	}

	public T caseToolTip(final ToolTip toolTip) {
		return null;
	}

	public T caseTracker(final Tracker tracker) {
		return null;
	}

	public T caseTray(final Tray tray) {
		return null;
	}

	public T caseTrayItem(final TrayItem trayItem) {
		return null;
	}

	public T caseTree(final Tree tree) {
		return null;
	}

	public T caseTreeColumn(final TreeColumn treeColumn) {
		return null;
	}

	public T caseTreeItem(final TreeItem treeItem) {
		return null;
	}

	/**
	 * Cases from here down take widgets from the package of CCombo, the second package typeOf
	 * accepts.
	 */
	public T caseAnimatedProgress(final AnimatedProgress animatedProgress) {
		return null;
	}

	public T caseCBanner(final CBanner cBanner) {
		return null;
	}

	public T caseCCombo(final CCombo cCombo) {
		return null;
	}

	public T caseCLabel(final CLabel cLabel) {
		return null;
	}

	public T caseCTabFolder(final CTabFolder cTabFolder) {
		return null;
	}

	public T caseCTabItem(final CTabItem cTabItem) {
		return null;
	}

	public T caseSashForm(final SashForm sashForm) {
		return null;
	}

	public T caseScrolledComposite(final ScrolledComposite scrolledComposite) {
		return null;
	}

	public T caseStyledText(final StyledText styledText) {
		return null;
	}

	public T caseTableCursor(final TableCursor tableCursor) {
		return null;
	}

	public T caseViewForm(final ViewForm viewForm) {
		return null;
	}

}
