/*
 * Embedded Derby back end for the SQL collector: it fills the connection properties with Derby's
 * driver, protocol and storage settings, and builds jdbc:derby URLs from the database name.
 * startup must run before getConnection, because fLoaded gates every connection and getConnection
 * otherwise throws "Not connected", the message on which DataCollector's background loop stops.
 * When table creation is requested, startup creates tables and indexes once, then continues the id
 * sequences from stored data. shutdown unloads the database, and delete shuts down before removing
 * its files. State codes 1, 2 and 32 go to the data collection on connect, shutdown and delete.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.impl.sql.SQLDataCollector;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Abstract class to provide an embedded Derby DataCollector implementation for JDBC based
 * DataCollector(s).
 * 
 */
public abstract class DerbyDataCollector extends SQLDataCollector {
    private static final int DERBY_SHUTDOWN_CODE = 45000;

    public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver"; //$NON-NLS-1$

    public static final String JDBC_PROTOCOL = "jdbc"; //$NON-NLS-1$

    public static final String DERBY_SUBPROTOCOL = "derby"; //$NON-NLS-1$

    public static final String DERBY_STORAGE_PAGESIZE = "derby.storage.pageSize"; //$NON-NLS-1$

    public static final String DERBY_STORAGE_PAGECACHESIZE = "derby.storage.pageCacheSize"; //$NON-NLS-1$

    /**
     * True from startup, or the first connection, until shutdown; getConnection refuses to connect
     * while it is false.
     */
    private boolean fLoaded = false;

    /**
     * Cleared after a successful creation, so a later startup on the same instance does not create
     * the tables again.
     */
    private boolean fCreateTables = false;

    public DerbyDataCollector(IDataCollection dataCollection, String dbName, boolean doBackgroundProcessing) {
        // Tables are created only for a non-empty name: null or "" gives false, and no
        // databaseName property is stored then.
        this(dataCollection, dbName, doBackgroundProcessing, dbName != null && dbName.length() > 0 ? true : false);
    }

    public DerbyDataCollector(IDataCollection dataCollection, boolean doBackgroundProcessing) {
        // Without a databaseName property, the URLs built below contain the text null in place of
        // a name.
        this(dataCollection, null, doBackgroundProcessing, false);
    }

    protected DerbyDataCollector(IDataCollection dataCollection, String dbName, boolean doBackgroundProcessing,
            boolean createTables) {
        super(dataCollection, doBackgroundProcessing);
        fCreateTables = createTables;

        Properties properties = getProperties();
        if (dbName != null && dbName.length() > 0) {
            properties.put("databaseName", dbName); //$NON-NLS-1$
        }
        // Overridable, so subclasses can change or add settings; it runs after databaseName is
        // stored.
        initProperties(properties);
    }

    protected void initProperties(Properties properties) {
        properties.put("driver", DERBY_DRIVER); //$NON-NLS-1$
        properties.put("protocol", JDBC_PROTOCOL); //$NON-NLS-1$
        properties.put("subProtocol", DERBY_SUBPROTOCOL); //$NON-NLS-1$
        properties.put("driver", DERBY_DRIVER); //$NON-NLS-1$
        // The page settings are stored as strings because Properties.getProperty returns null for
        // non-String values. They travel with every getConnection, since all properties are passed
        // to the driver.
        properties.put(DERBY_STORAGE_PAGESIZE, "4096"); //$NON-NLS-1$
        properties.put(DERBY_STORAGE_PAGECACHESIZE, "10000"); //$NON-NLS-1$
    }

    public void startup() throws DataCollectionException {
        // Relative database names then resolve under the plugin's state location, the same
        // directory delete uses. Derby reads this setting when the driver boots, so it is set
        // before the driver loads.
        System.setProperty("derby.system.home", MATCorePlugin.getDefault().getStateLocation().toOSString()); //$NON-NLS-1$
        try {
            Class.forName(getDriver()).newInstance();
            // Set before createTables and getConnection below, since getConnection throws "Not
            // connected" while this is false.
            fLoaded = true;
            if (fCreateTables) {
                Properties props = new Properties();
                props.put("create", Boolean.TRUE.toString());//$NON-NLS-1$
                createTables(props);
                Connection conn = getConnection(true, null);
                try {
                    createIndexes(conn);
                } finally {
                    // Closed in finally, so the index connection is released even if index
                    // creation throws.
                    conn.close();
                }
                fCreateTables = false;
            }
            continueSequences();
            MATDebug.debugSQLRequests(printDbProperties());
            getDataCollection().fireStateChangeEvent(getDataCollection(), 1);
        } catch (Exception e) {
            throw new DataCollectionException(e);
        }
    }

    public void delete() throws DataCollectionException {
        // Shutting down first lets Derby release the database files before deletion is tried.
        shutdown();
        String dbName = getDatabaseName();
        if (dbName != null) {
            File file = new File(dbName);
            // A relative name is resolved against the state location, matching derby.system.home
            // set in startup.
            if (!file.isAbsolute()) {
                file = new File(MATCorePlugin.getDefault().getStateLocation().toOSString(), dbName);
            }
            deleteResource(file);
            // deleteResource stops at its first failure, so an existing path here means some file
            // could not be removed.
            if (file.exists()) {
                throw new DataCollectionException(
                        "Failed to delete: " + dbName //$NON-NLS-1$
                                + "; It is being used by another program," //$NON-NLS-1$
                                + " restart eclipse and try again later"); //$NON-NLS-1$
            }
        }
        // Fired only when there is no name or the files were removed, because a failed removal
        // throws first.
        getDataCollection().fireStateChangeEvent(getDataCollection(), 32);
    }

    public void shutdown() throws DataCollectionException {
        // Clearing the flag first makes repeated calls do nothing. State code 2 fires before the
        // unload, and an unload failure is only logged, so shutdown does not throw for SQL errors.
        if (fLoaded) {
            fLoaded = false;
            getDataCollection().fireStateChangeEvent(getDataCollection(), 2);
            try {
                unloadDatabase();
            } catch (SQLException e) {
                MATCorePlugin.log(e);
            }
        }
    }

    public void unloadDatabase() throws SQLException {
        // Derby reports a successful database shutdown through an SQLException with code 45000
        String connection = JDBC_PROTOCOL + ':' + DERBY_SUBPROTOCOL + ':' + getDatabaseName() + ";shutdown=true"; //$NON-NLS-1$
        try {
            DriverManager.getConnection(connection);
        } catch (SQLException e) {
            int errorCode = e.getErrorCode();
            if (errorCode != DERBY_SHUTDOWN_CODE) {
                throw e;
            }
            MATDebug.debugMsg("database shuts down: " + connection); //$NON-NLS-1$
        }
    }

    public boolean isConnected() {
        return fLoaded;
    }

    @Override
    protected Connection getConnection(boolean autoCommit, Properties extras) throws SQLException {
        if (!isConnected()) {
            throw new SQLException("Not connected"); //$NON-NLS-1$
        }
        Connection conn;
        String connection = JDBC_PROTOCOL + ':' + DERBY_SUBPROTOCOL + ':' + getDatabaseName();
        String url = null;
        // Each extra becomes ";key=value", or ";key" when getProperty finds no String value. For
        // example, {create=true} on database mydb gives jdbc:derby:mydb;create=true. Properties
        // enumeration order is not fixed, so several extras may appear in any order.
        if (extras == null || extras.isEmpty()) {
            url = connection;
        } else {
            StringBuffer buffer = new StringBuffer(connection);
            for (Enumeration enumeration = extras.propertyNames(); enumeration.hasMoreElements();) {
                String key = (String)enumeration.nextElement();
                String value = extras.getProperty(key);
                buffer.append(';').append(key);
                if (value != null) {
                    buffer.append('=').append(value);
                }
            }
            url = buffer.toString();
        }
        conn = DriverManager.getConnection(url, getProperties());
        // Auto-commit is changed only to turn it off; otherwise the driver's default stays.
        if (!autoCommit) {
            conn.setAutoCommit(false);
        }
        if (!fLoaded) {
            fLoaded = true;
            getDataCollection().fireStateChangeEvent(getDataCollection(), 1);
        }
        return conn;
    }

    /**
     * Recursively deletes a file or a directory with its contents.
     */
    static private boolean deleteResource(File file) {
        // Deletes depth-first, children before their directory. It returns false at the first
        // child that cannot be deleted, or when listFiles returns null, leaving the rest in place;
        // a missing path also gives false from File.delete.
        if (file.isDirectory()) {
            File[] oldFiles = file.listFiles();
            if (oldFiles == null) {
                return false;
            }
            for (int i = 0; i < oldFiles.length; i++) {
                boolean success = deleteResource(oldFiles[i]);
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
