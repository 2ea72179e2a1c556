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
 * This class implements an
 * {@link java.io.OutputStream output stream filter} that treats the stream as a
 * sequence of lines and runs each line through a list of {@link IFilter
 * filters}.
 */
public class LineFilteringOutputStream extends OutputStream {
  /**
   * Receives every byte unchanged, whatever the filters decide; filtering only observes the data.
   */
  private final OutputStream outputStream;

  /**
   * Filters that reject a line are removed. Once the list is empty, writes skip buffering and go
   * straight to the underlying stream.
   */
  private final List<IFilter> filters = new ArrayList<IFilter>(3);

  /**
   * Holds the text after the last newline seen, until a later newline or close completes the line.
   */
  private final StringBuilder lineBuffer = new StringBuilder();

  /**
   * Constructor.
   * 
   * @param outputStream the underlying stream
   * @param filter the initial filter
   */
  public LineFilteringOutputStream(OutputStream outputStream, IFilter... filter) {
    this.outputStream = outputStream;
    filters.addAll(Arrays.asList(filter));
  }

  /**
   * Constructor.
   * 
   * @param filter the initial filter
   */
  public LineFilteringOutputStream(IFilter... filter) {
    // Output is discarded, so this stream is useful only for what the filters capture.
    this(new NullOutputStream(), filter);
  }

  /**
   * @param filter the filter to add to this object
   */
  public void addFilter(IFilter filter) {
    filters.add(filter);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.OutputStream#write(int)
   */
  @Override
  public void write(int b) throws IOException {
    if (!filters.isEmpty()) {
      // line filtering is enabled

      lineBuffer.append((char) b);
      // Each byte becomes one char, so a multi-byte character reaches the filters as separate
      // chars.
      filterLines(false);
    }

    // Filtering runs before the write, so filters see a line even if the underlying write then
    // fails.
    outputStream.write(b);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if ((off < 0) || (len < 0) || (off > b.length - len)) {
      throw new IndexOutOfBoundsException();
    } else if (len > 0) {
      if (!filters.isEmpty()) {
        // line filtering is enabled

        lineBuffer.append(new String(b, off, len));
        // Bytes are decoded with the platform default charset, one call at a time.
        filterLines(false);
      }

      outputStream.write(b, off, len);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.OutputStream#close()
   */
  @Override
  public void close() throws IOException {
    // Close passes any unterminated final line to the filters before closing the underlying
    // stream.
    if (!filters.isEmpty()) {
      // line filtering is enabled
      filterLines(true);
    }

    outputStream.close();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.OutputStream#flush()
   */
  @Override
  public void flush() throws IOException {
    // Flushing leaves the partial-line buffer untouched; only a newline or close hands text to the
    // filters.
    outputStream.flush();
  }

  /**
   * Hands each newline-terminated line in the buffer to the filters and keeps the remainder. With
   * endOfInput and no newline pending, the remainder is passed as is, without trimming.
   */
  private void filterLines(boolean endOfInput) {
    int i = lineBuffer.indexOf("\n");

    if (i >= 0) {
      String buf = lineBuffer.toString();

      while (i >= 0) {
        // line terminator at offset i

        // skip trailing whitespace
        int end = i;

        // Strips trailing chars up to and including space, so "abc \r\n" is filtered as "abc".
        while (end > 0 && buf.charAt(end - 1) <= ' ') {
          end--;
        }

        // Lines that are empty after trimming are never given to the filters.
        if (end > 0) {
          // non-blank line
          filter(buf.substring(0, end));
        }

        // Each pass drops the handled line and its terminator.
        buf = buf.substring(i + 1);
        i = buf.indexOf("\n");
      }

      // Only the text after the last newline survives; for example, "a\nbc" leaves "bc".
      lineBuffer.setLength(0);
      lineBuffer.append(buf);
    } else if (endOfInput) {
      if (lineBuffer.length() > 0) {
        // The final line is not trimmed, so a whitespace-only tail still reaches the filters.
        filter(lineBuffer.toString());
      }

      lineBuffer.setLength(0);
    }
  }

  private void filter(String line) {
    // The iterator's remove drops rejected filters during the loop; the remaining filters still
    // see this line.
    for (Iterator<IFilter> iter = filters.iterator(); iter.hasNext();) {
      IFilter f = iter.next();

      if (!f.filterLine(line)) {
        iter.remove();
      }
    }
  }

  /**
   * Interface implemented by line filters.
   */
  public interface IFilter {
    /**
     * Processes a single line of output.
     * 
     * @param line the line
     * @return {@code true} if the line was accepted for further processing by
     *         the filter
     */
    public boolean filterLine(String line);
  }

  /**
   * Interface implemented by line filters that collect data from the lines
   * provided by the caller. Implementers of this interface should iterate over
   * and return the collection of string representations of the data obtained
   * from the lines.
   */
  public interface ICapturingFilter extends IFilter, Iterable<String> {
    /**
     * @return the number of elements in this collection
     */
    public int size();

    /**
     * @return {@code true} if this collection is empty
     */
    public boolean isEmpty();
  }

  /**
   * A {@link ICapturingFilter} that stores a single result value.
   */
  protected static abstract class SingleResultFilter implements
      ICapturingFilter {
    /**
     * Null means no result; isEmpty, size and iterator all depend on this.
     */
    private String result;

    public final boolean isEmpty() {
      return (result == null);
    }

    public final int size() {
      return (result == null ? 0 : 1);
    }

    public final String getResult() {
      return result;
    }

    protected final void setResult(String result) {
      this.result = result;
    }

    public final Iterator<String> iterator() {
      // Returns a fresh iterator on each call; it yields nothing while the result is null.
      return new SingletonIterator<String>(result);
    }
  }

  /**
   * A {@link java.util.Iterator} for single elements. Iteration ends after a
   * single call to {@link #next()}.
   */
  private static class SingletonIterator<E> implements Iterator<E> {
    private E element;

    /**
     * Constructor.
     * 
     * @param element the element
     */
    SingletonIterator(E element) {
      this.element = element;
    }

    public boolean hasNext() {
      // A null element counts as no element, so next never returns null.
      return (element != null);
    }

    public E next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }

      E result = element;

      // Clearing the field ends iteration after one call to next.
      element = null;
      return result;
    }

    public void remove() {
      throw new UnsupportedOperationException("remove");
    }
  }

  /**
   * A {@link ICapturingFilter} that stores zero, one, or more result values.
   */
  protected static abstract class MultiResultFilter implements
      ICapturingFilter {
    private List<String> results = new ArrayList<String>(3);

    public final boolean isEmpty() {
      return results.isEmpty();
    }

    public final int size() {
      return results.size();
    }

    public final List<String> getResults() {
      // This is a read-only view that also shows results added later.
      return Collections.unmodifiableList(results);
    }

    protected final void addResult(String result) {
      results.add(result);
    }

    protected final void removeResult(String result) {
      // Removes only the first equal entry; nothing happens if it is absent.
      results.remove(result);
    }

    public final Iterator<String> iterator() {
      return getResults().iterator();
    }
  }

  /**
   * A {@link ICapturingFilter} that always returns {@code false} and stores the
   * first line received in the {@link #getResult() result}.
   */
  public static class FirstLine extends SingleResultFilter implements
      ICapturingFilter {
    /**
     * Rejecting the line gets this filter removed, so only the first non-blank line is stored.
     */
    public synchronized boolean filterLine(String line) {
      setResult(line);
      return false;
    }
  }

  /**
   * A {@link ICapturingFilter} that always returns {@code true} and stores the
   * last line received in the {@link #getResult() result}.
   */
  public static class LastLine extends SingleResultFilter implements
      ICapturingFilter {
    /**
     * Accepting every line keeps the filter active, so each later line overwrites the result.
     */
    public synchronized boolean filterLine(String line) {
      setResult(line);
      return true;
    }
  }

  /**
   * Holds the matching shared by the regex filters; subclasses decide for each match whether
   * matching continues.
   */
  private static abstract class AbstractRegexp {
    private final Matcher matcher;

    private final int groupCount;

    /**
     * This array is reused for every match, so anything that keeps it must copy it.
     */
    private final String[] groupsMatched;

    /**
     * Constructor.
     * 
     * @param pattern The regular expression
     */
    AbstractRegexp(String pattern) {
      Pattern p = Pattern.compile(pattern);

      // One matcher is reset for each line; filterLine is synchronized because the matcher holds
      // state.
      matcher = p.matcher("");
      groupCount = matcher.groupCount();
      groupsMatched = (groupCount > 0 ? new String[groupCount]
          : null);
    }

    /**
     * @return the group count
     */
    final int getGroupCount() {
      return groupCount;
    }

    public synchronized boolean filterLine(String line) {
      boolean result = true;

      matcher.reset(line);

      // Stops at the first addResult that returns false, and returns that value so the filter can
      // be removed. A line with no match returns true.
      while (result && matcher.find()) {
        switch (groupCount) {
          case 0:
            result = addResult(matcher.group());
            break;

          case 1:
            // The group's text is null when the group did not take part in the match.
            groupsMatched[0] = matcher.group(1);

            result = addResult(groupsMatched);
            break;

          default:
            for (int i = 0; i < groupCount; i++) {
              groupsMatched[i] = matcher.group(i + 1);
            }

            result = addResult(groupsMatched);
            break;
        }
      }

      return result;
    }

    /**
     * Adds a result value for a subclass to handle however it wishes.
     * 
     * @param result the value
     * @return a value that {@link #filterLine(String)} will return
     * @see #getGroupCount()
     */
    abstract boolean addResult(String result);

    /**
     * Adds results for a subclass to handle however it wishes. The default
     * implementation accepts only a single value and returns the result of
     * calling {@link #addResult(String)} with the first element in the array.
     * 
     * @param results the results
     * @return a value that {@link #filterLine(String)} will return
     * @see #getGroupCount()
     */
    boolean addResult(String[] results) {
      // With several groups, only the first group's text is used.
      return addResult(results[0]);
    }
  }

  /**
   * Implements an {@link IFilter} that searches a regular expression. The
   * expression must contain not more than one group. Matching terminates as
   * soon as a match is found.
   */
  public static class Regexp extends AbstractRegexp implements
      ICapturingFilter {
    private String result;

    /**
     * Constructor.
     * 
     * @param pattern the regular expression
     */
    public Regexp(String pattern) {
      super(pattern);
    }

    @Override
    boolean addResult(String result) {
      this.result = result;
      // Returning false ends matching on this line and gets the filter removed, so only the first
      // match is kept.
      return false;
    }

    /**
     * @return the matching string
     */
    public String getResult() {
      return result;
    }

    public final boolean isEmpty() {
      return (result == null);
    }

    public final int size() {
      return (result == null ? 0 : 1);
    }

    public final Iterator<String> iterator() {
      return new SingletonIterator<String>(result);
    }
  }

  /**
   * Implements an {@link IFilter} that searches a regular expression. The
   * expression must contain no more than one group. Matching continues to the
   * end of the line.
   * 
   * @see #getResults()
   */
  public static class RegexpList extends AbstractRegexp implements
      ICapturingFilter {
    private List<String> results;

    /**
     * Constructor.
     * 
     * @param pattern the regular expression
     */
    public RegexpList(String pattern) {
      super(pattern);
      this.results = new ArrayList<String>(3); // instance creation same as
      // MultiResultFilter.results
    }

    @Override
    boolean addResult(String result) {
      results.add(result);
      // Keeps every match in every line; for example, pattern "[0-9]+" on "a1 b22" adds "1" and
      // then "22".
      return true;
    }

    /**
     * @return the list of matching strings; the list is unmodifiable
     */
    public List<String> getResults() {
      return Collections.unmodifiableList(results);
    }

    public final boolean isEmpty() {
      return results.isEmpty();
    }

    public final int size() {
      return results.size();
    }

    public final Iterator<String> iterator() {
      return getResults().iterator();
    }
  }

  /**
   * Implements an {@link IFilter} that searches a regular expression. The
   * expression must contain at least one group. Matching continues to the end
   * of the line.
   * Do not use it if group count would be zero
   * @see #getResults()
   */
  public static class RegexpGroups extends AbstractRegexp implements IFilter,
      Iterable<String[]> {
    private List<String[]> results;

    /**
     * Constructor.
     * 
     * @param pattern the regular expression; must contain at least one capturing
     * group
     */
    public RegexpGroups(String pattern) {
      super(pattern);
      // A pattern without groups would route matches to addResult(String), which throws.
      if (getGroupCount() < 1) {
        throw new IllegalArgumentException(
            "pattern does not have capturing groups");
      }
      this.results = new ArrayList<String[]>(3); // instance creation same as
      // MultiResultFilter.results
    }

    @Override
    boolean addResult(String[] results) {
      // The array is shared across matches; storing it uncopied would leave every entry holding
      // the last match.
      this.results.add(results.clone()); // clone before adding to list
      return true;
    }

    /**
     * This method should never be called. If it is called, an immediate
     * {@link UnsupportedOperationException} is thrown.
     */
    @Override
    public boolean addResult(String result) {
      throw new UnsupportedOperationException(
          "should not be able to call addResult(String)");
    }

    /**
     * @return the list representing the matches; the list is unmodifiable
     */
    public List<String[]> getResults() {
      return Collections.unmodifiableList(results);
    }

    public final boolean isEmpty() {
      return results.isEmpty();
    }

    /**
     * @return the number of matches; NOT the number of groups
     */
    public final int size() {
      return results.size();
    }

    public final Iterator<String[]> iterator() {
      return getResults().iterator();
    }
  }
}
