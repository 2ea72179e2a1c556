/*
 * A runnable that writes a CSV report of per-function profiling figures for each given session.
 * The run method reports progress in 10 units per session and prints an optional header. For each
 * session it opens the session if needed, loads its function table through DataManager, and prints
 * one row per function. It then closes the session again if it was closed before. Times are
 * divided by the value getCycs returns and formatted in the units mode given to the constructor,
 * while printHeader and printEnd are overridable hooks around the rows.
 */
package com.alrarix.tools.ide.profiler2.core.exports;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;
import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.DataManager;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ViewFilter;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CsvSessionExporter implements ICoreRunnableWithProgress
{
   /**
    * Of these 10 units, 9 go to the sub-monitor that loads a session's data.
    */
   protected static final int UNITS_PER_SESSION = 10;
   protected IQSession[] sessions;
   protected IProgressMonitor monitor;
   private boolean headerRow;
   private CsvExporter exporter;
   /**
    * Set per session in printSession before that session's rows print; normalizeTime divides by
    * it, so it needs a loaded session first.
    */
   private double cycs;
   /**
    * One of raw, ns, us, ms, s or min; any other value makes formatTime pick a unit automatically.
    */
   private String units = "ns";

   public void run(IProgressMonitor monitor) {
      this.monitor = monitor;
      monitor.beginTask("Exporting data", getTotalUnits());
      try {
         printHeader();
         for (int i = 0; i < sessions.length; i++) {
            IQSession session = sessions[i];
            exportSession(session);
         }
         printEnd();
      } finally {
         monitor.done();
      }
   }

   protected void printEnd() {
   }

   protected void printHeader() {
      if (headerRow)
         exporter.printLine(new String[] { "SESSION", "FUNCTION", "CALLCOUNT",
               "DEEPTIME", "SHALLOWTIME", "BINARY", "FILE", "LINE" });
   }

   protected void printSession(IQSession session) {
      ProfilerURI tree = (ProfilerURI) ProfilerURI
            .createDefaultCallTree(session);
      IProfilerURI table = tree.createTableURI(null);
      ViewFilter vf = new ViewFilter();
      vf.setTopCount(64000);
      table.setFilter(vf);
      DataHolder dataHolder = DataManager.getInstance().getDataHolder(table,
            new SubProgressMonitor(monitor, 9));
      // With no data the session prints no rows, but the remaining sessions are still exported.
      if (dataHolder == null)
         return;

      cycs = dataHolder.getCycs();

      IArc root = dataHolder.getRoot();
      IArc[] functions = new IArc[root.getCalleesCount()];
      int i = 0;
      // Each direct callee of the root becomes one function row.
      for (Iterator iter = root.getCalleesIterator(); iter.hasNext(); i++) {
         IArc func = (IArc) iter.next();
         functions[i] = func;
         // A source line of zero or less leaves the LINE cell empty.
         String loc = func.getSourceLine() > 0 ? func.getSourceLine() + ""
               : "";

         // The cell order matches the header columns.
         exporter.printLine(new String[] { session.getFullName(),
               func.getName(), func.getCount() + "", normalizeTime(func.getDeepTime()),
               normalizeTime(func.getOwnTime()), func.getBinaryName(),
               func.getSourceFileName(), loc });
      }

   }

   DecimalFormat secFormat = new DecimalFormat("0.000");

   public String normalizeTime(long total) {
      return normalizeTime(total, getUnitsMode());
   }

   private String getUnitsMode() {
      return units;
   }

   public String normalizeTime(long total, String mode) {
      // A zero value prints as an empty cell in every mode, raw included.
      if (total == 0)
         return "";
      if (mode.equals("raw"))
         return total + "";
      // formatTime treats x as seconds. For example, a total of 2500000 with cycs at 1e9 gives
      // 0.0025, printed as 2500000.000 in ns mode and 2.500 in ms mode.
      double x = total / cycs;
      return formatTime(x, mode);
   }
   
   public String formatTime(double x, String mode) {
      if (mode.equals("ns")) {
         return secFormat.format(x * 1000 * 1000 * 1000);
      }
      if (mode.equals("us")) {
         
         return secFormat.format(x * 1000 * 1000);
      }
      if (mode.equals("ms")) {
         return secFormat.format(x * 1000);
      }
      if (mode.equals("s")) {
         return secFormat.format(x);
      }
      if (mode.equals("min")) {
         return secFormat.format( x/60.0);
      }
      // The automatic mode picks the largest unit whose magnitude exceeds 0.1 and appends its
      // name; for example, 0.0025 fails the seconds test and prints as 2.500 ms.
      if (x < -.1 || x > .1) { // seconds
         return secFormat.format(x) + "  s";
      }

      x *= 1000;
      if (x < -.1 || x > .1) { // miliseconds
         return secFormat.format(x) + " ms";
      }

      x *= 1000;
      if (x < -.1 || x > .1) { // microseconds
         return secFormat.format(x) + " us";
      }

      x *= 1000;
      // Values still within 0.1 after scaling to microseconds, zero included, are shown in
      // nanoseconds.
      return secFormat.format(x) + " ns";
   }
   
   public int getTotalUnits() {
      return sessions.length * UNITS_PER_SESSION;
   }

   public void exportSession(IQSession session) {
      // Only a session opened here is closed again, so an already open session stays open.
      boolean wasConnected = session.isOpen();
      if (!wasConnected)
         ProfilerSessionManager.getInstance().openSession(session);
      printSessionInfo(session);
      if (!wasConnected)
         ProfilerSessionManager.getInstance().closeSession(session);
   }

   public void printSessionInfo(IQSession session) {
      String sname = session.getFullName();
      monitor.setTaskName("Exporting '" + sname + "'");
      printSession(session);
   }

   public CsvSessionExporter(OutputStream exportStream, IQSession[] sessions,
         boolean headerRow, String units) {
      this.sessions = sessions;
      this.headerRow = headerRow;
      this.exporter = new CsvExporter(exportStream);
      this.units =  units;
   }

}
