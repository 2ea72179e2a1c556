/*
 * Reads an XML file of serialized profiler databases and turns each one into a new saved session.
 * run parses the whole stream into a ProfDb array through the shared XStream converter. For each
 * database it then creates a session, initializes the session's database, copies the parsed data
 * in and saves it. Any failure, including failure to open the file, is rethrown wrapped in
 * InvocationTargetException.
 */
package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.converters.DbXmlConverter;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Import session raw data from an xml format.
 */
public class XmlImporter implements ICoreRunnableWithProgress {

    private File file;
    private IProgressMonitor monitor;
    private FileInputStream st;
    private XStream xstream;

    public XmlImporter(File file) {
        this.file = file;
    }

    @Override
    public void run(IProgressMonitor mon) throws InvocationTargetException,
            InterruptedException 
    {
        
        try {
            xstream = DbXmlConverter.getXstream();
            st = new FileInputStream(file);
            try {
                this.monitor = mon;
                // Parsing is charged half of the 100 units, and each imported database adds 4
                // more: 2 through the session-creation sub-monitor and 2 after saving.
                monitor.beginTask("Importing data", 100);
                ProfDb[] dbs = (ProfDb[]) xstream.fromXML(st); 
                monitor.worked(50);
                for (int i = 0; i < dbs.length; i++) {
                    ProfDb profDb = dbs[i];
                    String name = profDb.getProperyTable()
                        .getByName("sessionName");
                    // Databases without a sessionName property get a fixed fallback name.
                    if (name == null) {
                        name = "imported session";
                    }
                    IQSession ses = QSessionsManager.getInstance()
                        .createSession(name, new SubProgressMonitor(monitor, 2));
                    // The session's database must exist before copy fills it and before
                    // saveSessionData writes it out.
                    ProfDb db2 = ProfilerSessionManager.getInstance().initDb(ses);
                    db2.copy(profDb);
                    ProfilerSessionManager.getInstance().saveSessionData(ses);
                    monitor.worked(2);
                }
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            } finally {
                // Close errors are ignored so they cannot replace the import result, and the
                // monitor is finished on both success and failure.
                try { st.close(); } catch (IOException e) { }
                monitor.done();
            }
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        }
    }
}
