package com.alrarix.tools.utils.collect;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Joins items with a separator, optionally wrapping lines that would exceed
 * a line limit.
 * 
 */
public class LineWrappingJoiner {
	/**
	 * Column limit used when limitLinesTo is never called.
	 */
	private static final int DEFAULT_LINE_LIMIT = 72;

	private final String itemSeparator;
	private final int itemSeparatorLength;
	/**
	 * Null means no wrapping, and lineLimit and tabIndentLines are then ignored.
	 */
	private String lineSeparator = null;
	private int lineLimit = DEFAULT_LINE_LIMIT;
	private boolean tabIndentLines = false;

	/**
	 * Returns a joiner which automatically places {@code itemSeparator} between consecutive elements.
	 */
	public static LineWrappingJoiner on(String itemSeparator) {
		if (itemSeparator == null) {
			throw new IllegalArgumentException("null itemSeparator");
		}
		return new LineWrappingJoiner(itemSeparator);
	}

	/**
	 * @throws NullPointerException
	 *             if itemSeparator is null
	 */
	private LineWrappingJoiner(String itemSeparator) {
		this.itemSeparator = itemSeparator;
		this.itemSeparatorLength = itemSeparator.length();
	}

	/**
	 * Copies the settings as they are now. Later changes to the prototype do not reach the copy.
	 */
	private LineWrappingJoiner(LineWrappingJoiner prototype) {
		this.itemSeparator = prototype.itemSeparator;
		this.itemSeparatorLength = prototype.itemSeparatorLength;
		this.lineSeparator = prototype.lineSeparator;
		this.lineLimit = prototype.lineLimit;
		this.tabIndentLines = prototype.tabIndentLines;
	}

	/**
	 * This setter and the two below change this joiner and return it. skipNulls and useForNull
	 * return copies instead.
	 */
	public LineWrappingJoiner separateLinesWith(String lineSeparator) {
		if (lineSeparator == null) {
			throw new IllegalArgumentException("null lineSeparator");
		}
		this.lineSeparator = lineSeparator;
		return this;
	}

	public LineWrappingJoiner limitLinesTo(int lineLimit) {
		// 0 is allowed. With a line separator set, every item after the first then starts a new
		// line.
		if (lineLimit < 0) {
			throw new IllegalArgumentException("negative lineLimit");
		}
		this.lineLimit = lineLimit;
		return this;
	}

	public LineWrappingJoiner tabIndentLines(boolean tabIndentLines) {
		this.tabIndentLines = tabIndentLines;
		return this;
	}

	/**
	 * Returns a joiner that skips {@code null} entries.
	 */
	public LineWrappingJoiner skipNulls() {
		// skipNulls and useForNull exclude each other: calling the other one afterwards throws
		// IllegalStateException.
		return new LineWrappingJoiner(this) {
			@Override
			public <A extends Appendable> A appendTo(A appendable, Iterable<?> parts) throws IOException {
				return super.appendTo(appendable, Iterables.filter(parts, Predicates.notNull()));
			}

			@Override
			public LineWrappingJoiner useForNull(String nullText) {
				throw new IllegalStateException("already skipping nulls");
			}
		};
	}

	/**
	 * Returns a joiner that substitutes the given string for any {@code null} entries.
	 */
	public LineWrappingJoiner useForNull(final String nullText) {
		if (nullText == null) {
			throw new IllegalArgumentException("nullString is null");
		}
		return new LineWrappingJoiner(this) {
			@Override
			String toString(Object part) {
				return (part == null) ? nullText : part.toString();
			}

			@Override
			public LineWrappingJoiner skipNulls() {
				throw new IllegalStateException("already substituting " + nullText + " for nulls");
			}
		};
	}

	/**
	 * Returns a part suitable for joining.
	 */
	String toString(Object part) {
		return String.valueOf(part);
	}

	public <A extends Appendable> A appendTo(A appendable, Iterable<?> parts) throws IOException {
		// lineLength counts the characters written since the last line separator.
		int lineLength = 0;
		Iterator<?> iter = parts.iterator();
		// The first item is never wrapped, even when it alone is longer than lineLimit.
		if (iter.hasNext()) {
			String part = toString(iter.next());
			int partLength = part.length();
			lineLength += partLength;
			appendable.append(part);
		}
		while (iter.hasNext()) {
			String part = toString(iter.next());
			int partLength = part.length();
			if (lineSeparator == null || // no line wrapping
							(lineLength + itemSeparatorLength + partLength) <= lineLimit) { // no line wrap, add separator
				appendable.append(itemSeparator);
				lineLength += itemSeparatorLength;
			} else { // over line limit, wrap line and then append item
				// On a wrap the line separator takes the place of the item separator rather than
				// following it.
				appendable.append(lineSeparator);
				lineLength = 0;
				if (tabIndentLines) {
					appendable.append('\t');
					// The tab counts as 8 columns, not 1.
					lineLength = 8;
				}
			}
			appendable.append(part);
			lineLength += partLength;
		}
		return appendable;
	}

	public final <A extends Appendable> A appendTo(A appendable, Object first, Object... rest) throws IOException {
		return appendTo(appendable, Lists.asList(first, rest));
	}

	public final <A extends Appendable> A appendTo(A appendable, Object[] parts) throws IOException {
		return appendTo(appendable, Arrays.asList(parts));
	}

	/**
	 * Returns a {@code StringBuilder} containing the joined item line wrapped and wrapped according to
	 * lineSeparator and lineLimit.
	 */
	public final StringBuilder appendTo(StringBuilder builder, Iterable<?> parts) {
		try {
			// The cast selects the Appendable overload. Without it the call could resolve back to
			// this method.
			this.appendTo((Appendable) builder, parts);
		} catch (IOException e) {
			// StringBuilder will never throw IOException.
			throw new AssertionError("Impossible exception: " + e.getLocalizedMessage());
		}
		return builder;
	}

	/**
	 * Returns a {@code StringBuilder} containing the joined inupt
	 */
	public final StringBuilder appendTo(StringBuilder builder, Object first, Object... rest) {
		return appendTo(builder, Lists.asList(first, rest));
	}

	/**
	 * Returns a {@code StringBuilder} containing the joined input.
	 */
	public final StringBuilder appendTo(StringBuilder builder, Object[] parts) {
		return appendTo(builder, Arrays.asList(parts));
	}

	public final String join(Iterable<?> parts) {
		StringBuilder result = new StringBuilder();
		appendTo(result, parts);
		return result.toString();
	}

	public final String join(Object first, Object... rest) {
		return join(Lists.asList(first, rest));
	}

	public final String join(Object[] parts) {
		return join(Arrays.asList(parts));
	}
}
