/*
 * Serves the content of a URL as a byte stream after expanding ${name} placeholders and
 * normalising line endings. The first read builds the whole expanded text in memory:
 * createDelegate reads the URL, resolveVariables splices in values through append and resolve, and
 * convertNewlines runs last. The result is wrapped in a ByteArrayInputStream that every later read
 * and close forward to. Decoding and encoding use the platform default charset.
 */
package com.alrarix.tools.utils;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.CharBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateInputStream extends InputStream {
	/**
	 * Matches ${name} only where no "${" begins inside the name, so inner placeholders match
	 * first: with the identity resolver "${a${b}}" becomes "${ab}" on one pass and "ab" on the
	 * next.
	 */
	static final String VARIABLE_PATTERN = "\\$\\{((?:.(?!\\$\\{))+?)\\}";
	
	private InputStream delegate;
	private URL source;
	private Function<String, String> variableResolver;
	private final Pattern variablePattern;

	public TemplateInputStream(URL source, Function<String, String> variableResolver, String variablePattern) {
		this.source = source;
		this.variableResolver = variableResolver;
		this.variablePattern = Pattern.compile(variablePattern);
	}
	
	public TemplateInputStream(URL source, Function<String, String> variableResolver) {
		this(source, variableResolver, VARIABLE_PATTERN);
	}
	
	public TemplateInputStream(URL source) {
		this(source, Functions.<String>identity(), VARIABLE_PATTERN);
	}
	
	private InputStream getDelegate() throws IOException {
		if (delegate == null)
			delegate = createDelegate();
		return delegate;
	}

	@Override
	public int read() throws IOException {
		return getDelegate().read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return getDelegate().read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return getDelegate().read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// The URL stream is closed inside createDelegate, so only the delegate needs closing here;
		// if nothing was read, nothing was opened.
		if (delegate != null)
			delegate.close();
	}
	
	private InputStream createDelegate() throws IOException {
		Reader reader = new InputStreamReader(source.openStream());
		StringBuilder result = new StringBuilder();
		try {
			CharBuffer buf = CharBuffer.allocate(2048);
			// read returns -1 at end of input; flip exposes the chars just read to append, and
			// clear readies the buffer for the next fill.
			while (reader.read(buf) > 0) {
				buf.flip();
				result.append(buf);
				buf.clear();
			}
		}
		finally {
			reader.close();
		}
		// Variables are expanded before newline conversion, so line endings inside resolved values
		// are normalised too.
		return new ByteArrayInputStream(convertNewlines(resolveVariables(result.toString())).getBytes());
	}

	private String resolveVariables(String text) {
		String result = text;
		Matcher m = variablePattern.matcher(text);
		if (m.find()) {
			StringBuilder buf = new StringBuilder(text.length());
			append(buf, text.substring(0, m.start()), m.group(1));
			int start = m.end();
			while (m.find()) {
				append(buf, text.substring(start, m.start()), m.group(1));
				start = m.end();
			}
			buf.append(text.substring(start, text.length()));
			// Rescans the spliced text until nothing matches, so values containing placeholders,
			// and outer placeholders exposed by inner ones, are expanded as well.
			result = resolveVariables(buf.toString());
		}
		return result;
	}

	private void append(StringBuilder buf, String text, String varName) {
		boolean clawBack = false;
		// A "~" prefix means that a value blank by StringUtil.isBlank inserts nothing and drops
		// one space or tab directly before the placeholder, e.g. "a ${~x}b" with blank x gives
		// "ab".
		if (!StringUtil.isBlank(varName) && varName.charAt(0) == '~') {
			clawBack = true;
			varName = varName.substring(1);
		}
		
		buf.append(text);
		String resolved = resolve(varName);
		if (clawBack && StringUtil.isBlank(resolved)) {
			int last = buf.length() - 1;
			if (last >= 0) {
				char ch = buf.charAt(last);
				if (ch == ' ' || ch == '\t')
					buf.deleteCharAt(last);
			}
		}
		else {
			buf.append(resolve(varName));
		}
	}

	private String resolve(String variable) {
		String result = variableResolver.apply(variable);
		// A null from the resolver leaves the bare name, without the ${} wrapper, in the output.
		if (result == null)
			result = variable;
		return result;
	}

	private String convertNewlines(String text) {
		String result;
		// A multi-character NEWLINE replaces each \n not already preceded by \r; a
		// single-character NEWLINE instead replaces each \r\n pair.
		if (StringUtil.NEWLINE.length() > 1)
			result = text.replaceAll("(?<!\r)\n", StringUtil.NEWLINE);
		else
			result = text.replace("\r\n", StringUtil.NEWLINE);
		return result;
	}

}
