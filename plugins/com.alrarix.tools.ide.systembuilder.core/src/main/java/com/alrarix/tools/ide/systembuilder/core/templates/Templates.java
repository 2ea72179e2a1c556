package com.alrarix.tools.ide.systembuilder.core.templates;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.expressions.IEnvironment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for template processing.
 */
public class Templates {

	/**
	 * Matches "${" plus one or more characters other than '}' plus "}"; "${}" does not match and
	 * stays literal text.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");
	
	private Templates() {
		super();
	}
	
	/**
	 * Create a template that produces a literal text value from a key's pattern.
	 * 
	 * @param key the key of the template to create
	 * 
	 * @return the new literal template
	 */
	public static ITemplate literal(TemplateKey key) {
		return new LiteralTemplate(key, key.pattern());
	}
	
	/**
	 * Parse a template pattern and create an appropriate template.
	 * 
	 * @param key the template key
	 * @param env the expression evaluation environment in which to parse
	 * 
	 * @return the parsed template
	 */
	public static ITemplate create(TemplateKey key, IEnvironment env) {
		
		String text = key.pattern();
		Matcher matcher = PATTERN.matcher(text);
		// Stays null until the first match, so a pattern with no expressions becomes one
		// LiteralTemplate holding the key.
		List<ITemplate> segs = null;
		int lastMatch = 0;

		while (matcher.find()) {
			if (segs == null) {
				segs = Lists.newArrayList();
			}

			if (matcher.start() > lastMatch) {
				// Text before this match; segments get null keys and only the composite carries
				// the key.
				segs.add(new LiteralTemplate(null, text.substring(lastMatch, matcher.start())));
			}
			
			// Example: "a${ x }b" yields literal "a", expression "x", literal "b".
			segs.add(new ExpressionTemplate(null, matcher.group(1).trim(), env));
			
			lastMatch = matcher.end();
		}
		
		ITemplate result;
		
		if (segs != null) {
			// Appends any text after the last match.
			if (lastMatch < text.length()) {
				segs.add(new LiteralTemplate(null, text.substring(lastMatch)));
			}
			
			result = new CompositeTemplate(key, segs);
		} else {
			result = new LiteralTemplate(key, text);
		}
		
		return result;
	}
}
