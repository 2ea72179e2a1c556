/*
 * Builds the SQL text for a store of event data by concatenating string fragments: CREATE TABLE,
 * CREATE INDEX, INSERT, UPDATE and SELECT statements for tables of errors, usage figures, traces,
 * bands, bins, backtraces, backtrace sets and backtrace arrays. Most tables follow one pattern: a
 * table name, column-name and column-type pairs, a *_TABLE_SPECS column definition list, a
 * *_TABLE_VALUES column list, a *_VALUES_PARAMS list of positional ? markers, and statements
 * composed from them. Several tables reuse the shared event column names, so renaming one of those
 * renames the column in each of those tables. Every field is a compile-time constant expression,
 * so the compiler copies each value into the classes that use it, and those classes must be
 * recompiled after any change here. Callers bind insert values by position, in the order of the
 * matching *_TABLE_VALUES list.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

/**
 * Holds only constants. A class can implement this interface or statically import its members to
 * use the names without qualification. Interface fields are implicitly public, static and final,
 * so the explicit modifiers below change nothing.
 */
public interface SQLConstants {

    /**
     * Statements are built by plain concatenation, so the only spaces between tokens are those
     * from SPACE and the SPACE_* operators. Leaving one out fuses two words: SELECT_KEY +
     * COUNT_KEY gives SELECTCOUNT.
     */
    public static final String SPACE = " ";  //$NON-NLS-1$
    
    /**
     * COMMA has no trailing space, so the lists below add SPACE after it. For example,
     * ERRORS_COLUMN_EVENT_ID + COMMA + SPACE + ERRORS_COLUMN_EVENT_TIMESTAMP gives "event_id,
     * event_timestamp".
     */
    public static final String COMMA = ",";  //$NON-NLS-1$
    
    /**
     * Used both around whole column lists and for function calls. In a function call it is placed
     * directly after the name with no space, as in COUNT(*) or MAX(usage_free_memory).
     */
    public static final String PAREN_OPEN = "(";  //$NON-NLS-1$
    
    /**
     * Every list built below must close each PAREN_OPEN it opens. The table specs close twice at
     * the end: once after the primary key column and once for the whole definition list.
     */
    public static final String PAREN_CLOSE = ")";  //$NON-NLS-1$
    
    /**
     * The SPACE_* operators carry a space on each side, so they can join an operand directly.
     * TRACES_COLUMN_POINTER + SPACE_EQUAL_SPACE + "?" gives "event_pointer = ?".
     */
    public static final String SPACE_EQUAL_SPACE = " = ";  //$NON-NLS-1$

    public static final String SPACE_GT_SPACE = " > ";  //$NON-NLS-1$

    public static final String SPACE_GT_EQUAL_SPACE = " >= ";  //$NON-NLS-1$

    public static final String SPACE_LT_SPACE = " < ";  //$NON-NLS-1$

    public static final String SPACE_LT_EQUAL_SPACE = " <= ";  //$NON-NLS-1$

    public static final String SPACE_LIKE_SPACE = " LIKE ";  //$NON-NLS-1$

    /**
     * "<>" is the standard SQL not-equal operator. It yields unknown, not true, when either side
     * is NULL, so rows with a NULL in the compared column are not selected.
     */
    public static final String SPACE_NOT_EQUAL_SPACE = " <> ";  //$NON-NLS-1$

    public static final String SPACE_AND_SPACE = " AND ";  //$NON-NLS-1$

    public static final String SPACE_OR_SPACE = " OR ";  //$NON-NLS-1$

    /**
     * An IN test needs a parenthesised list after it. The traces query for a matching allocation
     * writes SPACE_IN_SPACE + PAREN_OPEN and then the listed kind values, separated by COMMA +
     * SPACE.
     */
    public static final String SPACE_IN_SPACE = " IN ";  //$NON-NLS-1$

    public static final String SPACE_NOT_IN_SPACE = " NOT IN ";  //$NON-NLS-1$

    public static final String SPACE_ON_SPACE = " ON ";  //$NON-NLS-1$

    /**
     * Separates the assignments in the UPDATE ... SET commands. With the operator padding around
     * it, the text reads "backtrace_set_count =  ? , backtrace_set_memory_total".
     */
    public static final String SPACE_COMMA_SPACE = " , ";  //$NON-NLS-1$
    
	/**
	 * The column label given by AS in every *_SELECT_ROWCOUNT query except the plain count in
	 * ERRORS_SELECT_LEAK_EXISTS. A caller can read the single result column by this name instead
	 * of by index.
	 */
	public static final String ROWCOUNT = "ROWCOUNT";  //$NON-NLS-1$
    
	/**
	 * The label used by every MAX query here and also by TRACES_SELECT_SUM_ALLOCATED_SIZE. A
	 * caller reading any of those results looks the value up as MAXCOUNT.
	 */
	public static final String MAXCOUNT = "MAXCOUNT";  //$NON-NLS-1$
    
    public static final String SUMCOUNT = "SUMCOUNT";  //$NON-NLS-1$

	/**
	 * Multi-word keywords keep their inner space in the literal. The builders add SPACE only
	 * before and after them, as in CREATE_TABLE_KEY + SPACE + table name.
	 */
	public static final String CREATE_TABLE_KEY = "CREATE TABLE";  //$NON-NLS-1$

	public static final String CREATE_VIEW_KEY = "CREATE VIEW";  //$NON-NLS-1$

	public static final String DROP_VIEW_KEY = "DROP VIEW";  //$NON-NLS-1$

	public static final String CREATE_INDEX_KEY = "CREATE INDEX";  //$NON-NLS-1$

	/**
	 * Each *_INSERT_INTO_CMD follows this keyword with the table name, the *_TABLE_VALUES column
	 * list and a *_VALUES_PARAMS part. The columns and the ? markers pair up by position.
	 */
	public static final String INSERT_INTO_KEY = "INSERT INTO";  //$NON-NLS-1$

	public static final String SELECT_KEY = "SELECT";  //$NON-NLS-1$

	public static final String WHERE_KEY = "WHERE";  //$NON-NLS-1$

	public static final String FROM_KEY = "FROM";  //$NON-NLS-1$

	public static final String AND_KEY = "AND";  //$NON-NLS-1$

	public static final String OR_KEY = "OR";  //$NON-NLS-1$

	/**
	 * Most *_VALUES_PARAMS append PAREN_OPEN directly, giving "VALUES( ?", while
	 * USAGE_VALUES_PARAMS adds SPACE and gives "VALUES ( ?". SQL accepts both forms.
	 */
	public static final String VALUES_KEY = "VALUES";  //$NON-NLS-1$

	/**
	 * Serves both as the select-all column list and as the COUNT(*) argument. COUNT(*) counts rows
	 * whether or not any column in them is NULL.
	 */
	public static final String WILDCARD_KEY = "*";  //$NON-NLS-1$

	/**
	 * COUNT(column) counts only non-NULL values. For a NOT NULL column such as event_id this
	 * equals COUNT(*), so ERRORS_SELECT_ROWCOUNT and the COUNT(*) forms give the same kind of row
	 * total.
	 */
	public static final String COUNT_KEY = "COUNT";  //$NON-NLS-1$

	/**
	 * Placed between an aggregate and its label, as in "COUNT(*) AS ROWCOUNT". The result column
	 * then carries that name for the caller.
	 */
	public static final String AS_KEY = "AS";  //$NON-NLS-1$

	public static final String ORDER_BY_KEY = "ORDER BY";  //$NON-NLS-1$

	/**
	 * Used as a table constraint at the end of a spec, as in "PRIMARY KEY (event_id)". Inserting a
	 * second row with the same key value fails and raises an error, so callers must supply unique
	 * ids.
	 */
	public static final String PRIMARY_KEY = "PRIMARY KEY";  //$NON-NLS-1$

	/**
	 * Applied here only to the id and timestamp columns of the tables that have them. Binding SQL
	 * NULL to one of those columns makes the insert fail.
	 */
	public static final String NOT_NULL_KEY = "NOT NULL";  //$NON-NLS-1$

	public static final String UPDATE_KEY = "UPDATE";  //$NON-NLS-1$

	public static final String SET_KEY = "SET";  //$NON-NLS-1$

    public static final String JOIN_KEY = "JOIN";  //$NON-NLS-1$

    public static final String ON_KEY = "ON";  //$NON-NLS-1$

    public static final String IN_KEY = "IN";  //$NON-NLS-1$

    public static final String NOT_KEY = "NOT";  //$NON-NLS-1$

    public static final String GROUP_KEY = "GROUP";  //$NON-NLS-1$

    public static final String BY_KEY = "BY";  //$NON-NLS-1$

    /**
     * Makes a query drop rows that are equal in every selected column. It is used only through
     * ERRORS_SELECT_COLUMNS_LIST.
     */
    public static final String DISTINCT_KEY = "DISTINCT";  //$NON-NLS-1$

    public static final String EXISTS_KEY = "EXISTS";  //$NON-NLS-1$

    /**
     * MAX over an empty table returns one row holding SQL NULL, not zero rows. Callers reading
     * MAXCOUNT must therefore handle NULL when a table is empty.
     */
    public static final String MAX_KEY = "MAX";  //$NON-NLS-1$

    public static final String ASC_KEY = "ASC";  //$NON-NLS-1$

    public static final String DESC_KEY = "DESC";  //$NON-NLS-1$

    /**
     * Like MAX, SUM returns a single NULL row when no rows are summed, not 0.
     */
    public static final String SUM_KEY = "SUM";  //$NON-NLS-1$


	/**
	 * Column types are SQL text, substituted as they are into the CREATE TABLE specs. INT is used
	 * for small codes such as tid, cpu, severity and kind. BIGINT is used for ids, pointers, sizes
	 * and counts, which callers handle as long values.
	 */
	public static final String COLUMN_TYPE_INT = "INT";  //$NON-NLS-1$
	
	public static final String COLUMN_TYPE_BIGINT = "BIGINT";  //$NON-NLS-1$

	/**
	 * Declares a maximum length of 255 characters. Strings bound to a column of this type must fit
	 * within it.
	 */
	public static final String COLUMN_TYPE_VARCHAR_255 = "VARCHAR(255)";  //$NON-NLS-1$

	/**
	 * The wider text type, used for the function column of t_backtrace and the backtraces column
	 * of the backtrace set tables.
	 */
	public static final String COLUMN_TYPE_VARCHAR_10000 = "VARCHAR(10000)";  //$NON-NLS-1$

	/**
	 * Timestamps are declared as BIGINT, not as an SQL TIMESTAMP, so they are stored and bound as
	 * plain long numbers.
	 */
	public static final String COLUMN_TYPE_TIMESTAMP = "BIGINT";  //$NON-NLS-1$

	public static final String COLUMN_TYPE_LONG_VARCHAR = "LONG VARCHAR";  //$NON-NLS-1$


	/**
	 * The shared event column names. Each *_TYPE companion gives the SQL type that the table specs
	 * pair with that name.
	 */
	public static final String COLUMN_EVENT_ID = "event_id";  //$NON-NLS-1$

	/**
	 * Every event id column in the tables below takes this type, either directly or through
	 * COLUMN_EVENT_ID_TYPE.
	 */
	public static final String COLUMN_EVENT_ID_TYPE = COLUMN_TYPE_BIGINT;

	public static final String COLUMN_EVENT_PID = "event_pid";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_PID_TYPE = COLUMN_TYPE_BIGINT;

	public static final String COLUMN_EVENT_TID = "event_tid";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_TID_TYPE = COLUMN_TYPE_INT;

	public static final String COLUMN_EVENT_CPU = "event_cpu";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_CPU_TYPE = COLUMN_TYPE_INT;

	/**
	 * The pointer is held in a signed 64-bit column, so a value with the top bit set is stored as
	 * a negative long.
	 */
	public static final String COLUMN_EVENT_POINTER = "event_pointer";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_POINTER_TYPE = COLUMN_TYPE_BIGINT;

	public static final String COLUMN_EVENT_DLL_NAME = "event_dll_name";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_DLL_NAME_TYPE = COLUMN_TYPE_VARCHAR_255;

	public static final String COLUMN_EVENT_TIMESTAMP = "event_timestamp";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_TIMESTAMP_TYPE = COLUMN_TYPE_TIMESTAMP;

	/**
	 * Shared by t_errors and t_traces. Both tables index or query by it through their own alias
	 * constants.
	 */
	public static final String COLUMN_EVENT_BACKTRACE_SET_ID = "event_backtrace_set_id";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_BACKTRACE_SET_ID_TYPE = COLUMN_TYPE_BIGINT;

	/**
	 * Trap function names are stored as VARCHAR(255) in both t_errors and t_traces.
	 */
	public static final String COLUMN_EVENT_TRAP_FUNCTION = "event_trap_function";  //$NON-NLS-1$

	public static final String COLUMN_EVENT_TRAP_FUNCTION_TYPE = COLUMN_TYPE_VARCHAR_255;

	// Error table
	public static final String ERRORS_TABLE_NAME = "t_errors";  //$NON-NLS-1$

	/**
	 * The ERRORS_ aliases point at the shared names, so t_errors uses the same column names as
	 * t_traces. Renaming a shared constant renames the column in both tables.
	 */
	public static final String ERRORS_COLUMN_EVENT_ID = COLUMN_EVENT_ID;

	public static final String ERRORS_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

	public static final String ERRORS_COLUMN_EVENT_TIMESTAMP = COLUMN_EVENT_TIMESTAMP;

	public static final String ERRORS_COLUMN_EVENT_TIMESTAMP_TYPE = COLUMN_EVENT_TIMESTAMP_TYPE;

	public static final String ERRORS_COLUMN_EVENT_PID = COLUMN_EVENT_PID;

	public static final String ERRORS_COLUMN_EVENT_PID_TYPE = COLUMN_EVENT_PID_TYPE;

	/**
	 * Severity, operation and state are stored as INT codes. The meaning of each code is not
	 * defined in this interface.
	 */
	public static final String ERRORS_COLUMN_SEVERITY = "error_severity";  //$NON-NLS-1$

	public static final String ERRORS_COLUMN_SEVERITY_TYPE = COLUMN_TYPE_INT;

	public static final String ERRORS_COLUMN_OPERATION = "error_operation";  //$NON-NLS-1$

	public static final String ERRORS_COLUMN_OPERATION_TYPE = COLUMN_TYPE_INT;

	public static final String ERRORS_COLUMN_STATE = "error_state";  //$NON-NLS-1$

	public static final String ERRORS_COLUMN_STATE_TYPE = COLUMN_TYPE_INT;

	/**
	 * The message column holds at most 255 characters, so longer messages must be shortened before
	 * binding.
	 */
	public static final String ERRORS_COLUMN_MESSAGE = "error_message";  //$NON-NLS-1$

	public static final String ERRORS_COLUMN_MESSAGE_TYPE = COLUMN_TYPE_VARCHAR_255;

	/**
	 * The *_TYPE constants from here on name COLUMN_TYPE_* directly, not the shared
	 * COLUMN_EVENT_*_TYPE. A change to COLUMN_EVENT_CPU_TYPE therefore does not reach this column.
	 */
	public static final String ERRORS_COLUMN_CPU = COLUMN_EVENT_CPU;

	public static final String ERRORS_COLUMN_CPU_TYPE = COLUMN_TYPE_INT;

	public static final String ERRORS_COLUMN_TID = COLUMN_EVENT_TID;

	public static final String ERRORS_COLUMN_TID_TYPE = COLUMN_TYPE_INT;

	public static final String ERRORS_COLUMN_POINTER = COLUMN_EVENT_POINTER;

	public static final String ERRORS_COLUMN_POINTER_TYPE = COLUMN_TYPE_BIGINT;

	public static final String ERRORS_COLUMN_TRAP_FUNCTION = COLUMN_EVENT_TRAP_FUNCTION;

	public static final String ERRORS_COLUMN_TRAP_FUNCTION_TYPE = COLUMN_TYPE_VARCHAR_255;

	public static final String ERRORS_COLUMN_BACKTRACE_SET_ID = COLUMN_EVENT_BACKTRACE_SET_ID;

	public static final String ERRORS_COLUMN_BACKTRACE_SET_ID_TYPE = COLUMN_TYPE_BIGINT;

	/**
	 * A second backtrace set id, separate from event_backtrace_set_id, so one error row can refer
	 * to two backtrace sets.
	 */
	public static final String ERRORS_COLUMN_ALLOCATION_BACKTRACE_SET_ID = "error_allocation_backtrace_set_id"; //$NON-NLS-1$

	public static final String ERRORS_COLUMN_ALLOCATION_BACKTRACE_SET_ID_TYPE = COLUMN_TYPE_BIGINT;

	/**
	 * Gives "( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT ,
	 * error_severity INT , ... , PRIMARY KEY (event_id) )". That is 13 column definitions followed
	 * by the key constraint. The stray spaces before some commas don't affect the SQL.
	 */
	public static final String ERRORS_TABLE_SPECS = PAREN_OPEN + SPACE
			+ ERRORS_COLUMN_EVENT_ID + SPACE + COLUMN_EVENT_ID_TYPE + SPACE
			+ NOT_NULL_KEY + COMMA + SPACE + ERRORS_COLUMN_EVENT_TIMESTAMP
			+ SPACE + COLUMN_EVENT_TIMESTAMP_TYPE + SPACE + NOT_NULL_KEY
			+ COMMA + SPACE + ERRORS_COLUMN_EVENT_PID + SPACE
			+ COLUMN_EVENT_PID_TYPE + SPACE + COMMA + SPACE
			+ ERRORS_COLUMN_SEVERITY + SPACE + ERRORS_COLUMN_SEVERITY_TYPE
			+ SPACE + COMMA + SPACE + ERRORS_COLUMN_OPERATION + SPACE
			+ ERRORS_COLUMN_OPERATION_TYPE + SPACE + COMMA + SPACE
			+ ERRORS_COLUMN_STATE + SPACE + ERRORS_COLUMN_STATE_TYPE + SPACE
			+ COMMA + SPACE + ERRORS_COLUMN_MESSAGE + SPACE
			+ ERRORS_COLUMN_MESSAGE_TYPE + COMMA + SPACE
			+ ERRORS_COLUMN_CPU + SPACE + ERRORS_COLUMN_CPU_TYPE + COMMA
			+ SPACE + ERRORS_COLUMN_TID + SPACE + ERRORS_COLUMN_TID_TYPE
			+ COMMA + SPACE + ERRORS_COLUMN_POINTER + SPACE
			+ ERRORS_COLUMN_POINTER_TYPE + COMMA + SPACE
			+ ERRORS_COLUMN_TRAP_FUNCTION + SPACE
			+ ERRORS_COLUMN_TRAP_FUNCTION_TYPE + COMMA + SPACE
			+ ERRORS_COLUMN_BACKTRACE_SET_ID + SPACE
			+ ERRORS_COLUMN_BACKTRACE_SET_ID_TYPE + COMMA + SPACE
			+ ERRORS_COLUMN_ALLOCATION_BACKTRACE_SET_ID + SPACE
			+ ERRORS_COLUMN_ALLOCATION_BACKTRACE_SET_ID_TYPE + COMMA + SPACE
			+ PRIMARY_KEY + SPACE + PAREN_OPEN + ERRORS_COLUMN_EVENT_ID
			+ PAREN_CLOSE + SPACE + PAREN_CLOSE;

	/**
	 * The 13 insert columns. Their order fixes each parameter index: 1 event_id, 2 timestamp, 3
	 * pid, 4 severity, 5 operation, 6 state, 7 message, 8 cpu, 9 tid, 10 pointer, 11 trap
	 * function, 12 backtrace set id, 13 allocation backtrace set id.
	 */
	public static final String ERRORS_TABLE_VALUES = PAREN_OPEN + SPACE
			+ ERRORS_COLUMN_EVENT_ID + COMMA + SPACE
			+ ERRORS_COLUMN_EVENT_TIMESTAMP + COMMA + SPACE
			+ ERRORS_COLUMN_EVENT_PID + COMMA + SPACE + ERRORS_COLUMN_SEVERITY
			+ COMMA + SPACE + ERRORS_COLUMN_OPERATION + COMMA + SPACE
			+ ERRORS_COLUMN_STATE + COMMA + SPACE + ERRORS_COLUMN_MESSAGE
			+ COMMA + SPACE + ERRORS_COLUMN_CPU + COMMA + SPACE
			+ ERRORS_COLUMN_TID + COMMA + SPACE + ERRORS_COLUMN_POINTER
			+ COMMA + SPACE + ERRORS_COLUMN_TRAP_FUNCTION + COMMA + SPACE
			+ ERRORS_COLUMN_BACKTRACE_SET_ID + COMMA + SPACE
			+ ERRORS_COLUMN_ALLOCATION_BACKTRACE_SET_ID + SPACE + PAREN_CLOSE;

	/**
	 * Plain CREATE TABLE with no existence check, so running it against a database where t_errors
	 * already exists raises an error.
	 */
	public static final String ERRORS_CREATE_TABLE_CMD = CREATE_TABLE_KEY
			+ SPACE + ERRORS_TABLE_NAME + SPACE + ERRORS_TABLE_SPECS;

	/**
	 * Holds 13 markers (4 + 4 + 2 + 3 across the lines), one for each name in ERRORS_TABLE_VALUES.
	 * Adding a column means adding both a name there and a marker here.
	 */
	public static final String ERRORS_VALUES_PARAMS = VALUES_KEY
			+ PAREN_OPEN + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			+ "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			+ "?" + COMMA + SPACE + "?" + COMMA + SPACE //$NON-NLS-1$ //$NON-NLS-2$
			+ "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Gives "INSERT INTO t_errors ( event_id, ... ) VALUES( ?, ... ? )". Each execution needs all
	 * 13 parameters bound.
	 */
	public static final String ERRORS_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE
			+ ERRORS_TABLE_NAME + SPACE + ERRORS_TABLE_VALUES + SPACE
			+ ERRORS_VALUES_PARAMS;

	/**
	 * Gives "SELECT count(*) FROM t_errors WHERE event_pointer = ?" with one parameter, the
	 * pointer. The count column has no AS label, so it is read by position. The result is 0 when
	 * no error row holds that pointer.
	 */
	public static final String ERRORS_SELECT_LEAK_EXISTS = SELECT_KEY + SPACE
			+ "count" + PAREN_OPEN + "*" //$NON-NLS-1$ //$NON-NLS-2$
			+ PAREN_CLOSE + SPACE + FROM_KEY + SPACE + ERRORS_TABLE_NAME
			+ SPACE + WHERE_KEY + SPACE + ERRORS_COLUMN_POINTER
			+ SPACE_EQUAL_SPACE + "?"; //$NON-NLS-1$

	/**
	 * Combined with SELECT below. Function names and keywords in SQL are case-insensitive, so the
	 * lowercase "count" elsewhere in this interface means the same as COUNT_KEY.
	 */
	public static final String ERRORS_SELECT_COLUMNS_LIST = DISTINCT_KEY + SPACE
			+ WILDCARD_KEY;

	/**
	 * Gives "SELECT DISTINCT * FROM t_errors". Every row has its own event_id primary key, so
	 * DISTINCT keeps each row. There is no ORDER BY, so the database chooses the row order.
	 */
	public static final String ERRORS_SELECT_WILDCARD = SELECT_KEY + SPACE
			+ ERRORS_SELECT_COLUMNS_LIST + SPACE + FROM_KEY + SPACE
			+ ERRORS_TABLE_NAME;

	/**
	 * The {0} marker is not valid SQL and must be replaced before execution. For example,
	 * MessageFormat.format with "event_id, error_message" gives "SELECT event_id, error_message
	 * FROM t_errors".
	 */
	public static final String ERRORS_SELECT_FORMAT = SELECT_KEY + SPACE
			+ "{0}" + SPACE + FROM_KEY + SPACE + ERRORS_TABLE_NAME;

	/**
	 * Counts event_id, a NOT NULL column, so the ROWCOUNT value equals the number of rows in
	 * t_errors.
	 */
	public static final String ERRORS_SELECT_ROWCOUNT = SELECT_KEY + SPACE
			+ COUNT_KEY + PAREN_OPEN + ERRORS_COLUMN_EVENT_ID + PAREN_CLOSE
			+ SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE + FROM_KEY + SPACE
			+ ERRORS_TABLE_NAME;

	// Usage table
	public static final String USAGE_TABLE_NAME = "t_usage";  //$NON-NLS-1$

	/**
	 * A literal equal in value to COLUMN_EVENT_ID but not tied to it. A rename of COLUMN_EVENT_ID
	 * leaves this column unchanged.
	 */
	public static final String USAGE_COLUMN_EVENT_ID = "event_id";  //$NON-NLS-1$

	public static final String USAGE_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

	public static final String USAGE_COLUMN_EVENT_PID = COLUMN_EVENT_PID;

	public static final String USAGE_COLUMN_EVENT_PID_TYPE = COLUMN_EVENT_PID_TYPE;

	public static final String USAGE_COLUMN_EVENT_TIMESTAMP = COLUMN_EVENT_TIMESTAMP;

	public static final String USAGE_COLUMN_EVENT_TIMESTAMP_TYPE = COLUMN_EVENT_TIMESTAMP_TYPE;

	/**
	 * The three memory figures are BIGINT. Each usage row stores them as bound, with no defaults
	 * or constraints.
	 */
	public static final String USAGE_COLUMN_OVERHEAD_MEMORY = "usage_overhead_memory";  //$NON-NLS-1$

	public static final String USAGE_COLUMN_OVERHEAD_MEMORY_TYPE = COLUMN_TYPE_BIGINT;

	public static final String USAGE_COLUMN_USE_MEMORY = "usage_use_memory";  //$NON-NLS-1$

	public static final String USAGE_COLUMN_USE_MEMORY_TYPE = COLUMN_TYPE_BIGINT;

	public static final String USAGE_COLUMN_FREE_MEMORY = "usage_free_memory";  //$NON-NLS-1$

	public static final String USAGE_COLUMN_FREE_MEMORY_TYPE = COLUMN_TYPE_BIGINT;

	/**
	 * Gives "( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT,
	 * usage_overhead_memory BIGINT, usage_use_memory BIGINT, usage_free_memory BIGINT, PRIMARY KEY
	 * (event_id) )".
	 */
	public static final String USAGE_TABLE_SPECS = PAREN_OPEN + SPACE
			+ USAGE_COLUMN_EVENT_ID + SPACE + USAGE_COLUMN_EVENT_ID_TYPE
			+ SPACE + NOT_NULL_KEY + COMMA + SPACE + USAGE_COLUMN_EVENT_TIMESTAMP
			+ SPACE + USAGE_COLUMN_EVENT_TIMESTAMP_TYPE + SPACE + NOT_NULL_KEY
			+ COMMA + SPACE + USAGE_COLUMN_EVENT_PID + SPACE
			+ USAGE_COLUMN_EVENT_PID_TYPE + COMMA + SPACE
			+ USAGE_COLUMN_OVERHEAD_MEMORY + SPACE
			+ USAGE_COLUMN_OVERHEAD_MEMORY_TYPE + COMMA + SPACE
			+ USAGE_COLUMN_USE_MEMORY + SPACE + USAGE_COLUMN_USE_MEMORY_TYPE
			+ COMMA + SPACE + USAGE_COLUMN_FREE_MEMORY + SPACE
			+ USAGE_COLUMN_FREE_MEMORY_TYPE + COMMA + SPACE + PRIMARY_KEY
			+ SPACE + PAREN_OPEN + USAGE_COLUMN_EVENT_ID
			+ PAREN_CLOSE + SPACE + PAREN_CLOSE;

	/**
	 * Parameter order for inserts: 1 event_id, 2 timestamp, 3 pid, 4 overhead memory, 5 use
	 * memory, 6 free memory.
	 */
	public static final String USAGE_TABLE_VALUES = PAREN_OPEN + SPACE
			+ USAGE_COLUMN_EVENT_ID + COMMA + SPACE
			+ USAGE_COLUMN_EVENT_TIMESTAMP + COMMA + SPACE
			+ USAGE_COLUMN_EVENT_PID + COMMA + SPACE
			+ USAGE_COLUMN_OVERHEAD_MEMORY + COMMA + SPACE
			+ USAGE_COLUMN_USE_MEMORY + COMMA + SPACE
			+ USAGE_COLUMN_FREE_MEMORY + SPACE + PAREN_CLOSE;

	public static final String USAGE_CREATE_TABLE_CMD = CREATE_TABLE_KEY
			+ SPACE + USAGE_TABLE_NAME + SPACE + USAGE_TABLE_SPECS;

	/**
	 * Holds six markers (2 + 4), one for each name in USAGE_TABLE_VALUES. This is the only params
	 * list here with a space after VALUES.
	 */
	public static final String USAGE_VALUES_PARAMS = VALUES_KEY + SPACE
			+ PAREN_OPEN + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE //$NON-NLS-1$ //$NON-NLS-2$
			+ "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static final String USAGE_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE
			+ USAGE_TABLE_NAME + SPACE + USAGE_TABLE_VALUES + SPACE
			+ USAGE_VALUES_PARAMS;

	public static final String USAGE_SELECT_WILDCARD = SELECT_KEY + SPACE
			+ WILDCARD_KEY + SPACE + FROM_KEY + SPACE + USAGE_TABLE_NAME;

	/**
	 * COUNT(*), labelled ROWCOUNT, counts every usage row.
	 */
	public static final String USAGE_SELECT_ROWCOUNT = SELECT_KEY + SPACE
			+ COUNT_KEY + PAREN_OPEN + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE
			+ ROWCOUNT + SPACE + FROM_KEY + SPACE + USAGE_TABLE_NAME;
	
	/**
	 * Returns the largest free-memory figure under the label MAXCOUNT, or a single NULL when
	 * t_usage is empty.
	 */
	public static final String USAGE_SELECT_MAX_FREED = SELECT_KEY + SPACE
			+ MAX_KEY + PAREN_OPEN + USAGE_COLUMN_FREE_MEMORY + PAREN_CLOSE + SPACE
			+ AS_KEY + SPACE + MAXCOUNT + SPACE + FROM_KEY + SPACE
			+ USAGE_TABLE_NAME;

	/**
	 * Uses the same MAXCOUNT label as USAGE_SELECT_MAX_FREED, so one result reader can serve both
	 * queries.
	 */
	public static final String USAGE_SELECT_MAX_USED = SELECT_KEY + SPACE
			+ MAX_KEY + PAREN_OPEN + USAGE_COLUMN_USE_MEMORY + PAREN_CLOSE + SPACE
			+ AS_KEY + SPACE + MAXCOUNT + SPACE + FROM_KEY + SPACE
			+ USAGE_TABLE_NAME;

    // Traces table
    public static final String TRACES_TABLE_NAME = "t_traces";  //$NON-NLS-1$

    /**
     * Traces reuse the shared event names, so t_traces and t_errors have the same names for id,
     * timestamp, pid, cpu, tid, pointer, trap function and backtrace set id.
     */
    public static final String TRACES_COLUMN_EVENT_ID = COLUMN_EVENT_ID;

    public static final String TRACES_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

    public static final String TRACES_COLUMN_EVENT_TIMESTAMP = COLUMN_EVENT_TIMESTAMP;

    public static final String TRACES_COLUMN_EVENT_TIMESTAMP_TYPE = COLUMN_EVENT_TIMESTAMP_TYPE;

    public static final String TRACES_COLUMN_EVENT_PID = COLUMN_EVENT_PID;

    public static final String TRACES_COLUMN_EVENT_PID_TYPE = COLUMN_EVENT_PID_TYPE;

    /**
     * An INT code. The matching-allocation query below keeps only rows whose kind is one of 2, 1,
     * 7 or 4.
     */
    public static final String TRACES_COLUMN_KIND = "trace_kind";  //$NON-NLS-1$

    public static final String TRACES_COLUMN_KIND_TYPE = COLUMN_TYPE_INT;

    /**
     * Allocated and requested sizes are kept in separate BIGINT columns, so each trace row can
     * record both values.
     */
    public static final String TRACES_COLUMN_ALLOCATED_SIZE = "trace_allocated_size";  //$NON-NLS-1$
    
    public static final String TRACES_COLUMN_ALLOCATED_SIZE_TYPE = COLUMN_TYPE_BIGINT;

    public static final String TRACES_COLUMN_REQUESTED_SIZE = "trace_requested_size";  //$NON-NLS-1$

    public static final String TRACES_COLUMN_REQUESTED_SIZE_TYPE = COLUMN_TYPE_BIGINT;

    public static final String TRACES_COLUMN_CPU = COLUMN_EVENT_CPU;

    public static final String TRACES_COLUMN_CPU_TYPE = COLUMN_TYPE_INT;

    public static final String TRACES_COLUMN_TID = COLUMN_EVENT_TID;

    public static final String TRACES_COLUMN_TID_TYPE = COLUMN_TYPE_INT;

    public static final String TRACES_COLUMN_POINTER = COLUMN_EVENT_POINTER;

    public static final String TRACES_COLUMN_POINTER_TYPE = COLUMN_TYPE_BIGINT;

    public static final String TRACES_COLUMN_TRAP_FUNCTION = COLUMN_EVENT_TRAP_FUNCTION;

    public static final String TRACES_COLUMN_TRAP_FUNCTION_TYPE = COLUMN_TYPE_VARCHAR_255;

    public static final String TRACES_COLUMN_BACKTRACE_SET_ID = COLUMN_EVENT_BACKTRACE_SET_ID;

    public static final String TRACES_COLUMN_BACKTRACE_SET_ID_TYPE = COLUMN_TYPE_BIGINT;

    /**
     * The UPDATE and SELECT queries below treat 0 here as "not yet matched". In SQL, "= 0" is not
     * true for NULL, so rows must be inserted with 0, not NULL, for those queries to find them.
     */
    public static final String TRACES_COLUMN_MATCHING_EVENT = "trace_matching_event"; //$NON-NLS-1$

    /**
     * Despite the different name, this is the type paired with TRACES_COLUMN_MATCHING_EVENT in the
     * spec below.
     */
    public static final String TRACES_COLUMN_MATCHING_FREE_TYPE = COLUMN_TYPE_BIGINT;

    /**
     * Gives 12 column definitions, from event_id through trace_matching_event, then "PRIMARY KEY
     * (event_id)". Only id and timestamp are NOT NULL.
     */
    public static final String TRACES_TABLE_SPECS = PAREN_OPEN + SPACE
            + TRACES_COLUMN_EVENT_ID + SPACE + TRACES_COLUMN_EVENT_ID_TYPE
            + SPACE + NOT_NULL_KEY + COMMA + SPACE + TRACES_COLUMN_EVENT_TIMESTAMP
            + SPACE + TRACES_COLUMN_EVENT_TIMESTAMP_TYPE + SPACE + NOT_NULL_KEY
            + COMMA + SPACE + TRACES_COLUMN_EVENT_PID + SPACE
            + TRACES_COLUMN_EVENT_PID_TYPE + COMMA + SPACE
            + TRACES_COLUMN_KIND + SPACE + TRACES_COLUMN_KIND_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_ALLOCATED_SIZE + SPACE + TRACES_COLUMN_ALLOCATED_SIZE_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_REQUESTED_SIZE + SPACE + TRACES_COLUMN_REQUESTED_SIZE_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_CPU + SPACE + TRACES_COLUMN_CPU_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_TID + SPACE + TRACES_COLUMN_TID_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_POINTER + SPACE + TRACES_COLUMN_POINTER_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_TRAP_FUNCTION + SPACE + TRACES_COLUMN_TRAP_FUNCTION_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_BACKTRACE_SET_ID + SPACE + TRACES_COLUMN_BACKTRACE_SET_ID_TYPE
            + COMMA + SPACE
            + TRACES_COLUMN_MATCHING_EVENT + SPACE + TRACES_COLUMN_MATCHING_FREE_TYPE
            + COMMA + SPACE
            + PRIMARY_KEY + SPACE + PAREN_OPEN
            + TRACES_COLUMN_EVENT_ID
            + PAREN_CLOSE + SPACE + PAREN_CLOSE;

    /**
     * Parameter order for inserts: 1 id, 2 timestamp, 3 pid, 4 kind, 5 allocated size, 6 requested
     * size, 7 cpu, 8 tid, 9 pointer, 10 trap function, 11 backtrace set id, 12 matching event.
     */
    public static final String TRACES_TABLE_VALUES = PAREN_OPEN + SPACE
            + TRACES_COLUMN_EVENT_ID + COMMA + SPACE
            + TRACES_COLUMN_EVENT_TIMESTAMP + COMMA + SPACE
            + TRACES_COLUMN_EVENT_PID + COMMA + SPACE
            + TRACES_COLUMN_KIND + COMMA + SPACE
            + TRACES_COLUMN_ALLOCATED_SIZE + COMMA + SPACE
            + TRACES_COLUMN_REQUESTED_SIZE + COMMA + SPACE
            + TRACES_COLUMN_CPU + COMMA + SPACE
            + TRACES_COLUMN_TID + COMMA + SPACE
            + TRACES_COLUMN_POINTER + COMMA + SPACE
            + TRACES_COLUMN_TRAP_FUNCTION + COMMA + SPACE
            + TRACES_COLUMN_BACKTRACE_SET_ID + COMMA + SPACE
            + TRACES_COLUMN_MATCHING_EVENT
            + SPACE + PAREN_CLOSE;

    public static final String TRACES_CREATE_TABLE_CMD = CREATE_TABLE_KEY
            + SPACE + TRACES_TABLE_NAME + SPACE + TRACES_TABLE_SPECS;

    /**
     * Holds 12 markers (6 + 6), matching TRACES_TABLE_VALUES. The last "?" is followed directly by
     * PAREN_CLOSE, with no space.
     */
    public static final String TRACES_VALUES_PARAMS = VALUES_KEY
            + PAREN_OPEN + SPACE
            + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + PAREN_CLOSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    /**
     * Each execution binds all 12 parameters in the TRACES_TABLE_VALUES order.
     */
    public static final String TRACES_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE
            + TRACES_TABLE_NAME + SPACE + TRACES_TABLE_VALUES + SPACE
            + TRACES_VALUES_PARAMS;

    public static final String TRACES_SELECT_WILDCARD = SELECT_KEY + SPACE + WILDCARD_KEY + SPACE
            + FROM_KEY + SPACE + TRACES_TABLE_NAME;

    /**
     * Counts every trace row under the label ROWCOUNT.
     */
    public static final String TRACES_SELECT_ROWCOUNT = SELECT_KEY + SPACE + COUNT_KEY + PAREN_OPEN
            + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE + FROM_KEY
            + SPACE + TRACES_TABLE_NAME;

    /**
     * Returns the largest allocated size as MAXCOUNT, or NULL when t_traces is empty.
     */
    public static final String TRACES_SELECT_MAX_ALLOCATED_SIZE = SELECT_KEY + SPACE + MAX_KEY + PAREN_OPEN
            + TRACES_COLUMN_ALLOCATED_SIZE + PAREN_CLOSE + SPACE + AS_KEY + SPACE + MAXCOUNT + SPACE
            + FROM_KEY + SPACE + TRACES_TABLE_NAME;
    
    /**
     * The sum is labelled MAXCOUNT, not SUMCOUNT, so a caller must read this total under MAXCOUNT.
     * It returns NULL when no rows exist.
     */
    public static final String TRACES_SELECT_SUM_ALLOCATED_SIZE = SELECT_KEY + SPACE + SUM_KEY + PAREN_OPEN
            + TRACES_COLUMN_ALLOCATED_SIZE + PAREN_CLOSE + SPACE + AS_KEY + SPACE + MAXCOUNT + SPACE
            + FROM_KEY + SPACE + TRACES_TABLE_NAME;
    
    /**
     * Same {0} substitution as ERRORS_SELECT_FORMAT. For example, "trace_kind" gives "SELECT
     * trace_kind FROM t_traces".
     */
    public static final String TRACES_SELECT_FORMAT = SELECT_KEY + SPACE + "{0}" + SPACE //$NON-NLS-1$
            + FROM_KEY + SPACE + TRACES_TABLE_NAME;

    /**
     * Gives "CREATE INDEX TRACE_POINTER_INDEX ON t_traces(event_pointer)". It lets the
     * pointer-equality filters in the matching UPDATE and SELECT find rows without a full scan.
     * Running it when the index already exists raises an error.
     */
    public static final String TRACES_CREATE_POINTER_INDEX_CMD = CREATE_INDEX_KEY + SPACE + "TRACE_POINTER_INDEX" //$NON-NLS-1$
            + SPACE + ON_KEY + SPACE + TRACES_TABLE_NAME + PAREN_OPEN
            + TRACES_COLUMN_POINTER + PAREN_CLOSE;

    /**
     * Indexes event_backtrace_set_id on t_traces, which speeds up lookups of traces by backtrace
     * set.
     */
    public static final String TRACES_CREATE_BACKTRACE_SET_ID_INDEX_CMD = CREATE_INDEX_KEY + SPACE + "TRACE_BACKTRACE_SET_ID_INDEX" //$NON-NLS-1$
            + SPACE + ON_KEY + SPACE + TRACES_TABLE_NAME + PAREN_OPEN
            + TRACES_COLUMN_BACKTRACE_SET_ID + PAREN_CLOSE;

    /**
     * Bind the matching event as parameter 1 and the pointer as parameter 2. The WHERE clause
     * filters on the pointer and on a match of 0, so every not yet matched trace row with that
     * pointer gets the same value, whatever its kind.
     */
    public static final String TRACES_UPDATE_MATCHING_CMD = UPDATE_KEY + SPACE + TRACES_TABLE_NAME + SPACE
            + SET_KEY + SPACE + TRACES_COLUMN_MATCHING_EVENT + SPACE_EQUAL_SPACE
            + "?" + SPACE + WHERE_KEY + SPACE + TRACES_COLUMN_POINTER + SPACE_EQUAL_SPACE //$NON-NLS-1$
            + "?" + SPACE + AND_KEY + SPACE + TRACES_COLUMN_MATCHING_EVENT //$NON-NLS-1$
            + SPACE_EQUAL_SPACE + "0"; //$NON-NLS-1$

    /**
     * Not SQL: the value is only the constant's own name. It can serve as a key or label, and no
     * statement in this interface is built from it.
     */
    public static final String TRACES_COUNT_REQUESTED_SIZE = "TRACES_COUNT_REQUESTED_SIZE"; //$NON-NLS-1$

    /**
     * Like TRACES_COUNT_REQUESTED_SIZE, its value is only its own name.
     */
    public static final String TRACES_COUNT_KIND = "TRACES_COUNT_KIND"; //$NON-NLS-1$

    // Finds a not yet matched trace of the listed kinds with the given pointer
    public static final String TRACES_SELECT_FOUND_MATCHING_ALLOC = SELECT_KEY + SPACE
            + TRACES_COLUMN_EVENT_ID + SPACE + FROM_KEY + SPACE + TRACES_TABLE_NAME + SPACE
            + WHERE_KEY + SPACE + TRACES_COLUMN_POINTER + SPACE_EQUAL_SPACE
            + " " + "?" + " " + SPACE + AND_KEY + SPACE + TRACES_COLUMN_MATCHING_EVENT //$NON-NLS-1$ //$NON-NLS-2$
            + SPACE_EQUAL_SPACE + "0" + SPACE + AND_KEY + SPACE //$NON-NLS-1$
            + TRACES_COLUMN_KIND + SPACE_IN_SPACE + PAREN_OPEN + "2" //$NON-NLS-1$
            + COMMA + SPACE + "1" + COMMA + SPACE + "7" //$NON-NLS-1$ //$NON-NLS-2$
            + COMMA + SPACE + "4" + PAREN_CLOSE; //$NON-NLS-1$

    // Bands table
    public static final String BANDS_TABLE_NAME = "t_bands";  //$NON-NLS-1$

    /**
     * t_bands has only the three shared event columns.
     */
    public static final String BANDS_COLUMN_EVENT_ID = COLUMN_EVENT_ID;

    public static final String BANDS_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

    public static final String BANDS_COLUMN_EVENT_TIMESTAMP = COLUMN_EVENT_TIMESTAMP;

    public static final String BANDS_COLUMN_EVENT_TIMESTAMP_TYPE = COLUMN_EVENT_TIMESTAMP_TYPE;

    public static final String BANDS_COLUMN_EVENT_PID = COLUMN_EVENT_PID;

    public static final String BANDS_COLUMN_EVENT_PID_TYPE = COLUMN_EVENT_PID_TYPE;

    /**
     * Gives "( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT,
     * PRIMARY KEY (event_id) )".
     */
    public static final String BANDS_TABLE_SPECS = PAREN_OPEN + SPACE
            + BANDS_COLUMN_EVENT_ID + SPACE + BANDS_COLUMN_EVENT_ID_TYPE + SPACE
            + NOT_NULL_KEY + COMMA + SPACE + BANDS_COLUMN_EVENT_TIMESTAMP + SPACE
            + BANDS_COLUMN_EVENT_TIMESTAMP_TYPE + SPACE + NOT_NULL_KEY + COMMA
            + SPACE + BANDS_COLUMN_EVENT_PID + SPACE + BANDS_COLUMN_EVENT_PID_TYPE
            + COMMA + SPACE + PRIMARY_KEY + SPACE + PAREN_OPEN
            + BANDS_COLUMN_EVENT_ID + PAREN_CLOSE + SPACE + PAREN_CLOSE;

    /**
     * Parameter order: 1 event_id, 2 timestamp, 3 pid.
     */
    public static final String BANDS_TABLE_VALUES = PAREN_OPEN + SPACE
            + BANDS_COLUMN_EVENT_ID + COMMA + SPACE + BANDS_COLUMN_EVENT_TIMESTAMP
            + COMMA + SPACE + BANDS_COLUMN_EVENT_PID + SPACE + PAREN_CLOSE;

    public static final String BANDS_CREATE_TABLE_CMD = CREATE_TABLE_KEY
            + SPACE + BANDS_TABLE_NAME + SPACE + BANDS_TABLE_SPECS;

    /**
     * Three markers, matching BANDS_TABLE_VALUES.
     */
    public static final String BANDS_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN + SPACE
            + "?" //$NON-NLS-1$
            + COMMA + SPACE + "?" //$NON-NLS-1$
            + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$

    public static final String BANDS_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE + BANDS_TABLE_NAME
            + SPACE + BANDS_TABLE_VALUES + SPACE + BANDS_VALUES_PARAMS;

    public static final String BANDS_SELECT_WILDCARD = SELECT_KEY + SPACE + WILDCARD_KEY + SPACE
            + FROM_KEY + SPACE + BANDS_TABLE_NAME;

    public static final String BANDS_SELECT_ROWCOUNT = SELECT_KEY + SPACE + COUNT_KEY + PAREN_OPEN
            + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE
            + FROM_KEY + SPACE + BANDS_TABLE_NAME;

    /**
     * Returns only the id column of each band. With no ORDER BY, the database chooses the order.
     */
    public static final String BANDS_SELECT_EVENT_ID = SELECT_KEY + SPACE + BANDS_COLUMN_EVENT_ID
            + SPACE + FROM_KEY + SPACE + BANDS_TABLE_NAME;

    // Bands bin table
    public static final String BAND_BINS_TABLE_NAME = "t_band_bins";  //$NON-NLS-1$

    /**
     * band_id is a plain BIGINT with no NOT NULL and no key, so any number of bin rows can share
     * one band_id.
     */
    public static final String BAND_BINS_COLUMN_BAND_ID = "band_id";  //$NON-NLS-1$

    public static final String BAND_BINS_COLUMN_BAND_ID_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BAND_BINS_COLUMN_BIN_SIZE = "band_bin_size";  //$NON-NLS-1$

    public static final String BAND_BINS_COLUMN_BIN_SIZE_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BAND_BINS_COLUMN_BIN_NUMBER_OF_BLOCKS = "band_bin_number_of_blocks";  //$NON-NLS-1$

    public static final String BAND_BINS_COLUMN_BIN_NUMBER_OF_BLOCKS_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BAND_BINS_COLUMN_BIN_NUMBER_OF_FREES_BLOCKS = "band_bin_number_of_frees_blocks";  //$NON-NLS-1$

    public static final String BAND_BINS_COLUMN_BIN_NUMBER_OF_FREES_BLOCKS_TYPE = COLUMN_TYPE_BIGINT;

    /**
     * Four columns, with no NOT NULL and no primary key, so duplicate rows and NULL values are
     * both accepted.
     */
    public static final String BAND_BINS_TABLE_SPECS = PAREN_OPEN + SPACE
            + BAND_BINS_COLUMN_BAND_ID + SPACE + BAND_BINS_COLUMN_BAND_ID_TYPE
            + COMMA + SPACE + BAND_BINS_COLUMN_BIN_SIZE + SPACE
            + BAND_BINS_COLUMN_BIN_SIZE_TYPE + COMMA + SPACE
            + BAND_BINS_COLUMN_BIN_NUMBER_OF_BLOCKS + SPACE
            + BAND_BINS_COLUMN_BIN_NUMBER_OF_BLOCKS_TYPE + COMMA + SPACE
            + BAND_BINS_COLUMN_BIN_NUMBER_OF_FREES_BLOCKS + SPACE
            + BAND_BINS_COLUMN_BIN_NUMBER_OF_FREES_BLOCKS_TYPE + SPACE
            + PAREN_CLOSE;

    /**
     * Parameter order: 1 band_id, 2 bin size, 3 number of blocks, 4 number of free blocks.
     */
    public static final String BAND_BINS_TABLE_VALUES = PAREN_OPEN + SPACE
            + BAND_BINS_COLUMN_BAND_ID + COMMA + SPACE
            + BAND_BINS_COLUMN_BIN_SIZE + COMMA + SPACE
            + BAND_BINS_COLUMN_BIN_NUMBER_OF_BLOCKS + COMMA + SPACE
            + BAND_BINS_COLUMN_BIN_NUMBER_OF_FREES_BLOCKS + SPACE + PAREN_CLOSE;

    public static final String BAND_BINS_CREATE_TABLE_CMD = CREATE_TABLE_KEY
            + SPACE + BAND_BINS_TABLE_NAME + SPACE + BAND_BINS_TABLE_SPECS;

    /**
     * Four markers, matching BAND_BINS_TABLE_VALUES.
     */
    public static final String BAND_BINS_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN
            + SPACE + "?" //$NON-NLS-1$
            + COMMA + SPACE + "?" //$NON-NLS-1$
            + COMMA + SPACE + "?" //$NON-NLS-1$
            + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$

    public static final String BAND_BINS_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE
            + BAND_BINS_TABLE_NAME + SPACE + BAND_BINS_TABLE_VALUES + SPACE
            + BAND_BINS_VALUES_PARAMS;

    public static final String BAND_BINS_SELECT_WILDCARD = SELECT_KEY + SPACE + WILDCARD_KEY
            + SPACE + FROM_KEY + SPACE + BAND_BINS_TABLE_NAME;

    public static final String BAND_BINS_SELECT_ROWCOUNT = SELECT_KEY + SPACE + COUNT_KEY
            + PAREN_OPEN + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE
            + FROM_KEY + SPACE + BAND_BINS_TABLE_NAME;
   
    /**
     * Takes the MAX of the block count, labelled MAXCOUNT. The result is NULL when t_band_bins is
     * empty.
     */
    public static final String BAND_BINS_SELECT_MAX_USED = SELECT_KEY + SPACE
            + MAX_KEY + PAREN_OPEN + BAND_BINS_COLUMN_BIN_NUMBER_OF_BLOCKS + PAREN_CLOSE
            + SPACE + AS_KEY + SPACE + MAXCOUNT
            + SPACE + FROM_KEY + SPACE + BAND_BINS_TABLE_NAME;

    /**
     * Takes the MAX of the free-block count, under the same MAXCOUNT label.
     */
    public static final String BAND_BINS_SELECT_MAX_FREED = SELECT_KEY + SPACE
            + MAX_KEY + PAREN_OPEN + BAND_BINS_COLUMN_BIN_NUMBER_OF_FREES_BLOCKS + PAREN_CLOSE
            + SPACE + AS_KEY + SPACE + MAXCOUNT
            + SPACE + FROM_KEY + SPACE + BAND_BINS_TABLE_NAME;

    // Bins table
    public static final String BINS_TABLE_NAME = "t_bins";  //$NON-NLS-1$

    /**
     * t_bins has the same three-column shape as t_bands, under its own table name.
     */
    public static final String BINS_COLUMN_EVENT_ID = COLUMN_EVENT_ID;

    public static final String BINS_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

    public static final String BINS_COLUMN_EVENT_TIMESTAMP = COLUMN_EVENT_TIMESTAMP;

    public static final String BINS_COLUMN_EVENT_TIMESTAMP_TYPE = COLUMN_EVENT_TIMESTAMP_TYPE;

    public static final String BINS_COLUMN_EVENT_PID = COLUMN_EVENT_PID;

    public static final String BINS_COLUMN_EVENT_PID_TYPE = COLUMN_EVENT_PID_TYPE;

    /**
     * Identical in shape to BANDS_TABLE_SPECS, with event_id as the primary key.
     */
    public static final String BINS_TABLE_SPECS = PAREN_OPEN + SPACE
            + BINS_COLUMN_EVENT_ID + SPACE + BINS_COLUMN_EVENT_ID_TYPE + SPACE
            + NOT_NULL_KEY + COMMA + SPACE + BINS_COLUMN_EVENT_TIMESTAMP + SPACE
            + BINS_COLUMN_EVENT_TIMESTAMP_TYPE + SPACE + NOT_NULL_KEY + COMMA
            + SPACE + BINS_COLUMN_EVENT_PID + SPACE + BINS_COLUMN_EVENT_PID_TYPE
            + COMMA + SPACE + PRIMARY_KEY + SPACE + PAREN_OPEN
            + BINS_COLUMN_EVENT_ID + PAREN_CLOSE + SPACE + PAREN_CLOSE;

    public static final String BINS_TABLE_VALUES = PAREN_OPEN + SPACE
            + BINS_COLUMN_EVENT_ID + COMMA + SPACE + BINS_COLUMN_EVENT_TIMESTAMP
            + COMMA + SPACE + BINS_COLUMN_EVENT_PID + SPACE + PAREN_CLOSE;

    public static final String BINS_CREATE_TABLE_CMD = CREATE_TABLE_KEY + SPACE
            + BINS_TABLE_NAME + SPACE + BINS_TABLE_SPECS;

    /**
     * Three markers, in the order event_id, timestamp, pid.
     */
    public static final String BINS_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN + SPACE
            + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final String BINS_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE + BINS_TABLE_NAME + SPACE
            + BINS_TABLE_VALUES + SPACE + BINS_VALUES_PARAMS;

    public static final String BINS_SELECT_WILDCARD = SELECT_KEY + SPACE + WILDCARD_KEY + SPACE
            + FROM_KEY + SPACE + BINS_TABLE_NAME;

    public static final String BINS_SELECT_ROWCOUNT = SELECT_KEY + SPACE + COUNT_KEY + PAREN_OPEN
            + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE + FROM_KEY
            + SPACE + BINS_TABLE_NAME;

    /**
     * Returns only bin event ids, in an order the database chooses.
     */
    public static final String BINS_SELECT_EVENT_ID = SELECT_KEY + SPACE + BINS_COLUMN_EVENT_ID + SPACE
            + FROM_KEY + SPACE + BINS_TABLE_NAME;

    // Bins bin table
    public static final String BIN_TABLE_NAME = "t_bin";  //$NON-NLS-1$

    /**
     * bin_id carries no key or NOT NULL, so duplicates are allowed.
     */
    public static final String BIN_COLUMN_BINS_ID = "bin_id";  //$NON-NLS-1$

    public static final String BIN_COLUMN_BINS_ID_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BIN_COLUMN_SIZE = "bin_size";  //$NON-NLS-1$

    public static final String BIN_COLUMN_SIZE_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BIN_COLUMN_NUMBER_OF_ALLOCATED = "bin_number_of_allocated";  //$NON-NLS-1$

    public static final String BIN_COLUMN_NUMBER_OF_ALLOCATED_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BIN_COLUMN_NUMBER_OF_FREES = "bin_number_of_frees";  //$NON-NLS-1$

    public static final String BIN_COLUMN_NUMBER_OF_FREES_TYPE = COLUMN_TYPE_BIGINT;

    /**
     * Four BIGINT columns with no primary key: bin_id, size, number allocated, number of frees.
     */
    public static final String BIN_TABLE_SPECS = PAREN_OPEN + SPACE
            + BIN_COLUMN_BINS_ID + SPACE + BIN_COLUMN_BINS_ID_TYPE + COMMA
            + SPACE + BIN_COLUMN_SIZE + SPACE + BIN_COLUMN_SIZE_TYPE + COMMA
            + SPACE + BIN_COLUMN_NUMBER_OF_ALLOCATED + SPACE
            + BIN_COLUMN_NUMBER_OF_ALLOCATED_TYPE + COMMA + SPACE
            + BIN_COLUMN_NUMBER_OF_FREES + SPACE + BIN_COLUMN_NUMBER_OF_FREES_TYPE
            + SPACE + PAREN_CLOSE;

    /**
     * Parameter order: 1 bin_id, 2 size, 3 number allocated, 4 number of frees.
     */
    public static final String BIN_TABLE_VALUES = PAREN_OPEN + SPACE
            + BIN_COLUMN_BINS_ID + COMMA + SPACE + BIN_COLUMN_SIZE + COMMA + SPACE
            + BIN_COLUMN_NUMBER_OF_ALLOCATED + COMMA + SPACE
            + BIN_COLUMN_NUMBER_OF_FREES + SPACE + PAREN_CLOSE;

    public static final String BIN_CREATE_TABLE_CMD = CREATE_TABLE_KEY + SPACE
            + BIN_TABLE_NAME + SPACE + BIN_TABLE_SPECS;

    /**
     * Four markers, matching BIN_TABLE_VALUES.
     */
    public static final String BIN_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN
            + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$

    public static final String BIN_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE + BIN_TABLE_NAME + SPACE
            + BIN_TABLE_VALUES + SPACE + BIN_VALUES_PARAMS;

    public static final String BIN_SELECT_WILDCARD = SELECT_KEY + SPACE + WILDCARD_KEY + SPACE
            + FROM_KEY + SPACE + BIN_TABLE_NAME;

    public static final String BIN_SELECT_ROWCOUNT = SELECT_KEY + SPACE + COUNT_KEY + PAREN_OPEN
            + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE + FROM_KEY
            + SPACE + BIN_TABLE_NAME;

    /**
     * Returns the largest allocated count as MAXCOUNT, or NULL for an empty t_bin.
     */
    public static final String BIN_SELECT_MAX_ALLOCATED = SELECT_KEY + SPACE
            + MAX_KEY + PAREN_OPEN + BIN_COLUMN_NUMBER_OF_ALLOCATED + PAREN_CLOSE
            + SPACE + AS_KEY + SPACE + MAXCOUNT
            + SPACE + FROM_KEY + SPACE + BIN_TABLE_NAME;

    // Backtrace table
    public static final String BACKTRACE_TABLE_NAME = "t_backtrace";  //$NON-NLS-1$

    /**
     * The backtrace tables use their own column names, not the shared event names, so renaming
     * COLUMN_EVENT_ID does not touch them.
     */
    public static final String BACKTRACE_COLUMN_EVENT_ID = "backtrace_event_id";  //$NON-NLS-1$

    public static final String BACKTRACE_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

    /**
     * Addresses are signed BIGINT, so a value with the top bit set is stored as negative.
     */
    public static final String BACKTRACE_COLUMN_ADDRESS = "backtrace_address";  //$NON-NLS-1$

    public static final String BACKTRACE_COLUMN_ADDRESS_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BACKTRACE_COLUMN_FILENAME = "backtrace_filename";  //$NON-NLS-1$

    public static final String BACKTRACE_COLUMN_FILENAME_TYPE = COLUMN_TYPE_VARCHAR_255;

    /**
     * Function text may be up to 10000 characters, far wider than the 255 allowed for filename and
     * dll name.
     */
    public static final String BACKTRACE_COLUMN_FUNCTION = "backtrace_function";  //$NON-NLS-1$

    public static final String BACKTRACE_COLUMN_FUNCTION_TYPE = COLUMN_TYPE_VARCHAR_10000;

    public static final String BACKTRACE_COLUMN_LINE = "backtrace_line";  //$NON-NLS-1$

    public static final String BACKTRACE_COLUMN_LINE_TYPE = COLUMN_TYPE_INT;

    public static final String BACKTRACE_COLUMN_DLLNAME = "backtrace_dllname";  //$NON-NLS-1$

    public static final String BACKTRACE_COLUMN_DLLNAME_TYPE = COLUMN_TYPE_VARCHAR_255;

    /**
     * Six columns: event id (NOT NULL), address, filename, function, line and dll name, then
     * "PRIMARY KEY (backtrace_event_id)".
     */
    public static final String BACKTRACE_TABLE_SPECS = PAREN_OPEN + SPACE
            + BACKTRACE_COLUMN_EVENT_ID + SPACE + BACKTRACE_COLUMN_EVENT_ID_TYPE
            + SPACE + NOT_NULL_KEY + COMMA + SPACE + BACKTRACE_COLUMN_ADDRESS
            + SPACE + BACKTRACE_COLUMN_ADDRESS_TYPE + COMMA + SPACE
            + BACKTRACE_COLUMN_FILENAME + SPACE + BACKTRACE_COLUMN_FILENAME_TYPE
            + COMMA + SPACE + BACKTRACE_COLUMN_FUNCTION + SPACE + BACKTRACE_COLUMN_FUNCTION_TYPE
            + COMMA + SPACE + BACKTRACE_COLUMN_LINE + SPACE + BACKTRACE_COLUMN_LINE_TYPE
            + COMMA + SPACE + BACKTRACE_COLUMN_DLLNAME + SPACE + BACKTRACE_COLUMN_DLLNAME_TYPE
            + COMMA + SPACE + PRIMARY_KEY + SPACE + PAREN_OPEN + BACKTRACE_COLUMN_EVENT_ID
            + PAREN_CLOSE + SPACE + PAREN_CLOSE;

    /**
     * Parameter order: 1 event id, 2 address, 3 filename, 4 function, 5 line, 6 dll name.
     */
    public static final String BACKTRACE_TABLE_VALUES = PAREN_OPEN + SPACE
            + BACKTRACE_COLUMN_EVENT_ID + COMMA + SPACE + BACKTRACE_COLUMN_ADDRESS
            + COMMA + SPACE + BACKTRACE_COLUMN_FILENAME + COMMA + SPACE
            + BACKTRACE_COLUMN_FUNCTION + COMMA + SPACE + BACKTRACE_COLUMN_LINE
            + COMMA + SPACE + BACKTRACE_COLUMN_DLLNAME + SPACE + PAREN_CLOSE;

    public static final String BACKTRACE_CREATE_TABLE_CMD = CREATE_TABLE_KEY
            + SPACE + BACKTRACE_TABLE_NAME + SPACE + BACKTRACE_TABLE_SPECS;

    /**
     * Six markers (3 + 1 + 2), matching BACKTRACE_TABLE_VALUES.
     */
    public static final String BACKTRACE_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN
            + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + COMMA + SPACE + "?" //$NON-NLS-1$
            + COMMA + SPACE + "?" + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String BACKTRACE_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE + BACKTRACE_TABLE_NAME
            + SPACE + BACKTRACE_TABLE_VALUES + SPACE + BACKTRACE_VALUES_PARAMS;

    public static final String BACKTRACE_SELECT_WILDCARD = SELECT_KEY + SPACE
            + WILDCARD_KEY + SPACE + FROM_KEY + SPACE + BACKTRACE_TABLE_NAME;

    /**
     * Returns only the backtrace event ids.
     */
    public static final String BACKTRACE_SELECT_EVENT_ID = SELECT_KEY + SPACE + BACKTRACE_COLUMN_EVENT_ID + SPACE
            + FROM_KEY + SPACE + BACKTRACE_TABLE_NAME;

    public static final String BACKTRACE_SELECT_ROWCOUNT = SELECT_KEY + SPACE + COUNT_KEY + PAREN_OPEN
            + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE + FROM_KEY
            + SPACE + BACKTRACE_TABLE_NAME;

    /**
     * Gives "CREATE INDEX BACKTRACE_ADDRESS_INDEX ON
     * t_backtrace(backtrace_address,backtrace_dllname)". Its leading column is the address, so it
     * serves lookups by address alone or by address plus dll name.
     */
    public static final String BACKTRACE_CREATE_ADDRESS_INDEX_CMD = CREATE_INDEX_KEY + SPACE
            + "BACKTRACE_ADDRESS_INDEX" + SPACE + ON_KEY + SPACE //$NON-NLS-1$
            + BACKTRACE_TABLE_NAME + PAREN_OPEN + BACKTRACE_COLUMN_ADDRESS + COMMA
            + BACKTRACE_COLUMN_DLLNAME + PAREN_CLOSE;

    // Backtrace set table
    public static final String BACKTRACE_SET_TABLE_NAME = "t_backtrace_set";  //$NON-NLS-1$

    public static final String BACKTRACE_SET_COLUMN_EVENT_ID = "backtrace_set_event_id";  //$NON-NLS-1$

    public static final String BACKTRACE_SET_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

    /**
     * Holds the whole set as one string of at most 10000 characters. Both backtrace set tables
     * index this column.
     */
    public static final String BACKTRACE_SET_COLUMN_BACKTRACES = "backtrace_set_backtraces";  //$NON-NLS-1$

    public static final String BACKTRACE_SET_COLUMN_BACKTRACES_TYPE = COLUMN_TYPE_VARCHAR_10000;

    /**
     * Count and memory total are overwritten, not incremented, by the *_UPDATE_CMD statements, so
     * callers bind the new totals.
     */
    public static final String BACKTRACE_SET_COLUMN_COUNT = "backtrace_set_count";  //$NON-NLS-1$

    public static final String BACKTRACE_SET_COLUMN_COUNT_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BACKTRACE_SET_COLUMN_MEMORY_TOTAL = "backtrace_set_memory_total";  //$NON-NLS-1$

    public static final String BACKTRACE_SET_COLUMN_MEMORY_TOTAL_TYPE = COLUMN_TYPE_BIGINT;

    /**
     * Defines the columns of both t_backtrace_set and t_backtrace_outstanding_set. Editing it
     * changes both tables.
     */
    public static final String BACKTRACE_SET_TABLE_SPECS = PAREN_OPEN + SPACE
            + BACKTRACE_SET_COLUMN_EVENT_ID + SPACE + BACKTRACE_SET_COLUMN_EVENT_ID_TYPE
            + SPACE + NOT_NULL_KEY + COMMA + SPACE + BACKTRACE_SET_COLUMN_BACKTRACES + SPACE
            + BACKTRACE_SET_COLUMN_BACKTRACES_TYPE + COMMA + SPACE
            + BACKTRACE_SET_COLUMN_COUNT + SPACE + BACKTRACE_SET_COLUMN_COUNT_TYPE + COMMA
            + SPACE + BACKTRACE_SET_COLUMN_MEMORY_TOTAL + SPACE
            + BACKTRACE_SET_COLUMN_MEMORY_TOTAL_TYPE + COMMA + SPACE + PRIMARY_KEY + SPACE
            + PAREN_OPEN + BACKTRACE_SET_COLUMN_EVENT_ID + PAREN_CLOSE
            + SPACE + PAREN_CLOSE;

    /**
     * Parameter order: 1 event id, 2 backtraces, 3 count, 4 memory total. The outstanding set
     * insert reuses this list.
     */
    public static final String BACKTRACE_SET_TABLE_VALUES = PAREN_OPEN + SPACE
            + BACKTRACE_SET_COLUMN_EVENT_ID + COMMA + SPACE + BACKTRACE_SET_COLUMN_BACKTRACES
            + COMMA + SPACE + BACKTRACE_SET_COLUMN_COUNT + COMMA + SPACE 
            + BACKTRACE_SET_COLUMN_MEMORY_TOTAL + SPACE + PAREN_CLOSE;

    public static final String BACKTRACE_SET_CREATE_TABLE_CMD = CREATE_TABLE_KEY + SPACE
            + BACKTRACE_SET_TABLE_NAME + SPACE + BACKTRACE_SET_TABLE_SPECS;

    /**
     * Four markers, matching BACKTRACE_SET_TABLE_VALUES.
     */
    public static final String BACKTRACE_SET_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN
            + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$

    public static final String BACKTRACE_SET_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE + BACKTRACE_SET_TABLE_NAME
            + SPACE + BACKTRACE_SET_TABLE_VALUES + SPACE + BACKTRACE_SET_VALUES_PARAMS;

    /**
     * Gives "SELECT * FROM t_backtrace_set WHERE backtrace_set_count>0". Rows with count 0, or
     * NULL (since NULL > 0 is not true), are left out.
     */
    public static final String BACKTRACE_SET_SELECT_WILDCARD = SELECT_KEY + SPACE + WILDCARD_KEY + SPACE
            + FROM_KEY + SPACE + BACKTRACE_SET_TABLE_NAME + SPACE + WHERE_KEY + SPACE
            + BACKTRACE_SET_COLUMN_COUNT + ">0"; //$NON-NLS-1$

    /**
     * Has no count filter, unlike BACKTRACE_SET_SELECT_WILDCARD, so it returns the backtraces text
     * of every row, including those with count 0.
     */
    public static final String BACKTRACE_SET_SELECT_BACTRACES = SELECT_KEY + SPACE + BACKTRACE_SET_COLUMN_BACKTRACES + SPACE
            + FROM_KEY + SPACE + BACKTRACE_SET_TABLE_NAME;

    /**
     * Uses the same count>0 filter as BACKTRACE_SET_SELECT_WILDCARD, so ROWCOUNT equals the number
     * of rows that query returns.
     */
    public static final String BACKTRACE_SET_SELECT_ROWCOUNT = SELECT_KEY + SPACE + "count" + PAREN_OPEN //$NON-NLS-1$
            + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE + FROM_KEY
            + SPACE + BACKTRACE_SET_TABLE_NAME + SPACE + WHERE_KEY + SPACE
            + BACKTRACE_SET_COLUMN_COUNT + ">0"; //$NON-NLS-1$

    /**
     * Returns every set id, with no count filter.
     */
    public static final String BACKTRACE_SET_SELECT_EVENT_ID = SELECT_KEY + SPACE + BACKTRACE_SET_COLUMN_EVENT_ID + SPACE
            + FROM_KEY + SPACE + BACKTRACE_SET_TABLE_NAME;

    /**
     * Parameter order: 1 new count, 2 new memory total, 3 event id of the row. No row changes if
     * no row has that id.
     */
    public static final String BACKTRACE_SET_UPDATE_CMD = UPDATE_KEY + SPACE
            + BACKTRACE_SET_TABLE_NAME + SPACE + SET_KEY + SPACE
            + BACKTRACE_SET_COLUMN_COUNT + SPACE_EQUAL_SPACE + SPACE
            + "?" + SPACE_COMMA_SPACE + BACKTRACE_SET_COLUMN_MEMORY_TOTAL + SPACE_EQUAL_SPACE + SPACE + "?" + SPACE + WHERE_KEY + SPACE //$NON-NLS-1$ //$NON-NLS-2$
            + BACKTRACE_SET_COLUMN_EVENT_ID + SPACE_EQUAL_SPACE + SPACE + "?" + SPACE; //$NON-NLS-1$

    /**
     * Indexes the backtraces string, which speeds up finding a set by its text.
     */
    public static final String BACKTRACE_SET_CREATE_BACKTRACES_INDEX_CMD = CREATE_INDEX_KEY + SPACE
            + "BACKTRACE_SET_BACKTRACE_INDEX" + SPACE + ON_KEY + SPACE //$NON-NLS-1$
            + BACKTRACE_SET_TABLE_NAME + PAREN_OPEN + BACKTRACE_SET_COLUMN_BACKTRACES + PAREN_CLOSE;

    // Backtrace outstanding set table
    public static final String BACKTRACE_OUTSTANDING_SET_TABLE_NAME = "t_backtrace_outstanding_set";  //$NON-NLS-1$

    /**
     * Reuses BACKTRACE_SET_TABLE_SPECS, so this table has exactly the backtrace set columns and
     * primary key.
     */
    public static final String BACKTRACE_OUTSTANDING_SET_CREATE_TABLE_CMD = CREATE_TABLE_KEY + SPACE
            + BACKTRACE_OUTSTANDING_SET_TABLE_NAME + SPACE + BACKTRACE_SET_TABLE_SPECS;

    /**
     * Four markers, the same as BACKTRACE_SET_VALUES_PARAMS.
     */
    public static final String BACKTRACE_OUTSTANDING_SET_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN
            + SPACE + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$

    /**
     * Inserts with the column list of t_backtrace_set, so parameters bind in the same order: id,
     * backtraces, count, memory total.
     */
    public static final String BACKTRACE_OUTSTANDING_SET_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE
            + BACKTRACE_OUTSTANDING_SET_TABLE_NAME + SPACE + BACKTRACE_SET_TABLE_VALUES
            + SPACE + BACKTRACE_OUTSTANDING_SET_VALUES_PARAMS;

    /**
     * Unlike BACKTRACE_SET_SELECT_WILDCARD, this has no count>0 filter, so rows with count 0 are
     * returned too.
     */
    public static final String BACKTRACE_OUTSTANDING_SET_SELECT_WILDCARD = SELECT_KEY + SPACE + WILDCARD_KEY + SPACE
            + FROM_KEY + SPACE + BACKTRACE_OUTSTANDING_SET_TABLE_NAME;

    /**
     * Counts every row in t_backtrace_outstanding_set, with no count filter.
     */
    public static final String BACKTRACE_OUTSTANDING_SET_SELECT_ROWCOUNT = SELECT_KEY + SPACE + COUNT_KEY + PAREN_OPEN
            + WILDCARD_KEY + PAREN_CLOSE + SPACE + AS_KEY + SPACE + ROWCOUNT + SPACE + FROM_KEY
            + SPACE + BACKTRACE_OUTSTANDING_SET_TABLE_NAME;

    public static final String BACKTRACE_OUTSTANDING_SET_SELECT_EVENT_ID = SELECT_KEY + SPACE + BACKTRACE_SET_COLUMN_EVENT_ID + SPACE
            + FROM_KEY + SPACE + BACKTRACE_OUTSTANDING_SET_TABLE_NAME;

    /**
     * Same parameter order as BACKTRACE_SET_UPDATE_CMD: count, memory total, then the event id of
     * the row.
     */
    public static final String BACKTRACE_OUTSTANDING_SET_UPDATE_CMD = UPDATE_KEY + SPACE
            + BACKTRACE_OUTSTANDING_SET_TABLE_NAME + SPACE + SET_KEY + SPACE
            + BACKTRACE_SET_COLUMN_COUNT + SPACE_EQUAL_SPACE + SPACE
            + "?" + SPACE_COMMA_SPACE + BACKTRACE_SET_COLUMN_MEMORY_TOTAL + SPACE_EQUAL_SPACE + SPACE + "?" + SPACE + WHERE_KEY + SPACE //$NON-NLS-1$ //$NON-NLS-2$
            + BACKTRACE_SET_COLUMN_EVENT_ID + SPACE_EQUAL_SPACE + SPACE + "?" + SPACE; //$NON-NLS-1$

    /**
     * Uses its own index name on the same backtraces column, so both backtrace set tables can be
     * indexed side by side.
     */
    public static final String BACKTRACE_OUTSTANDING_SET_CREATE_BACKTRACES_INDEX_CMD = CREATE_INDEX_KEY + SPACE
            + "BACKTRACE_OUTSTANDING_SET_BACKTRACE_INDEX" + SPACE + ON_KEY + SPACE //$NON-NLS-1$
            + BACKTRACE_OUTSTANDING_SET_TABLE_NAME + PAREN_OPEN + BACKTRACE_SET_COLUMN_BACKTRACES + PAREN_CLOSE;

    // Backtrace array
    public static final String BACKTRACE_ARRAY_TABLE_NAME = "t_backtrace_array";  //$NON-NLS-1$

    public static final String BACKTRACE_ARRAY_COLUMN_EVENT_ID = "backtrace_array_event_id";  //$NON-NLS-1$

    public static final String BACKTRACE_ARRAY_COLUMN_EVENT_ID_TYPE = COLUMN_EVENT_ID_TYPE;

    public static final String BACKTRACE_ARRAY_COLUMN_BACKTRACE_SET_ID = "backtrace_array_backtrace_set_id";  //$NON-NLS-1$

    public static final String BACKTRACE_ARRAY_COLUMN_BACKTRACE_SET_ID_TYPE = COLUMN_TYPE_BIGINT;

    public static final String BACKTRACE_ARRAY_COLUMN_BACKTRACE_ID = "backtrace_array_backtrace_id";  //$NON-NLS-1$

    public static final String BACKTRACE_ARRAY_COLUMN_BACKTRACE_ID_TYPE = COLUMN_TYPE_BIGINT;

    /**
     * Three BIGINT columns with "PRIMARY KEY (backtrace_array_event_id)". Each row pairs one
     * backtrace set id with one backtrace id.
     */
    public static final String BACKTRACE_ARRAY_TABLE_SPECS = PAREN_OPEN + SPACE
            + BACKTRACE_ARRAY_COLUMN_EVENT_ID + SPACE + BACKTRACE_ARRAY_COLUMN_EVENT_ID_TYPE
            + SPACE + NOT_NULL_KEY + COMMA + SPACE + BACKTRACE_ARRAY_COLUMN_BACKTRACE_SET_ID
            + SPACE + BACKTRACE_ARRAY_COLUMN_BACKTRACE_SET_ID_TYPE + COMMA + SPACE
            + BACKTRACE_ARRAY_COLUMN_BACKTRACE_ID + SPACE + BACKTRACE_ARRAY_COLUMN_BACKTRACE_ID_TYPE
            + COMMA + SPACE + PRIMARY_KEY + SPACE + PAREN_OPEN + BACKTRACE_ARRAY_COLUMN_EVENT_ID
            + PAREN_CLOSE + SPACE + PAREN_CLOSE;

    /**
     * Parameter order: 1 event id, 2 backtrace set id, 3 backtrace id.
     */
    public static final String BACKTRACE_ARRAY_TABLE_VALUES = PAREN_OPEN + SPACE
            + BACKTRACE_ARRAY_COLUMN_EVENT_ID + COMMA + SPACE + BACKTRACE_ARRAY_COLUMN_BACKTRACE_SET_ID
            + COMMA + SPACE + BACKTRACE_ARRAY_COLUMN_BACKTRACE_ID + SPACE + PAREN_CLOSE;

    public static final String BACKTRACE_ARRAY_CREATE_TABLE_CMD = CREATE_TABLE_KEY + SPACE
            + BACKTRACE_ARRAY_TABLE_NAME + SPACE + BACKTRACE_ARRAY_TABLE_SPECS;

    /**
     * Three markers, matching BACKTRACE_ARRAY_TABLE_VALUES.
     */
    public static final String BACKTRACE_ARRAY_VALUES_PARAMS = VALUES_KEY + PAREN_OPEN + SPACE
            + "?" + COMMA + SPACE + "?" + COMMA + SPACE + "?" + SPACE + PAREN_CLOSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final String BACKTRACE_ARRAY_INSERT_INTO_CMD = INSERT_INTO_KEY + SPACE + BACKTRACE_ARRAY_TABLE_NAME
            + SPACE + BACKTRACE_ARRAY_TABLE_VALUES + SPACE + BACKTRACE_ARRAY_VALUES_PARAMS;

    /**
     * Indexes the set id, which speeds up listing the backtrace ids of one set.
     */
    public static final String BACKTRACE_ARRAY_CREATE_BACKTRACE_SET_ID_INDEX_CMD = CREATE_INDEX_KEY + SPACE
            + "BACKTRACE_ARRAY_BACKTRACE_SET_ID_INDEX" + SPACE + ON_KEY + SPACE //$NON-NLS-1$
            + BACKTRACE_ARRAY_TABLE_NAME + PAREN_OPEN + BACKTRACE_ARRAY_COLUMN_BACKTRACE_SET_ID + PAREN_CLOSE;

    /**
     * Indexes the backtrace id, which speeds up finding the sets that hold a given backtrace.
     */
    public static final String BACKTRACE_ARRAY_CREATE_BACKTRACE_ID_INDEX_CMD = CREATE_INDEX_KEY + SPACE
            + "BACKTRACE_ARRAY_BACKTRACE_ID_INDEX" + SPACE + ON_KEY + SPACE //$NON-NLS-1$
            + BACKTRACE_ARRAY_TABLE_NAME + PAREN_OPEN + BACKTRACE_ARRAY_COLUMN_BACKTRACE_ID + PAREN_CLOSE;

    // Separator to use between all different backtraces
    public static final char BACKTRACE_SET_SEPARATOR = ';';

    // Separator to use between all different backtraces
    public static final String BACKTRACE_SET_SEPARATOR_STRING = ";"; //$NON-NLS-1$

}
