/*
 * A custom XStream converter for ProfDb. It writes the database as a version attribute followed by
 * one child element per table, and rebuilds it by filling the tables of a fresh ProfDb. Element
 * names come from the mapper, so they follow the aliases set in DbXmlConverter.getXstream. The
 * contents of each table go through XStream's regular conversion via the context.
 */
package com.alrarix.tools.ide.profiler2.core.db.converters;

import com.alrarix.tools.ide.profiler2.core.db.PTable;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Iterator;

public class ProfDbConvertor implements Converter
{
   /**
    * Translates between classes and element names in both directions, using the configured
    * aliases.
    */
   Mapper mapper;

   public ProfDbConvertor(Mapper mapper) {
      this.mapper = mapper;
   }

   public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
      ProfDb db = (ProfDb) object;
      writer.addAttribute("version", "" + ProfDb.getCurrentVersion());
      Iterator tit = db.tablesIterator();

      while (tit.hasNext()) {
         PTable table = (PTable) tit.next();
         convertElement(writer, context, table);
      }
   }
   private void convertElement(HierarchicalStreamWriter writer, MarshallingContext context, Object element) {
      // The element name is the table class's alias, for example funcTab for a FunctionTable,
      // which unmarshalTable maps back with realClass.
      writer.startNode(mapper.serializedClass(element.getClass()));
      context.convertAnother(element);
      writer.endNode();
   }

   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      // The fresh ProfDb supplies the table instances; any table with no matching element stays as
      // constructed.
      ProfDb db = new ProfDb();
      while (reader.hasMoreChildren()) {
         reader.moveDown();
         String nodeName = reader.getNodeName();

         Iterator tit = db.tablesIterator();
         while (tit.hasNext()) {
            PTable table = (PTable) tit.next();
            // Each child element is compared with every table of the database, so at most the
            // table of that exact class is filled.
            unmarshalTable(table, nodeName, context, db);
         }
         reader.moveUp();
      }
      return db;
   }
   
   private void unmarshalTable(PTable table, String nodeName, UnmarshallingContext context, ProfDb db) {
      Class realClass = mapper.realClass(nodeName);
      // Exact class equality is required, so a subclass of a table class does not match.
      if(table.getClass() == realClass) {
         Object tab = context.convertAnother(db, table.getClass());
         // Contents are copied into the existing table object, which is then marked read-only.
         table.copy((PTable) tab);
         table.setReadOnly(true);
      }
   }

   /**
    * Only ProfDb itself is claimed; subclasses fall back to other converters.
    */
   public boolean canConvert(Class clazz) {
      return clazz.equals(ProfDb.class);
   }
}
