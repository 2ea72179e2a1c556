package com.alrarix.tools.ide.systembuilder2.ui.wizards;

import com.google.common.base.Supplier;
import com.google.common.io.CharStreams;
import com.alrarix.tools.ide.systembuilder2.ui.Activator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * A template variable whose value is the text of a makefile fragment of this plug-in
 * (templates/makefiles/<name>.mk.frag). The text is inserted as it stands, so the variables it
 * names are resolved by the enclosing template, which rescans what it substitutes.
 */
class TemplateVariable implements Supplier<String> {
	private final URL url;
	private String value;

	private TemplateVariable(URL url) {
		this.url = url;
	}

	static TemplateVariable fragment(String filename) {
		FileTemplate2 template = new FileTemplate2(filename, true);
		return new TemplateVariable(Activator.getDefault().getBundle().getEntry(
				template.getEntryPath("makefiles", ".mk", filename, true))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The fragment is read once and cached. A missing or unreadable fragment is logged and gives
	 * the empty string.
	 */
	public String get() {
		if (value == null) {
			value = ""; //$NON-NLS-1$
			if (url == null) {
				Activator.log("Missing template fragment"); //$NON-NLS-1$
				return value;
			}
			try {
				Reader reader = new InputStreamReader(url.openStream());
				try {
					value = CharStreams.toString(reader);
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				Activator.log("Cannot open template fragment", e); //$NON-NLS-1$
			}
		}
		return value;
	}
}
