package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * An abstract implementation of IMemoryEventIterator that uses a java.sql.ResultSet 
 * for all operations.
 *
 * Subclasses must implement getCurrentMemoryEvent() to create the IMemoryEvent
 * implementation that is returned by this iterator.
 * 
 * All database objects are closed when close() is called.
 */
public abstract class MemoryEventIterator implements IMemoryEventIterator, SQLConstants {
	
	ResultSet fResultSet;
	Connection fConn;
	Statement fStmt;
	SQLDataCollector fDataCollector;
	
	/**
	 * Constructs a new MemoryEventIterator which uses the specified resultSet
	 * for retrieving memory events.
	 *  
	 * @param conn
	 * @param stmt
	 * @param resultSet
	 */
	public MemoryEventIterator(SQLDataCollector dataCollector,
			Connection conn, Statement stmt, ResultSet resultSet) {
		super();
		fDataCollector = dataCollector;
		fConn = conn;
		fStmt = stmt;
		fResultSet = resultSet;
	}
	protected SQLDataCollector getSQLDataCollector() {
		return fDataCollector;
	}
	
	/**
	 * @return The result set for this iterator.
	 */
	public ResultSet getResultSet() {
		return fResultSet;
	}
	
	/**
	 * @return The connection used by this iterator to get its result set.
	 */
	protected Connection getConnection() {
		return fConn;
	}
	
	
	/* (non-Javadoc)
     * @see com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator#absolute(int)
     */
	public boolean absolute(int row) throws DataCollectionException{
		try {
			return fResultSet.absolute(row);
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}
	
	/* (non-Javadoc)
     * @see com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator#close()
     */
	public void close() throws DataCollectionException {
		try {
			fResultSet.close();
			fStmt.close();
			fConn.close();
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}
	
	/* (non-Javadoc)
     * @see com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator#next()
     */
	public IMemoryEvent next() throws DataCollectionException {
		ResultSet result = getResultSet();
		try {
			if (!result.next()) {
				return null;
			}
			return getNextMemoryEvent();
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/* (non-Javadoc)
     * @see com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator#previous()
     */
	public IMemoryEvent previous() throws DataCollectionException {
		ResultSet result = getResultSet();
		try {
			if (!result.previous()) {
				return null;
			}
			return getPreviousMemoryEvent();
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Override this function if the next event is not determined by the
	 * current row alone.  The default behaviour is to call getCurrentMemoryEvent().
	 * @return The next memory event.
	 * @throws SQLException
	 * @throws DataCollectionException
	 */
	protected IMemoryEvent getNextMemoryEvent() throws SQLException, DataCollectionException {
		return getCurrentMemoryEvent();
	}
	
	/**
	 * Override this function if the previous event is not determined by the
	 * current row alone.  The default behaviour is to call getCurrentMemoryEvent().
	 * 
	 * @return The previous memory event.
	 * @throws SQLException
	 * @throws DataCollectionException
	 */
	protected IMemoryEvent getPreviousMemoryEvent() throws SQLException, DataCollectionException {
		return getCurrentMemoryEvent();
	}

    /**
     * Implement this method to provide an IMemoryEvent for the current row
     * of the result set.
     * 
     * @throws SQLException
     * @throws DataCollectionException
     */
	protected abstract IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException;

}
