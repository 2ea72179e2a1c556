/*
 * Writes rows as comma-separated lines and quotes cells the way spreadsheet programs expect,
 * printing through a PrintStream wrapped around the given stream.
 */
package com.alrarix.tools.ide.profiler2.core.exports;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class CsvExporter
{
   protected PrintStream exportStream;
   final static String SEP = ",";

   public CsvExporter(OutputStream exportStream) {
      this.exportStream = new PrintStream(exportStream);
   }

   /*
    * Print one Excel-compatible line
    */
   public void printLine(List list) {
      Iterator iter = list.iterator();
      while (iter.hasNext()) {
         Object element = iter.next();
         exportStream.print(excelEscape(element));
         // The separator goes only between cells, so a row of three cells gets two commas and none
         // at the end.
         if (iter.hasNext())
            exportStream.print(SEP);
      }
      exportStream.println();
   }

   /*
    * Print one excel-compatible line
    */
   public void printLine(Object[] els) {
      for (int i = 0; i < els.length; i++) {
         Object element = els[i];
         exportStream.print(excelEscape(element));

         // add separator
         if (i + 1 < els.length)
            exportStream.print(SEP);
      }
      exportStream.println();
   }

   /*
    * Enclose in quotes if needed 
    */
   public static String excelEscape(Object el) {
      // A null cell becomes the text null, not an empty cell.
      if (el == null) {
         return "null";
      }
      String str = el.toString();
      // This check comes first, so embedded quotes get doubled before wrapping, e.g. a"b becomes
      // "a""b".
      if (str.indexOf('"') >= 0) {
         return '"' + str.replaceAll("\"", "\"\"") + '"';
      }
      // Past the quote check the text has no quote, so wrapping alone is enough; newlines, commas
      // and edge spaces would otherwise split or trim the cell.
      if (str.indexOf('\n') >= 0) {
         return '"' + str + '"';
      }
      if (str.indexOf(',') >= 0) {
         return '"' + str + '"';
      }
      if (str.startsWith(" ") || str.endsWith(" ")) {
         return '"' + str + '"';
      }
      return str;
   }
}
