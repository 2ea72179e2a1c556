package com.alrarix.tools.ide.mat.core.collection;

/**
 * Interface that represents an iterator for <tt>IMemoryEvent</tt>
 *
 */
public interface IMemoryEventIterator
{
    /**
     * Goes to the specified row
     * @param row the row to go to
     * @return true if the row exists
     * @throws DataCollectionException
     */
    boolean absolute(int row) throws DataCollectionException;

    /**
     * Goes to the next row
     * @return the next event if any, null otherwise
     * @throws DataCollectionException
     */
    IMemoryEvent next() throws DataCollectionException;

    /**
     * Goes to the previous row
     * @return the previous event if any, null otherwise
     * @throws DataCollectionException
     */
    IMemoryEvent previous() throws DataCollectionException;

    /**
     * Frees resources
     * @throws DataCollectionException
     */
    void close() throws DataCollectionException;
}
