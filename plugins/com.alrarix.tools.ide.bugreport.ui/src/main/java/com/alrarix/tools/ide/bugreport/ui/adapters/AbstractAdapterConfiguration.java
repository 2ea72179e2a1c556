package com.alrarix.tools.ide.bugreport.ui.adapters;

import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.internal.BugReportModelPlugin;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Settings area of one bug report adapter, shown by the bug report preference page while that
 * adapter is selected. An adapter offers one by declaring a public static member class named
 * <code>Configuration</code> that extends this class and has a public no-argument constructor.
 */
public abstract class AbstractAdapterConfiguration {

	private static final String CONFIGURATION_CLASS_NAME = "Configuration"; //$NON-NLS-1$

	/**
	 * Told when the error message or the valid state of a configuration may have changed.
	 */
	public static interface Listener {
		void configurationChanged(AbstractAdapterConfiguration configuration);
	}

	private final ListenerList<Listener> listeners = new ListenerList<Listener>();
	private String errorMessage;
	private boolean valid = true;
	private ReportOnError reportOnError;
	private Control control;

	/**
	 * Returns a new configuration for the given adapter, or null if the adapter has none.
	 */
	public static AbstractAdapterConfiguration create(IBugReportAdapter adapter) {
		if (adapter == null)
			return null;
		for (Class<?> type : adapter.getClass().getClasses()) {
			if (CONFIGURATION_CLASS_NAME.equals(type.getSimpleName()) && AbstractAdapterConfiguration.class.isAssignableFrom(type)) {
				try {
					return (AbstractAdapterConfiguration) type.getConstructor().newInstance();
				} catch (Exception e) {
					BugReportModelPlugin.log(e);
				}
			}
		}
		return null;
	}

	/**
	 * Creates the controls of this configuration under the given parent.
	 */
	public Control createControl(Composite parent) {
		control = createContents(parent);
		return control;
	}

	public Control getControl() {
		return control;
	}

	protected abstract Control createContents(Composite parent);

	/**
	 * Stores the settings. Returning false keeps the preference page open.
	 */
	public boolean performOk() {
		return true;
	}

	/**
	 * Puts the default values back into the controls; nothing is stored until performOk.
	 */
	public void performDefaults() {
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * The report mode selected on the page, which may not be stored yet.
	 */
	public ReportOnError getReportOnError() {
		return reportOnError;
	}

	public void setReportOnError(ReportOnError reportOnError) {
		this.reportOnError = reportOnError;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	protected void notifyListeners() {
		for (Listener listener : listeners) {
			listener.configurationChanged(this);
		}
	}
}
