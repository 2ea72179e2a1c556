/*
 * Turns result-set rows into per-kind trace counts, using the MemoryEventIterator base for the
 * connection, statement and result set. Each row yields one ITraceStatistics.KindCount built from
 * the trace kind and its count.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TraceStatKindIterator extends MemoryEventIterator 
{
    public TraceStatKindIterator(SQLDataCollector dataCollector, Connection conn, Statement preparedStatement, ResultSet rsSet)
    {
        super(dataCollector, conn, preparedStatement, rsSet);
    }

    
    /**
     * Reads only the current row by column label and does not move the cursor; a missing column
     * raises SQLException.
     */
    protected IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException
    {
        ResultSet result = getResultSet();

        int kind = result.getInt("trace_kind");
        long count = result.getLong("TRACES_COUNT_KIND");
        
        ITraceStatistics.KindCount traceKind = new ITraceStatistics.KindCount(kind, count); 
        
        return traceKind;
    }
}
