/*
 * A runnable that exports several sessions as one XML document. It collects each session's ProfDb,
 * opening any closed session just long enough to fetch its database, then writes the whole array
 * with DbXmlConverter. It writes to the output stream but does not close it.
 */
package com.alrarix.tools.ide.profiler2.core.exports;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.converters.DbXmlConverter;
import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class XmlSessionsExporter implements ICoreRunnableWithProgress 
{
   private IQSession[] sessions;
   private OutputStream stream;

   public XmlSessionsExporter(OutputStream exportStream, IQSession[] sessions) {
      this.stream = exportStream;
      this.sessions = sessions;
   }

   public void run(IProgressMonitor monitor) throws InvocationTargetException,
         InterruptedException {
      ProfDb[] dbs = new ProfDb[sessions.length];
      for (int i = 0; i < sessions.length; i++) {
         IQSession session = sessions[i];
         // A session that was already open stays open; only a session opened here is closed again
         // after its database is fetched.
         boolean wasConnected = session.isOpen();
         if (!wasConnected)
            ProfilerSessionManager.getInstance().openSession(session);
         ProfDb profDb = ProfilerSessionManager.getInstance().getDb(session);
         dbs[i] = profDb;
         if (!wasConnected)
            ProfilerSessionManager.getInstance().closeSession(session);
      }
      // The root element is the ProfDb array, each element goes through ProfDbConvertor, and with
      // ID references an object reached twice is written once.
      new DbXmlConverter().save(dbs, stream);
   }
}
