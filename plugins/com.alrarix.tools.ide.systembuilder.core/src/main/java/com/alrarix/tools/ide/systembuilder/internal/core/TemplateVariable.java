/*
 * Builds one text by joining the contents of every fragment file given to addFragment, in the
 * order they were added, and keeps it for later calls. get() builds the text on its first call and
 * caches it, so fragments added after that call never show up. Between fragments, ensureBlankLine
 * pads the text so it ends in a blank line, with a tab before each added break for fragments
 * marked to be indented. If a fragment cannot be read, the value becomes empty and the error is
 * logged.
 */
package com.alrarix.tools.ide.systembuilder.internal.core;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.StringUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.util.List;
import java.util.Set;

/**
 * A class to support Makefile generation from {@link FileTemplate} objects. The
 * class currently only supports concatenating file fragments related to a
 * specific variable.
 */
public class TemplateVariable implements Supplier<String> {
	private List<FileTemplate> templates = Lists.newArrayList();
	/**
	 * Holds the fragments, out of the list above, whose padding breaks get a leading tab.
	 */
	private Set<FileTemplate> indented = Sets.newHashSet();
	private String value = null;
	
	public TemplateVariable() {
		super();
	}
	
	public FileTemplate addFragment(String filename) {
		return addFragment(filename, false);
	}
	
	public FileTemplate addFragment(String filename, boolean indent) {
		FileTemplate result = new FileTemplate(filename, true);
		templates.add(result);
		
		if (indent)
			indented.add(result);
		
		return result;
	}
	
	public String get() {
		if (value == null) {
			try {
				value = internalGet();
			} catch (IOException e) {
				// The empty string is cached too, so a failed build is not retried.
				value = ""; //$NON-NLS-1$
				CorePlugin.error("Error creating makefile from template.", e); //$NON-NLS-1$
			}
		}
		
		return value;
	}
	
	private String internalGet() throws IOException {
		StringBuilder result = new StringBuilder(128);
		// One buffer is reused for all fragments; append flips it before copying and clears it
		// after.
		CharBuffer buf = CharBuffer.allocate(2048);
		
		for (FileTemplate next : templates) {
			ensureBlankLine(result, indented.contains(next));
			append(result, next, buf);
		}
		
		return result.toString();
	}
	
	private void ensureBlankLine(StringBuilder buf, boolean indent) {
		int index = buf.length() -1;
		
		// An empty text gets no padding, so the first fragment starts at offset zero.
		if (index < 0)
			return;
		
		int count = 2;
		
		// Counts up to two trailing breaks, stepping over a '\r' before each '\n'; for "abc\n"
		// count ends at 1, so one break is added.
		while (count > 0 && index >= 0
		&& buf.charAt(index--) == '\n') {
			--count;
			
			if (index >= 0 && buf.charAt(index) == '\r')
				--index;
		}
		
		while (count-- > 0) {
			if (indent)
				buf.append('\t');
			buf.append(StringUtil.NEWLINE);
		}
	}
	
	private void append(StringBuilder text, FileTemplate template, CharBuffer buf) throws IOException {
		InputStreamReader reader = null;
		
		try {
			// The reader uses the platform default charset.
			reader = new InputStreamReader(template.open());
			
			while (reader.read(buf) > 0) {
				buf.flip();
				text.append(buf);
				buf.clear();
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					// ignore.
				}
			}
		}
	}
}
