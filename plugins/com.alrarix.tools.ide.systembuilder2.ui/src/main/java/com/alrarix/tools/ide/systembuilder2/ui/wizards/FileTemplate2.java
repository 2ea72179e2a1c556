/*
 * Makefile template read from a plugin bundle whose {{name}} placeholders are filled in when the
 * stream is read. The constructor resolves the entry templates/makefiles/<name>.mk, with ".frag"
 * appended for fragments. setVariable registers a literal or a supplier, and open streams the
 * entry through TemplateInputStream with VariableDelegator as the lookup, so suppliers are only
 * asked for values while the template is being read.
 */
package com.alrarix.tools.ide.systembuilder2.ui.wizards;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.internal.core.FileTemplate;
import com.alrarix.tools.ide.systembuilder2.ui.Activator;
import com.alrarix.tools.utils.TemplateInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.osgi.framework.Bundle;

public class FileTemplate2 extends FileTemplate {

	/**
	 * Maps placeholder names to suppliers; an unknown name or a null value both expand to "".
	 * Registering a name again replaces the earlier supplier.
	 */
	final class VariableDelegator implements Function<String, String> {
		
		private Map<String, Supplier<String>> lazyVariables = Maps.newHashMap();

		void addVariable(String name, Supplier<String> supplier) {
			lazyVariables.put(name, supplier);
		}

		public String apply(String from) {
			Supplier<String> supplier = lazyVariables.get(from);
			String result = supplier == null ? "" : supplier.get();
			return result == null ? "" : result;
		}
		
	}
	
	private URL url;
    private VariableDelegator variables = new VariableDelegator();

	public FileTemplate2(String filename) {
		this(filename, false, Activator.getDefault().getBundle());
	}

	public FileTemplate2(String filename, boolean frag) {
		this(filename, frag, Activator.getDefault().getBundle());
	}

	public FileTemplate2(String filename, boolean isFragment, Bundle bundle) {
		super(Kind.MAKEFILE, filename, isFragment);
		String entryPath = getEntryPath("makefiles", ".mk", filename, isFragment);
		// Bundle.getEntry returns null when the bundle has no entry at that path.
		url = bundle.getEntry(entryPath.toString());
	}

	public void setVariable(String name, String literal) {
		variables.addVariable(name, Suppliers.ofInstance(literal));
	}

	public void setVariable(String name, Supplier<String> lazyValue) {
		variables.addVariable(name, lazyValue);
	}

	/**
	 * Example: ("makefiles", ".mk", "foo", true) yields "templates/makefiles/foo.mk.frag"; a null
	 * extension is simply omitted.
	 */
	String getEntryPath(String path, String extension, String name, boolean isFragment){
		StringBuilder result = new StringBuilder(32);
		result.append("templates/"); //$NON-NLS-1$
		result.append(path).append("/"); //$NON-NLS-1$
		result.append(name);
		if (extension != null) {
			result.append(extension);
		}
		if (isFragment) {
			result.append("."); //$NON-NLS-1$
			result.append("frag"); //$NON-NLS-1$
		}
		return result.toString();			
	}
	
	public InputStream open() throws IOException {
		// Matches "{{...}}" whose inner text holds no further "{{"; group 1, the placeholder name,
		// is passed to the delegator.
		return new TemplateInputStream(url, variables, "\\{\\{((?:.(?!\\{\\{))+)\\}\\}");
	}

}
