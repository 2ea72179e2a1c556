/*
 * Exports a session's memory trace events as rows of a spreadsheet over JDBC. The constructor
 * loads the driver class and builds the connection URL from the given file name. exportTraces
 * opens one connection from that URL and prints the sheet's table names and first-sheet rows to
 * standard output. It then walks the session's trace events, inserting one row per event through a
 * single reused Statement. SQL failures there are printed and rethrown as DataCollectionException,
 * and the connection is closed in every case.
 */
package com.alrarix.tools.ide.mat.core;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

//-------------------------------------------------------------------------------
//-------------------------------------------------------------------------------
// ExportToExcel exports the trace data of a session to an Excel file through
// the JDBC-ODBC bridge.
//-------------------------------------------------------------------------------
//-------------------------------------------------------------------------------
public class ExportToExcel 
{
	/**
	 * Loaded reflectively in the constructor so the driver can register itself with DriverManager
	 * before any connection is requested.
	 */
	static final String DRIVER_NAME= "sun.jdbc.odbc.JdbcOdbcDriver";
	/**
	 * Prefix of every URL built here; a dbFileName of "mat" gives the URL "jdbc:odbc:mat".
	 */
	static final String PROTOCOL_SUBPROTOCOL= "jdbc:odbc";
	
	/**
	 * Session whose trace events exportTraces reads; set once by the constructor.
	 */
	IMSession fMSession;
	// identifies the Excel file to go to
	String fURL;
	/**
	 * Any failure loading or instantiating the driver is printed and rethrown wrapped, so no
	 * instance exists without fURL set.
	 */
	public ExportToExcel(IMSession mSession, String dbFileName) throws DataCollectionException {
		fMSession = mSession;
		try {
			Class.forName(DRIVER_NAME).newInstance();
			// TODO: dbFile name should be user tunable
			fURL = PROTOCOL_SUBPROTOCOL + ":"  +  dbFileName; 
		} catch( Exception e ) {
			e.printStackTrace();
			throw new DataCollectionException(e);
		}
	}
	
	/**
	 * Prints one "catalog:schema:name:type" line per table, taken from columns 1 to 4 of
	 * DatabaseMetaData.getTables; SQL errors are printed and swallowed so the export goes on.
	 */
	protected void getTablesName(Connection conn) {
		try {
			DatabaseMetaData dbmd= conn.getMetaData();
			String[] types= {"TABLE"};
			// Null catalog and schema skip filtering on them, and "%" matches any table name.
			ResultSet set= dbmd.getTables(null, null, "%", types);
			while(set.next()) {
				String catalog= set.getString(1);
				String schema= set.getString(2);
				String data= set.getString(3);
				String type= set.getString(4);
				System.out.println(catalog+":"+schema+":"+data+":"+type);
			}
			set.close();
			
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Prints the first column of every row in the first sheet; errors are printed, not thrown.
	 */
	protected void getData(Connection conn) {

		try {
			// TODO: table name hard coded should be user tunalbe at some point
			String sql = "Select * from [Sheet1$]";
			System.out.println(sql);
			Statement stat = conn.createStatement();
			// The finally closes the statement even when the query throws, and the outer catch
			// then reports the error.
			try {
			ResultSet rs = stat.executeQuery(sql);
			while (rs.next()) {
				System.out.println(rs.getString(1));
			}
			rs.close();
			} finally {
			stat.close();
			}
		}catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds a driver-string URL naming the workbook file and connects with empty user and
	 * password; failures reach the caller as SQLException.
	 */
	Connection getConnection() throws SQLException {
		String excelFileName = "C:\\Marek\\Excel\\mat.xls";
		String excelDatabase = PROTOCOL_SUBPROTOCOL + ":Driver={Microsoft Excel Driver (*.xls)};DBQ=";
		excelDatabase += excelFileName.trim() + ";DriverID=278;READONLY=false}";

		Connection excelCon = DriverManager.getConnection(PROTOCOL_SUBPROTOCOL+":Driver={Microsoft Excel Driver (*.xls)};DBQ="+excelFileName+";READONLY=false", "", "");
		System.out.println("Successfully Connected To Excel !!");
		return excelCon;
	}
	
	public void exportTraces() throws DataCollectionException {
		try 
		{
			// Closed by the finally below whether the listing, the inserts or the iteration fails.
			Connection conn = DriverManager.getConnection(fURL);
			try {
			getTablesName(conn);
			getData(conn);

			Statement stmt = conn.createStatement();

			// Iterate over all the trace events of the session
			IMemoryEvent evt= null;
			IMemoryEventIterator iterator= fMSession.getTraceEvents(null);
			// The iterator signals its end by returning null.
			while ((evt= iterator.next()) != null) 
			{
				// The cast requires every event this iterator yields to be an IMemoryTraceEvent.
				IMemoryTraceEvent trc = (IMemoryTraceEvent) evt;
				saveTrace(conn, stmt, trc);
			}
			stmt.close();
			} finally {
			conn.close();
			}
		}catch( SQLException e ) {
			e.printStackTrace();
			throw new DataCollectionException(e);
		}
	}
	public void exportBands() throws DataCollectionException {
	}
	protected String getBacktraceInsertStatement() 
	{
		StringBuffer buffer= new StringBuffer();
		
		return buffer.toString();
	}

	/**
	 * Twelve columns matched by twelve placeholders, so a caller binds index 1 to event_id through
	 * index 12 to trace_matching_event.
	 */
	protected String getTraceInsertStatement() 
	{
		StringBuffer buffer= new StringBuffer();
		buffer.append("INSERT INTO mat ");
		buffer.append("( event_id, event_timestamp, event_pid, trace_kind, trace_allocated_size, trace_requested_size, event_cpu, event_tid, event_pointer, event_trap_function, event_backtrace_set_id, trace_matching_event )").append(' ');
		buffer.append("VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		return buffer.toString();
	}

	/**
	 * Writes one row holding only the event id as a quoted literal, e.g. id 42 gives "INSERT INTO
	 * [Sheet1$] VALUES( '42' ) ".
	 */
	protected void saveTrace(Connection conn, Statement stmt, IMemoryTraceEvent trace) throws SQLException 
	{
		long traceId = trace.getEventID();
		
		// INSERT command adding the event id of the trace to the sheet
		StringBuffer buffer= new StringBuffer("INSERT INTO [Sheet1$] VALUES( ");
		buffer.append("'").append(traceId).append("'");
		buffer.append(" ) ");
		String sql= buffer.toString();
		System.out.println(sql);
		stmt.executeUpdate(sql);
	}
	/**
	 * Executes the prepared statement once per backtrace, binding owner id, address, file name,
	 * function name and line as parameters 1 to 5; a null or empty array inserts nothing.
	 */
	protected void saveBacktraces(Connection conn, PreparedStatement insertBacktracesPrepStatement, long id, IBacktrace[] backtraces) throws SQLException 
	{
		if ( backtraces == null)
			return;
		for (int i= 0; i < backtraces.length; i++)
		{
			IBacktrace backtrace = backtraces[i];
			insertBacktracesPrepStatement.setLong(1, id);
			insertBacktracesPrepStatement.setLong(2, backtrace.getAddress().longValue());
			insertBacktracesPrepStatement.setString(3, backtrace.getFilename());
			insertBacktracesPrepStatement.setString(4, backtrace.getFuntionName());
			insertBacktracesPrepStatement.setInt(5, backtrace.getLineNumber());
			insertBacktracesPrepStatement.execute();
		}
	}
}
