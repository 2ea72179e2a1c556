package com.alrarix.tools.ide.emf.parser;

import com.alrarix.tools.ide.emf.parser.ILocationInfo.Range;

/**
 * Protocol whereby an implementation may be notified of the addition
 * ({@link #rangeAdded(Range)}), update ({@link #rangeUpdated(Range)}), or removal
 * ({@link #rangeRemoved(Range)}) of a character range, and which allows
 * {@link #lineOfOffset(int) translation} between character offsets and line positions.
 *
 */
public interface ITextPositionLocator {

    /**
     * Computes the offset from the beginning of a document at which a given position
     * within a particular line occurs.
     *
     * @param line the line in which to determine a character offset
     * @param positionInLine the character position in the line at which to find a
     *  character offset within the overall document
     * @return the character offset of {@code line, positionInLine} in the overall document
     */
    int offsetOfPosition(int line, int positionInLine);

    /**
     * Obtains the line at which a particular character offset occurs.
     *
     * @param offset the character offset to find
     * @return the line number at which the offset occurs
     */
    int lineOfOffset(int offset);

    /**
     * Notification that a range has been added.
     *
     * @param range the range that has been added
     */
    void rangeAdded(Range range);

    /**
     * Notification that a range has been removed.
     *
     * @param range the range that has been removed
     */
    void rangeRemoved(Range range);

    /**
     * Notification that a range has been updated.
     *
     * @param range the range that has been updated
     */
    void rangeUpdated(Range range);
}
