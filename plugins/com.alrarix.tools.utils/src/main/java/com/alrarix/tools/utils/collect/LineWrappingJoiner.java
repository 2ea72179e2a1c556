package com.alrarix.tools.utils.collect;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class brings together the constructs of Joiner and wrapping text
 * in to a single implementation.
 * 
 * <p>Method surface area:
 * <pre><blockquote>
 * <ul>
 * 		<li>{@link #on(String)} - start configuration of joiner with a String itemSeparator
 * 		    On creation the joiner has lineSeparator set to null, lineLimit at 72,
 * 		    tabIndentLines false and balanceParentheses false.
 * 	   </li>
 *     <li>{@link #separateLinesWith(String)} - the string to appear at the end of each line
 *     </li>
 *     <li>{@link #limitLinesTo(int)} - the line limit to honour
 *     </li>
 *     <li>{@link #tabIndentLines(boolean) tabIndentLines(true)} - insert
 *         a single '\t' at the start of each line
 *     </li>
 *     <li>{@link #balanceParentheses(boolean)}
 *     </li>
 *     <li>{@link #join(Object[])}
 *     </li>
 *     <li>{@link #join(Iterable)}
 *     </li>
 * </ul>
 * <p>
 * LineWrappingJoiner is designed to be reused once configured
 * if {@link #join(Object, Object...)} methods are used and if the configuration
 * isn't done so through an anonymous subclass.
 * <p>
 * Only sub class {@link #useForNull(String)} and {@link #skipNulls()} are allowed
 * to implement instances that should not be reused.
 * <pre></blockquote>
 */
public class LineWrappingJoiner {
	private static final int DEFAULT_LINE_LIMIT = 80 - 8;
	private final String itemSeparator;
	private final int itemSeparatorLength;
	/**
	 * null means never wrap: every item is joined with itemSeparator.
	 */
	private String lineSeparator = null;
	private int lineLimit = DEFAULT_LINE_LIMIT;
	private boolean tabIndentLines = false;
	private boolean balanceParentheses = false;

	/**
	 * Constructs the instance with the specified item separator.
	 */
	private LineWrappingJoiner(String itemSeparator) {
		this.itemSeparator = itemSeparator;
		this.itemSeparatorLength = itemSeparator.length();
	}

	private LineWrappingJoiner(LineWrappingJoiner prototype) {
		itemSeparator = prototype.itemSeparator;
		itemSeparatorLength = prototype.itemSeparatorLength;
		lineSeparator = prototype.lineSeparator;
		lineLimit = prototype.lineLimit;
		tabIndentLines = prototype.tabIndentLines;
		balanceParentheses = prototype.balanceParentheses;
	}

	public static LineWrappingJoiner on(String string) {
		// Rejected here because the constructor reads its length.
		if (string == null) {
			throw new IllegalArgumentException("null itemSeparator");
		}
		return new LineWrappingJoiner(string);
	}

	public LineWrappingJoiner separateLinesWith(String lineSeparator) {
		if (lineSeparator == null) {
			throw new IllegalArgumentException("null lineSeparator");
		}
		this.lineSeparator = lineSeparator;
		return this;
	}

	public LineWrappingJoiner limitLinesTo(int lineLimit) {
		// 0 is accepted. Each non-empty item after the first then goes on its own line.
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

	public LineWrappingJoiner balanceParentheses(boolean balanceParentheses) {
		this.balanceParentheses = balanceParentheses;
		return this;
	}

	/**
	 * Returns a copy of this joiner that ignores null parts.
	 */
	public LineWrappingJoiner skipNulls() {
		// The copy keeps its overrides because every setter returns this. Nulls are removed lazily
		// before wrapping.
		return new LineWrappingJoiner(this) {
			public <A extends Appendable> A appendTo(A appendable,
					Iterable<?> parts) throws IOException {
				return super.appendTo(appendable,
						Iterables.filter(parts, Predicates.notNull()));
			}

			public LineWrappingJoiner useForNull(String nullText) {
				throw new IllegalStateException("already skipping nulls");
			}
		};
	}

	/**
	 * Returns a copy of this joiner that writes nullString for null parts.
	 */
	public LineWrappingJoiner useForNull(final String nullString) {
		if (nullString == null) {
			throw new IllegalArgumentException("nullString is null");
		}
		// Nulls become nullString, and calling skipNulls on the result throws.
		return new LineWrappingJoiner(this) {
			String toString(Object part) {
				return (part == null) ? nullString : part.toString();
			}

			public LineWrappingJoiner skipNulls() {
				throw new IllegalStateException("already substituting "
						+ nullString + " for nulls");
			}
		};
	}

	String toString(Object part) {
		// String.valueOf writes "null" for a null part.
		return String.valueOf(part);
	}

	public <A extends Appendable> A appendTo(A appendable, Iterable<?> parts)
			throws IOException {
		int lineLength = 0;
		Iterator<?> iter = parts.iterator();
		// The first chunk is written without a length check, so a chunk longer than lineLimit
		// still appears whole on its own line.
		if (iter.hasNext()) {
			String chunk = nextChunk(iter);
			lineLength += chunk.length();
			appendable.append(chunk);
		}
		while (iter.hasNext()) {
			String chunk = nextChunk(iter);
			final int chunkLength = chunk.length();
			// The fit test counts the item separator, so a line ends before it would pass
			// lineLimit. On a wrap, the line separator replaces the item separator. Example: limit
			// 10, ", " and chunks abcd, efg, hi: 4 + 2 + 3 = 9 fits, but 9 + 2 + 2 = 13 wraps, so
			// hi starts a new line.
			if ((lineSeparator == null)
					|| ((lineLength + itemSeparatorLength + chunkLength) <= lineLimit)) {
				appendable.append(itemSeparator);
				lineLength += itemSeparatorLength;
			} else {
				appendable.append(lineSeparator);
				if (tabIndentLines) {
					appendable.append('\t');
					// The tab counts as 8 columns. The length of lineSeparator itself is never
					// counted.
					lineLength = 8;
				} else {
					lineLength = 0;
				}
			}
			appendable.append(chunk);
			lineLength += chunkLength;
		}
		return appendable;
	}

	/**
	 * Returns the next chunk from iter honouring the balanceParentheses
	 * setting in effect.
	 */
	private String nextChunk(Iterator<?> iter) {
		if (!balanceParentheses) {
			return toString(iter.next());
		} else {
			StringBuilder chunk = new StringBuilder();
			Parens parens = new Parens();
			chunk.append(toString(iter.next()));
			// While a bracket is still open, the following items join this chunk with
			// itemSeparator, so a wrap never falls inside brackets. Example: parts "f(a", "b)",
			// "c" with ", " give chunks "f(a, b)" and "c". An unclosed bracket pulls in all
			// remaining items.
			while (parens.update(chunk) && iter.hasNext()) {
				chunk.append(itemSeparator);
				chunk.append(toString(iter.next()));
			}
			return chunk.toString();
		}
	}

	public final <A extends Appendable> A appendTo(A appendable,
			Object first, Object... rest) throws IOException {
		return appendTo(appendable, Lists.asList(first, rest));
	}

	public final <A extends Appendable> A appendTo(A appendable, Object[] parts)
			throws IOException {
		return appendTo(appendable, Arrays.asList(parts));
	}

	public final StringBuilder appendTo(StringBuilder builder,
			Iterable<?> parts) {
		try {
			appendTo((Appendable) builder, parts);
			return builder;
		} catch (IOException e) {
			// shouldn't happen
			throw new AssertionError("Impossible exception: " + e.getLocalizedMessage());
		}
	}

	public final StringBuilder appendTo(StringBuilder builder, Object first,
			Object... rest) {
		return appendTo(builder, Lists.asList(first, rest));
	}

	public final StringBuilder appendTo(StringBuilder builder, Object[] parts) {
		return appendTo(builder, Arrays.asList(parts));
	}

	public final String join(Iterable<?> parts) {
		StringBuilder builder = new StringBuilder();
		appendTo(builder, parts);
		return builder.toString();
	}

	public final String join(Object first, Object... rest) {
		return join(Lists.asList(first, rest));
	}

	public final String join(Object[] parts) {
		return join(Arrays.asList(parts));
	}

	/**
	 * Stack of opening brackets not yet closed. index marks how much of the chunk has been
	 * scanned, so each update reads only newly appended text.
	 */
	private static final class Parens {
		private final List<String> parens;
		private int index;

		public Parens() {
			index = 0;
			parens = Lists.newArrayListWithExpectedSize(5);
		}

		boolean update(StringBuilder chunk) {
			final int len = chunk.length();
			while (index < len) {
				String open = getOpenParen(chunk.charAt(index));
				if (open != null) {
					parens.add(open);
				} else  {
					String close = getCloseParen(chunk.charAt(index));
					if (close != null) {
						rewind(close);
					}
				}
				index += 1;
			}
			return !parens.isEmpty();
		}

		private String getOpenParen(char ch) {
			switch (ch) {
			case '[':
				return "[";
			case '{':
				return "{";
			case '(':
				return "(";
			}
			return null;
		}

		private String getCloseParen(char ch) {
			switch (ch) {
			case ']':
				// Closing brackets map to their opening form so rewind can compare them with the
				// stack top.
				return "[";
			case '}':
				return "{";
			case ')':
				return "(";
			}
			return null;
		}

		private void rewind(String text) {
			final int pos = parens.size() - 1;
			// A closing bracket pops only when it matches the top of the stack. A mismatched one
			// is ignored, so "(]" stays open.
			if ((pos >= 0) && parens.get(pos).equals(text)) {
				parens.remove(pos);
			}
		}
	}
}
