package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.impl.sql.SQLDataCollector;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class HsqldbDataCollector is common base class for any data collector redirecting collected data to HSQL database
 * 
 */
public abstract class HsqldbDataCollector extends SQLDataCollector {

    /**
     * The collector registers this driver class name in its connection properties; startup() loads
     * whatever getDriver() returns before any connection is opened.
     */
    public static final String HSQLDB_DRIVER = "org.hsqldb.jdbcDriver"; //$NON-NLS-1$

    public static final String JDBC_PROTOCOL = "jdbc"; //$NON-NLS-1$ 

    public static final String HSQLDB_SUBPROTOCOL = "hsqldb"; //$NON-NLS-1$

    /**
     * getConnection() builds its URL with this prefix, followed by the database name and DB_FILE,
     * when a database name is set.
     */
    public static final String HSQLDB_FILE = "file:"; //$NON-NLS-1$ example file:<drive>:/<path>/<scheme>/<table> 

    public static final String HSQLDB_MEM = "mem:"; //$NON-NLS-1$

    /**
     * This is the last path element of every connection URL. The database name acts as a
     * directory, and the HSQLDB files use this base name inside it.
     */
    private static final String DB_FILE = "db_file"; //$NON-NLS-1$

    private boolean fLoaded = false;

    private boolean fCreateTables = false;

    /**
     * Constructs database collector redirecting data to specified 
     * database <code>dbName</code>. One of <b>hsqldb</b> sub-protocols: <code>file:</code> or <code>mem:</code> 
     * defines type of database - file or memory based (see {@link #HSQLDB_FILE} and {@link #HSQLDB_MEM})
     * 
     * @param dataCollection
     *            Parent data collection this data collector belongs to
     * @param dbName
     *            name of databases to store data into, database is persistent when sub-protocol is <code>file:</code>
     *            and is NOT persistent when sub-protocol is <code>mem:</code>. The <code>dbName</code> could be
     *            <code>null</code> for memory based collector.
     */
    public HsqldbDataCollector(IDataCollection dataCollection, String dbName, boolean doBackgroundProcessing) {
        // Tables are created only when a non-empty name is given. A null or empty name builds a
        // collector that never calls createTables.
        this(dataCollection, dbName, doBackgroundProcessing, dbName != null && dbName.length() > 0);
    }

    /**
     * Constructs database collector redirecting data to memory based database.
     * 
     * @param dataCollection
     *            Parent data collection this data collector belongs to
     * @param doBackgroundProcessing
     *            When <code>true</code> need to start data collection client in background thread. When
     *            <code>false</code> - need to start client data collection in current thread.
     */
    public HsqldbDataCollector(IDataCollection dataCollection, boolean doBackgroundProcessing) {
        // There is no database name here, so "databaseName" is not put and no tables are created
        // at startup.
        this(dataCollection, null, doBackgroundProcessing, false);
    }

    /**
     * createTables is consumed once by startup() and then cleared.
     */
    protected HsqldbDataCollector(IDataCollection dataCollection, String dbName, boolean doBackgroundProcessing,
            boolean createTables) {
        super(dataCollection, doBackgroundProcessing);
        fCreateTables = createTables;
        Properties properties = getProperties();
        // An empty name is not stored, so "databaseName" keeps whatever getProperties() already
        // held.
        if (dbName != null) {
            if (dbName != null && dbName.length() > 0)
                properties.put("databaseName", dbName); //$NON-NLS-1$
        }
        // This runs from the constructor, so an override in a subclass executes before that
        // subclass's own field initializers.
        initProperties(properties);
    }

    /**
     * Initialize connection properties e.g. 'protocol', 'sub-protocol', 'database location' and etc.
     * 
     * @param properties Uninitialized properties returned by default implementation of {@link #getProperties()}
     */
    protected void initProperties(Properties properties) {
        properties.put("driver", HSQLDB_DRIVER); //$NON-NLS-1$
        properties.put("protocol", JDBC_PROTOCOL); //$NON-NLS-1$
        properties.put("subProtocol", HSQLDB_SUBPROTOCOL); //$NON-NLS-1$
        properties.put("driver", HSQLDB_DRIVER); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.impl.sql.SQLDataCollector#getConnection(boolean, java.util.Properties)
     */
    @Override
    protected Connection getConnection(boolean autoCommit, Properties properties) throws SQLException {
        // fLoaded is set by startup() or by an earlier successful call here. Before that, no
        // connection is handed out.
        if (!isConnected()) {
            throw new SQLException("Not connected"); //$NON-NLS-1$
        }
        // For example, the name "/tmp/col" on a Unix system gives
        // "jdbc:hsqldb:file:/tmp/col/db_file"; without a name it is "jdbc:hsqldb:mem:db_file".
        String connection = new StringBuilder(JDBC_PROTOCOL).append(':').append(HSQLDB_SUBPROTOCOL).append(':').append(
                this.getDatabaseName() == null ? HSQLDB_MEM : HSQLDB_FILE + this.getDatabaseName() + File.separator).append(DB_FILE).toString();

        String url = null;
        // Each property is appended as ";key=value", or as ";key" when getProperty gives null. For
        // example, {ifexists=true} ends the URL with ";ifexists=true".
        if (properties != null && !properties.isEmpty()) {
            StringBuffer buf = new StringBuffer(connection);
            for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                String value = properties.getProperty(key);
                buf.append(';').append(key);
                if (value != null)
                    buf.append('=').append(value);
            }
            url = buf.toString();
        } else {
            url = connection;
        }
        // The driver gets this collector's own properties here, not the parameter, which only
        // shapes the URL.
        Connection conn = DriverManager.getConnection(url, this.getProperties());
        if (!autoCommit) {
            conn.setAutoCommit(false);
        }
        // The "connected" event fires once per load. shutdown() resets the flag so that it can
        // fire again.
        if (!fLoaded) {
            fLoaded = true;
            // 1: connected
            getDataCollection().fireStateChangeEvent(getDataCollection(), 1);
        }
        return conn;
    }

    /**
     * The collector is shut down first so the database files are no longer held open. The database
     * name is then removed as a directory tree.
     */
    public void delete() throws DataCollectionException {
        shutdown();
        String dbName = getDatabaseName();
        if (dbName != null) {
            File file = new File(dbName);
            deleteResource(file);
            // The result of deleteResource is not used; whether the path still exists decides
            // success. The "deleted" event (32) fires only when no exception was thrown.
            if (file.exists()) {
                throw new DataCollectionException(new StringBuilder("Failed to delete: ").append(dbName).append(
                        "; It is being used by another program,").append(" restart eclipse and try again later") //$NON-NLS-1$
                        .toString());
            }
        }
        // 32: deleted
        getDataCollection().fireStateChangeEvent(getDataCollection(), 32);
    }

    public boolean isConnected() {
        return fLoaded;
    }

    public void shutdown() throws DataCollectionException {
        // SHUTDOWN is sent only while loaded, since getConnection() refuses to connect otherwise.
        if (fLoaded) {
            try {
                Connection con = getConnection(true /* autocommit */, null);
                Statement st = con.createStatement();
                st.execute("SHUTDOWN"); //$NON-NLS-1$
                con.close();
            } catch (SQLException e) {
            } // expect failure to close
        }
        // Reset and the "disconnected" event (2) happen even when the collector was not loaded.
        fLoaded = false;
        // 2: disconnected
        getDataCollection().fireStateChangeEvent(getDataCollection(), 2);
    }

    public void startup() throws DataCollectionException {
        try {
            // Instantiating the driver class makes it known to DriverManager before any connection
            // URL is used.
            Class.forName(getDriver()).newInstance();
            // The flag is set before table creation, so any connection opened there passes the
            // isConnected() check.
            fLoaded = true;
            if (fCreateTables) {
                Properties props = new Properties();
                createTables(props);
                // The flag is cleared only after createTables returns normally, so a failed
                // attempt is retried on the next startup().
                fCreateTables = false;
            }
            MATDebug.debugSQLRequests(printDbProperties());
            // 1: connected
            getDataCollection().fireStateChangeEvent(getDataCollection(), 1);
        } catch (Exception e) {
            throw new DataCollectionException(e);
        }
    }

    /**
     * The walk is depth first: children are deleted before their directory. It stops at the first
     * entry that cannot be deleted and returns false.
     */
    private static boolean deleteResource(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteResource(children[i]);
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }
}
