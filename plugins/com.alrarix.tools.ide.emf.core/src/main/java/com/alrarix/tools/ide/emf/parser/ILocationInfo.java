package com.alrarix.tools.ide.emf.parser;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Location info protocol.  This protocol provides access to
 * <ul>
 *     <li>the line that a particular {@code EObject} starts at</li>
 *     <li>the {@code [start, end)} character range that a particular
 *         {@code EObject} starts at</li>
 * </ul>
 * <p>
 * {@link #offset(int, int) Cursor offsetting} is also supported when the model currently
 * being edited is not yet {@link #commit() committed}, which requires updating the
 * location info maintained for the model to account for changes to a previously stored
 * model state.
 * <p>
 * The currently-committed location state is said to be the <em>original</em> state, from
 * which <em>offsets</em> are counted.  The <em>current</em> state is, therefore, the
 * location model's state that it has when an edit is initiated and nothing has yet been
 * committed.
 * </p>
 * <p>
 * A {@link Provider provider} supplies the {@code ILocationInfo} for a model URI.
 * </p>
 *
 */
public interface ILocationInfo {

    /**
     * Pushes an element onto the element/location tracking stack.  Each element that is
     * pushed on the stack must subsequently be {@link #pop() popped} from the stack
     * before the push operation's location info is {@link #commit() committed}.
     *
     * @param element the element to be pushed onto the element/location tracking stack
     * @return the pushed element's compound location range, which can be used to add child
     *     ranges from parser production rules handling the element's productions
     */
    CompoundRange push(EObject element);

    /**
     * Pops an element from the location tracking stack.
     *
     * @return the popped element
     */
    CompoundRange pop();

    /**
     * Associates a range with an element in the currently active pushed element.
     *
     * @param element the element whose location is being recorded
     * @param lineFrom the line at which the range starts
     * @param offsetFrom the line-relative offset at which the range starts
     * @return the range tracking the character range of the element
     */
    Range update(EObject element, int lineFrom, int offsetFrom);

    /**
     * Associates a character range with an element which is present in the element table
     * of the currently pushed compound range.
     *
     * @param element the element whose location is being recorded
     * @param lineFrom the line at which the range starts
     * @param offsetFrom the line-relative offset at which the range starts
     * @param lineTo the line at which the range ends
     * @param offsetTo the line-relative offset at which the range ends
     * @return the range tracking the character range of the element
     */
    Range update(EObject element, int lineFrom, int offsetFrom, int lineTo, int offsetTo);

    /**
     * Replaces the location range of an existing element.
     *
     * @param element the existing element whose location is being transferred to a newer one
     * @param replacement the new element to assume the location recorded for the original element
     * @return the element's current location range
     */
    Range replace(EObject element, EObject replacement);

    /**
     * Commits model edits performed since the last {@link #offset(int, int) reload} or
     * construction.
     */
    void commit();

    /**
     * Adjusts cursor position locations to account for changes.
     *
     * @param commitLine offset # of lines changed
     * @param commitColumn offset # of columns changed
     * @return the location info
     * @see ILocationInfo#commit()
     */
    ILocationInfo offset(int commitLine, int commitColumn);

    /**
     * Looks up the child range, if any, at a given character offset.
     *
     * @param offset the character offset at which to look up a child range
     * @return the child range at the offset, or {@code null} if no range contains the character
     *     in the current model
     */
    Range rangeAt(int offset);

    /* * * * * * * * * * * * * * * * *
     * Location Model Nodes          *
     * * * * * * * * * * * * * * * * */

    /**
     * Description of the location of an element in a character range.
     *
     */
    public interface Range extends Comparable<Range> {

        /**
         * The source line on which the element occurs in the current model.
         *
         * @return the source line on which the element occurs.
         */
        int getLine();

        /**
         * The character offset at which this element starts in the overall document.
         *
         * @return the start offset
         */
        int getStart();

        /**
         * The character offset at which this element ends in the overall document.
         *
         * @return the end offset
         */
        int getEnd();

        /**
         * Updates this character range's start and end positions.
         *
         * @param start the start position
         * @param end the end position
         */
        void update(int start, int end);

        /**
         * Updates this character range's position.
         *
         * @param start the start position
         * @param end the end position
         */
        void updatePosition(int start, int end);

        /**
         * Deletes this range, removing it from its containing compound range.
         */
        void delete();

        /**
         * Sets a {@code key} for this range, by which a {@link CompoundRange} can look it up.
         *
         * @param key the object to be used as a key for this range
         */
        void setKey(Object key);

        /**
         * Retrieves this range's key.
         *
         * @return the previously {@link #setKey(Object) set} key, if any, or {@code null} if none has
         *     been set
         */
        Object key();

        /**
         * Sets a data item to be associated with the element that this range describes in the current
         * model.
         *
         * @param data the data item to be set
         * @return the previous data item, if any
         */
        Object setData(Object data);

        /**
         * Retrieves any data associated with the element described by this range in the current model.
         *
         * @return the data item
         */
        Object getData();

        /**
         * Obtains the next child range in this range's enclosing compound range, if any.
         *
         * @return the range following this one, or {@code null} if there is no following range.
         */
        Range next();

        /**
         * Obtains the previous child range in this range's enclosing compound range, if any.
         *
         * @return the previous child range, or {@code null} if there is no previous range.
         */
        Range previous();

        /**
         * Queries whether this range is a {@link CompoundRange}.
         *
         * @return {@code true} if this range is a {@code CompoundRange}; {@code false} otherwise
         */
        boolean isCompound();

        /**
         * Obtains this range's enclosing compound range, if any.
         *
         * @return this range's parent, or {@code null} if this range is the
         *     {@link CompoundRange#isRoot() root range}
         */
        CompoundRange parent();

        /**
         * Obtains this range's nearest common ancestor range with some other range.
         *
         * @param other some other range
         * @return the nearest common ancestor range of this range and {@code other}
         */
        CompoundRange commonAncestor(Range other);

        /**
         * Obtains my location info model.
         *
         * @return the location info model to which I belong
         */
        ILocationInfo getLocationInfo();
    }

    /**
     * Specialization of a {@link Range} that aggregates other ranges.
     *
     */
    public interface CompoundRange extends Range {

        /**
         * Iterates over my children.
         *
         * @return my child ranges
         */
        Iterable<? extends Range> children();

        /**
         * Obtains a child range by {@link #setKey(Object) key}, if any.
         *
         * @param key the key with which to query
         * @return a child range with the specified {@code key}, or {@code null} if no child is stored
         *     with the given key
         */
        Range child(Object key);

        /**
         * Obtains a child range that is at the specified character offset.
         *
         * @param offset the character offset
         * @return my child which covers that offset, if any
         */
        Range childAt(int offset);

        /**
         * Determines whether this range describes an ancestor location of some other range.
         *
         * @param range some other range
         * @return {@code true} if this range is an ancestor of {@code range}; {@code false} otherwise
         */
        boolean isAncestorOf(Range range);

        /**
         * Queries whether this compound range is the root range.
         *
         * @return {@code true} if this compound range is the root range; {@code false} otherwise
         */
        boolean isRoot();
    }

    /* * * * * * * * * * * * * * * * *
     * Location Info Providers       *
     * * * * * * * * * * * * * * * * */

    /**
     * Provider for location info objects.
     *
     */
    public static interface Provider {

        /**
         * Acquires a location info model object for resource {@code uri}.
         *
         * @param uri the URI for which to acquire a location info model
         * @return the URI's corresponding location info model, or {@code null} if none is known
         *   to correspond to that URI
         */
        ILocationInfo getLocationInfo(URI uri);
    }
}
