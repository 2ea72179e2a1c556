package com.alrarix.tools.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An output stream that wraps another {@code OutputStream}, allowing one or more filters to be applied thereto. A
 * filter can be any object that implements the {@code IFilter} interface. The following filters are predefined
 * <ul>
 * <li>{@code FirstLine} - a {@link ICapturingFilter capturing filter} that captures the first line written to the
 * stream</li>
 * <li>{@code LastLine} - a {@link ICapturingFilter capturing filter} that captures the last line written to the stream</li>
 * <li>{@code Regexp} - a {@link ICapturingFilter capturing filter} that captures a single expression belonging to a line of text
 * matching a given regular expression. If the regular expression does not have a capturing group, the first occurrence
 * of the regular expression pattern in the line of text is captured. Otherwise, the first occurrence of the first
 * capturing group is captured.</li>
 * <li>{@code RegexpList} - a {@link ICapturingFilter capturing filter} that captures every occurrence of a given regular
 * expression (or of its first capturing group) in the lines of text</li>
 * <li>{@code RegexpGroups} - a {@link IFilter filter} that captures all of the capturing group matches for each line of text
 * matching a given regular expression. The regular expression must have at least one capturing group</li>
 * </ul>
 * {@code Regexp}, {@code RegexpList}, and {@code RegexpGroups} filters can be enhanced to perform some arbitrary work
 * by extending the class and overriding {@code addResult}. However, overriding {@code addResult} does not preclude
 * storing the matched result in an internal {@code List} via any of the supplied {@code addResult} variants prior to
 * performing the extension work.
 */
public class LineFilteringOutputStream extends OutputStream {

	public interface IFilter {

		/**
		 * Returns true to keep receiving lines. Returning false makes the stream remove this
		 * filter, and it sees no later line.
		 */
		public boolean filterLine(String line);

	}

	public interface ICapturingFilter extends IFilter, Iterable<String> {

		int size();

		boolean isEmpty();
	}

	public static class FirstLine extends SingleResultFilter implements ICapturingFilter {

		@Override
		public synchronized boolean filterLine(String line) {
			setResult(line);
			// Returning false drops the filter after one line, so only the first non-blank line is
			// kept.
			return false;
		}

	}

	public static class LastLine extends SingleResultFilter implements ICapturingFilter {

		@Override
		public synchronized boolean filterLine(String line) {
			setResult(line);
			// Kept for every line, so the result is overwritten until the stream closes.
			return true;
		}

	}

	public static class Regexp extends AbstractRegexp implements ICapturingFilter {

		private String result;

		public Regexp(String pattern) {
			super(pattern);
		}

		/**
		 * Stores the result and stops further filtering.
		 *
		 * @param result
		 *            - the result to add
		 */
		@Override
		boolean addResult(String result) {
			this.result = result;
			// Returning false makes the stream drop this filter after its first match, so later
			// lines never replace the result.
			return false;
		}

		/**
		 * Retrieves the first captured result, or {@code null} if no results have been captured. If
		 * {@code addResult(String)} is overridden, this method will not return a captured result
		 *
		 * @return the first captured group
		 */
		public String getResult() {
			return result;
		}

		@Override
		public final boolean isEmpty() {
			return result == null;
		}

		@Override
		public final int size() {
			return result == null ? 0 : 1;
		}

		@Override
		public final Iterator<String> iterator() {
			return new SingletonIterator<String>(result);
		}
	}

	public static class RegexpGroups extends AbstractRegexp implements IFilter, Iterable<String[]> {

		private List<String[]> results = new ArrayList<String[]>(3);

		/**
		 * A filter that captures the string of each capturing group of a regular expression. The array size of each
		 * captured result is equal to the number of capturing groups within the regular expression. It is illegal for
		 * this expression to have no capturing groups.
		 *
		 * @param pattern
		 */
		public RegexpGroups(String pattern) {
			super(pattern);
			// This guarantees groupsMatched exists, so every match goes to addResult(String[]) and
			// never to the String variant below.
			if (getGroupCount() < 1) {
				throw new IllegalArgumentException("pattern does not have capturing groups");
			}
		}

		/**
		 * The overriding method must not call this implementation
		 *
		 * @throws UnsupportedOperationException
		 *             if invoked
		 */
		@Override
		public boolean addResult(String result) {
			throw new UnsupportedOperationException("should not be able to call addResult(String)");
		}

		/*
		 * If overridden, this method will <i>not</i> be invoked. The internal list is <i> not</i> populated.
		 *
		 * @return true - continue filtering
		 */
		@Override
		boolean addResult(String[] result) {
			// Cloned because the caller refills the same array on the next match.
			results.add(result.clone());
			return true;
		}

		/**
		 * Retrieves all captured groups
		 *
		 * @return a list of all captured groups
		 */
		public List<String[]> getResults() {
			// A read-only view that reflects results added later.
			return Collections.unmodifiableList(results);
		}

		public final boolean isEmpty() {
			return results.isEmpty();
		}

		public final int size() {
			return results.size();
		}

		@Override
		public final Iterator<String[]> iterator() {
			return this.getResults().iterator();
		}
	}

	public static class RegexpList extends AbstractRegexp implements ICapturingFilter {

		private List<String> results = new ArrayList<String>(3);

		public RegexpList(String pattern) {
			super(pattern);
		}

		@Override
		boolean addResult(String result) {
			results.add(result);
			return true;
		}

		public List<String> getResults() {
			return Collections.unmodifiableList(results);
		}

		@Override
		public final boolean isEmpty() {
			return results.isEmpty();
		}

		@Override
		public final int size() {
			return results.size();
		}

		@Override
		public final Iterator<String> iterator() {
			return this.getResults().iterator();
		}
	}

	protected static abstract class MultiResultFilter implements ICapturingFilter {

		private List<String> results = new ArrayList<String>(3);

		public final boolean isEmpty() {
			return results.isEmpty();
		}

		public final int size() {
			return results.size();
		}

		/**
		 * Retrieves the list of captured results
		 *
		 * @return a list of the captured results
		 */
		public final List<String> getResults() {
			return Collections.unmodifiableList(results);
		}

		protected final void addResult(String result) {
			results.add(result);
		}

		protected final void removeResult(String result) {
			// Removes only the first equal entry.
			results.remove(result);
		}

		public final Iterator<String> iterator() {
			return getResults().iterator();
		}
	}

	/**
	 * Holds at most one result; null means empty.
	 */
	protected static abstract class SingleResultFilter implements ICapturingFilter {

		private String result;

		public final boolean isEmpty() {
			return result == null;
		}

		public final int size() {
			return result == null ? 0 : 1;
		}

		/**
		 * Retrieves the captured result
		 *
		 * @return the captured result
		 */
		public final String getResult() {
			return result;
		}

		protected final void setResult(String result) {
			this.result = result;
		}

		public final Iterator<String> iterator() {
			return new SingletonIterator<String>(result);
		}
	}

	/**
	 * The base class for regular expression filters
	 */
	private static abstract class AbstractRegexp {

		private final Matcher matcher;
		private final int groupCount;
		private final String[] groupsMatched;

		/**
		 * Creates a new line filter for a regular expression pattern
		 *
		 * @param pattern
		 *            - the regular expression pattern
		 */
		AbstractRegexp(String pattern) {
			this.matcher = Pattern.compile(pattern).matcher("");
			groupCount = matcher.groupCount();
			// Null when the pattern has no groups; the switch only writes to it when there is at
			// least one.
			groupsMatched = groupCount > 0 ? new String[groupCount] : null;
		}

		final int getGroupCount() {
			return groupCount;
		}

		/**
		 * Synchronized because the one Matcher and the groupsMatched array are reused for every
		 * line. Every match in the line is reported until addResult returns false. The result
		 * tells the stream whether to keep this filter, and a line with no match keeps it.
		 */
		public synchronized boolean filterLine(String line) {
			boolean result = true;
			matcher.reset(line);
			while (result && matcher.find()) {
				switch (groupCount) {
				case 0:
					result = addResult(matcher.group());
					break;
				case 1:
					// The same array is passed for every match, so a receiver that keeps it must
					// copy it. A group that took no part in the match is null.
					groupsMatched[0] = matcher.group(1);
					result = addResult(groupsMatched);
					break;
				default:
					for (int i = 0; i < groupCount; ++i) {
						groupsMatched[i] = matcher.group(i + 1);
					}
					result = addResult(groupsMatched);
					break;
				}
			}
			return result;
		}

		abstract boolean addResult(String result);

		boolean addResult(String[] groups) {
			// By default only the first group is reported.
			return addResult(groups[0]);
		}
	}

	private static class SingletonIterator<E> implements Iterator<E> {

		private E element;

		SingletonIterator(E element) {
			this.element = element;
		}

		@Override
		public boolean hasNext() {
			// A null element counts as none, so a filter with no result yields an empty iterator.
			return element != null;
		}

		@Override
		public E next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			E result = element;
			element = null;
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove");
		}
	}

	private final List<IFilter> filters;
	private final OutputStream outputStream;
	private final StringBuilder lineBuffer;

	/**
	 * Creates a new filtering stream that wraps the specified stream and applies the specified filters to its output
	 *
	 * @param outputStream
	 *            - the stream to wrap
	 * @param filter
	 *            - the filters to apply
	 */
	public LineFilteringOutputStream(OutputStream outputStream, IFilter... filter) {
		filters = new ArrayList<IFilter>(3);
		lineBuffer = new StringBuilder();
		this.outputStream = outputStream;
		filters.addAll(Arrays.asList(filter));
	}

	/**
	 * Creates a new filtering stream that applies the specified filters
	 *
	 * @param filter
	 *            - the filters to apply
	 */
	public LineFilteringOutputStream(IFilter... filter) {
		// Output is discarded; only the filters see the text.
		this(new NullOutputStream(), filter);
	}

	/**
	 * Adds a filter that will be applied to subsequent output
	 *
	 * @param filter
	 *            - the filter to apply
	 */
	public void addFilter(IFilter filter) {
		filters.add(filter);

	}

	/**
	 * @see OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		// With no filters left, bytes pass straight through and nothing is buffered. Each byte is
		// widened to one char, with no charset decoding.
		if (!filters.isEmpty()) {
			lineBuffer.append((char) b);
			filterLines(false);
		}
		outputStream.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}
		else if ((off < 0) || (len < 0) || (off > b.length - len)) {
			throw new IndexOutOfBoundsException();
		}
		else if (len > 0) {
			if (!filters.isEmpty()) {
				// Decoded with the platform default charset.
				lineBuffer.append(new String(b, off, len));
				filterLines(false);
			}
			outputStream.write(b, off, len);
		}
	}

	@Override
	public void close() throws IOException {
		if (!filters.isEmpty()) {
			filterLines(true);
		}
		outputStream.close();
	}

	@Override
	public void flush() throws IOException {
		outputStream.flush();
	}

	/**
	 * Passes each complete line to the filters and keeps any text after the last newline for the
	 * next write. Trailing characters up to and including space ('\r', tabs, blanks) are dropped,
	 * and lines that are then empty are skipped. For example, "ab \r\n\r\ncd" yields only "ab" and
	 * leaves "cd" buffered.
	 */
	private void filterLines(boolean endOfInput) {
		int i = lineBuffer.indexOf("\n");
		if (i >= 0) {
			String buf = lineBuffer.toString();
			while (i >= 0) {
				int end = i;
				while ((end > 0) && (buf.charAt(end - 1) <= ' ')) {
					--end;
				}
				if (end > 0) {
					filter(buf.substring(0, end));
				}
				buf = buf.substring(i + 1);
				i = buf.indexOf("\n");
			}
			lineBuffer.setLength(0);
			lineBuffer.append(buf);
		}
		else if (endOfInput) {
			if (lineBuffer.length() > 0) {
				filter(lineBuffer.toString());
			}
			lineBuffer.setLength(0);
		}
	}

	/**
	 * A filter that returns false is removed here. Once all filters are removed, writes stop
	 * buffering text.
	 */
	private void filter(String line) {
		for (Iterator<IFilter> iter = filters.iterator(); iter.hasNext();) {
			if (!iter.next().filterLine(line)) {
				iter.remove();
			}
		}
	}
}
