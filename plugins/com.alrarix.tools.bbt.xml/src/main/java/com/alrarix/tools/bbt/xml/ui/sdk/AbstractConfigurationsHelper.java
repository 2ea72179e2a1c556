package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorFactory;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.xml.core.model.AppDescriptorUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;

/**
 * Base of the configurations helpers: new descriptor configurations, unique names, and the
 * notification that the project's configurations changed outside the editor.
 */
public abstract class AbstractConfigurationsHelper implements IConfigurationsHelper {

	private final ListenerList<Runnable> listeners = new ListenerList<Runnable>();

	/**
	 * @param listener
	 *            run each time the project's configurations change outside the editor
	 */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	protected void fireConfigurationsChanged() {
		for (Runnable next : listeners) {
			next.run();
		}
	}

	public void dispose() {
		listeners.clear();
	}

	/**
	 * @return a new descriptor configuration of this name, in no descriptor yet
	 */
	protected Configuration createConfiguration(String name) {
		Configuration result = AppDescriptorFactory.eINSTANCE.createConfiguration();
		result.setName(name);
		return result;
	}

	protected AppDescriptor getApp(Container container) {
		return AppDescriptorUtil.getAppDescriptor(container);
	}

	/**
	 * @return "Configuration", or with the lowest number that makes it unique in the descriptor
	 */
	protected String uniqueNewName(AppDescriptor app) {
		return unique(app, "Configuration"); //$NON-NLS-1$
	}

	/**
	 * @return the name of a copy of the container: its name with "_copy", numbered when taken
	 */
	protected String uniqueCopyName(Container original) {
		String base = (original instanceof Configuration) ? ((Configuration) original).getName() : "Configuration"; //$NON-NLS-1$
		return unique(getApp(original), base + "_copy"); //$NON-NLS-1$
	}

	private static String unique(AppDescriptor app, String base) {
		Set<String> taken = new HashSet<String>();
		if (app != null) {
			for (Configuration next : app.getConfigurations()) {
				taken.add(next.getName());
			}
		}
		String result = base;
		for (int i = 1; taken.contains(result); i++) {
			result = base + i;
		}
		return result;
	}
}
