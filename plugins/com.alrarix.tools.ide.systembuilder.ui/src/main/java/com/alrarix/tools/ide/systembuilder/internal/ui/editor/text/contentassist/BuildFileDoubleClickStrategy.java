/*
 * Double-click handling that selects the text between a bracket or quote pair when the click lands
 * just after an opener or just before a closer, and otherwise falls back to the default selection.
 * doubleClicked tries the pairs in order, scanning forward from an opener or backward from a
 * closer while counting nesting. select then turns the two offsets into a range that excludes the
 * delimiters. A delimiter preceded by an odd run of backslashes on its line is ignored.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

public class BuildFileDoubleClickStrategy implements ITextDoubleClickStrategy {
  /**
   * Each entry is an opener then a closer, tried in this order; the first pair that yields a match
   * wins.
   */
  private final char[][] pairs = {{'[', ']'}, {'{', '}'}, {'(', ')'}, {'"', '"'}};

  private final ITextDoubleClickStrategy delegate = new DefaultTextDoubleClickStrategy();

  public BuildFileDoubleClickStrategy() {
    // intentionally blank
  }

  @Override
  public void doubleClicked(
      final ITextViewer viewer) {
    final IDocument doc = viewer.getDocument();
    // A match needs an unescaped opener at offset-1 or an unescaped closer at offset.
    final int offset = viewer.getSelectedRange().x;

    int close = -1;
    for (final char[] next : this.pairs) {
      if (lookingAt(doc, offset - 1, next[0])) {
        close = searchForward(doc, offset, next[0], next[1]);
      } else if (lookingAt(doc, offset, next[1])) {
        close = searchBackward(doc, offset, next[0], next[1]);
      }

      if (close >= 0) {
        break;
      }
    }

    if (close >= 0) {
      select(viewer, offset, close);
    } else {
      this.delegate.doubleClicked(viewer);
    }
  }

  private void select(
      final ITextViewer viewer,
      final int open,
      final int close) {
    // Forward matches lie after the caret and select open up to close; backward matches lie before
    // it, so the range starts after the opener. For "[a[b]c]" with the caret at 6, the opener is
    // at 0 and the range is offset 1, length 5, "a[b]c".
    if (close >= open) {
      viewer.setSelectedRange(open, close - open);
    } else {
      viewer.setSelectedRange(close + 1, open - close - 1);
    }
  }

  private boolean lookingAt(
      final IDocument doc,
      final int offset,
      final char ch) {
    // An offset at or past the end of the document gives false before any read.
    boolean result = (doc.getLength() - offset) >= 1;

    if (result) {
      try {
        final char lookingAt = doc.getChar(offset);
        result = lookingAt == ch;

        // Nothing precedes offset 0, so the escape check is skipped there.
        if (result && (offset > 0)) {
          result = !isEscaped(doc, offset);
        }
      } catch (final BadLocationException e) {
        result = false;
      }
    }

    return result;
  }

  private int searchForward(
      final IDocument doc,
      final int offset,
      final char ch1,
      final char ch2) {
    int result = -1;

    int nesting = 0;
    try {
      // Indices below are relative to this substring, so the escape checks and the result add
      // offset back. In "[a[b]c]" with the caret at 1, the inner '[' raises nesting to 1, its ']'
      // lowers it to 0, and the last ']' at substring index 5 drops it below zero, giving document
      // offset 6.
      final String searchSpace = doc.get(offset, doc.getLength() - offset);
      int index = 0;
      while (index < searchSpace.length()) {
        int nextCh1 = searchSpace.indexOf(ch1, index);
        while ((nextCh1 >= 0) && isEscaped(doc, offset + nextCh1)) {
          nextCh1 = searchSpace.indexOf(ch1, nextCh1 + 1);
        }

        int nextCh2 = searchSpace.indexOf(ch2, index);
        while ((nextCh2 >= 0) && isEscaped(doc, offset + nextCh2)) {
          nextCh2 = searchSpace.indexOf(ch2, nextCh2 + 1);
        }

        if ((nextCh1 < 0) && (nextCh2 < 0)) {
          result = nextCh2;
          break;
        }

        // Equal indices occur only for the quote pair, where opener and closer are the same
        // character, so the first unescaped quote ends the search.
        if (nextCh1 == nextCh2) {
          result = nextCh2;
          break;
        } else if ((nextCh1 >= 0) && (nextCh1 < nextCh2)) {
          ++nesting;
          index = nextCh1 + 1;
        } else {
          --nesting;
          index = nextCh2 + 1;
        }

        if (nesting < 0) {
          result = nextCh2;
          break;
        }
      }
    } catch (final BadLocationException e) {
      result = -1;
    }

    // result needs to be relative to the document
    if (result >= 0) {
      result += offset;
    }

    return result;
  }

  private int searchBackward(
      final IDocument doc,
      final int offset,
      final char ch1,
      final char ch2) {
    int result = -1;

    int nesting = 0;

    try {
      // This search space starts at 0, so its indices are already document offsets; here nesting
      // counts the closers met before an opener.
      final String searchSpace = doc.get(0, offset);

      for (int index = offset - 1; index >= 0;) {
        int nextCh1 = searchSpace.lastIndexOf(ch1, index);
        while ((nextCh1 >= 0) && isEscaped(doc, nextCh1)) {
          nextCh1 = searchSpace.lastIndexOf(ch1, nextCh1 - 1);
        }

        int nextCh2 = searchSpace.lastIndexOf(ch2, index);
        while ((nextCh2 >= 0) && isEscaped(doc, nextCh2)) {
          nextCh2 = searchSpace.lastIndexOf(ch2, nextCh2 - 1);
        }

        if ((nextCh1 < 0) && (nextCh2 < 0)) {
          result = -1;
          break;
        }

        if (nextCh1 == nextCh2) {
          result = nextCh1;
          break;
        } else if (nextCh2 > nextCh1) {
          ++nesting;
          index = nextCh2 - 1;
        } else {
          --nesting;
          index = nextCh1 - 1;
        }

        if (nesting < 0) {
          result = nextCh1;
          break;
        }
      }
    } catch (final BadLocationException e) {
      result = -1;
    }

    return result;
  }

  /**
   * Counts the backslashes directly before offset on the same line; an odd count escapes the
   * character, so one backslash before '[' escapes it and two do not.
   */
  private boolean isEscaped(
      final IDocument doc,
      final int offset) {
    boolean result = false;

    try {
      final int line = doc.getLineOfOffset(offset);
      final int start = doc.getLineOffset(line);
      final String text = doc.get(start, offset - start);

      int backslashes = 0;
      for (int i = text.length() - 1; (i >= 0) && (text.charAt(i) == '\\'); --i) {
        ++backslashes;
      }

      result = (backslashes % 2) != 0;
    } catch (final BadLocationException e) {
      result = false;
    }

    return result;
  }
}
