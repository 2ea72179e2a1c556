/*
 * Two fixed report kinds, CSV and XML, each identified by the name string that toString returns.
 */
package com.alrarix.tools.ide.profiler2.core.exports;

public class ReportType
{
   private final String name; // typeCsv  or typeXml

   public ReportType(String name) {
      this.name = name;
   }

   public String toString() {
     return this.name;
   }

   public final static ReportType CSV = new ReportType("typeCsv");
   public final static ReportType XML = new ReportType("typeXml");

}
