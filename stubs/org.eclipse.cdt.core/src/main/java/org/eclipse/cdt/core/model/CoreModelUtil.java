/*
 * Stand-in for CDT's CoreModelUtil (CDT is not served).
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.internal.core.CoreSupport;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class CoreModelUtil {
	/** The binary parser a configuration names, made from its contribution; null if unknown. */
	public static IBinaryParser getBinaryParser(ICConfigExtensionReference ref) {
		IConfigurationElement run = CoreSupport.findExtension(CCorePlugin.BINARY_PARSER_SIMPLE_ID, ref.getID());
		try {
			return run == null ? null : (IBinaryParser) run.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			CCorePlugin.log(e);
			return null;
		}
	}
}
