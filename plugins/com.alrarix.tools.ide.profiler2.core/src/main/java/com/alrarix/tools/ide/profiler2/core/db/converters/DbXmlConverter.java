/*
 * Serializes profiler data to XML and back with XStream, either on files or on streams supplied by
 * the caller. The file overloads open the file, delegate to the stream overloads, and close the
 * file afterwards. The stream overloads build a fresh XStream from getXstream on every call. That
 * one configuration fixes the element names, the skipped fields, the allowed types and the ProfDb
 * converter, so writing and reading always share the same names and omissions.
 */
package com.alrarix.tools.ide.profiler2.core.db.converters;

import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecordTable;
import com.alrarix.tools.ide.profiler2.core.db.BinaryObject;
import com.alrarix.tools.ide.profiler2.core.db.BinaryObjectTable;
import com.alrarix.tools.ide.profiler2.core.db.CallPair;
import com.alrarix.tools.ide.profiler2.core.db.CallPairTable;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.FunctionTable;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.LocationTable;
import com.alrarix.tools.ide.profiler2.core.db.PTable;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.Property;
import com.alrarix.tools.ide.profiler2.core.db.PropertyTable;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.db.SampleTable;
import com.alrarix.tools.ide.profiler2.core.db.SourceFile;
import com.alrarix.tools.ide.profiler2.core.db.SourceFileTable;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbXmlConverter {
	/**
	 * Save profiler data into XML file, instead of creating XML structure the
	 * Xstream is used
	 *
	 * @param db
	 * @param file
	 * @throws IOException
	 */
	public void save(Object db, File file) throws IOException {
		// The finally block closes the file whether or not serialization throws.
		FileOutputStream st = new FileOutputStream(file);
		try {
			save(db, st);
		} finally {
			st.close();
		}
	}

	/**
	 * Leaves st open, so closing it is up to the caller; the XML goes straight to the stream.
	 */
	public void save(Object db, OutputStream st) {
		XStream xstream = getXstream();
		xstream.toXML(db, st);
	}

	/**
	 * Load profiler database from XML file
	 *
	 * @param file
	 * @throws IOException
	 */
	public Object load(File file) throws IOException {
		FileInputStream st = new FileInputStream(file);
		try {
			// The return value is computed before the finally block runs, so the file is closed
			// after the whole document has been read.
			return load(st);
		} finally {
			st.close();
		}
	}

	/**
	 * loading from input stream
	 *
	 * @param st
	 */
	public Object load(InputStream st) throws IOException {
		XStream xstream = getXstream();
		// Returns whatever root object the XML holds, for example a ProfDb or an array of them, so
		// callers cast the result themselves.
		return xstream.fromXML(st);
	}

	/**
	 * Static and builds a new instance each time, so callers outside this class get the same setup
	 * that save and load use.
	 */
	public static XStream getXstream() {
		XStream xstream = new XStream();
		// Turns on XStream's default type permissions, then also permits every class under the
		// profiler2 package, so fromXML refuses other types.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.alrarix.tools.ide.profiler2.**" });
		// The isReadOnly flag of every PTable is neither written nor read; ProfDbConvertor sets
		// tables read-only itself after loading.
		xstream.omitField(PTable.class, "isReadOnly");
		// Short element names replace full class names, so a Function is written as func; changing
		// an alias changes the document format that load expects.
		xstream.alias("func", Function.class);
		xstream.alias("funcTab", FunctionTable.class);
		// These index and map fields are skipped on both write and read, so the XML carries only
		// the table data itself.
		xstream.omitField(FunctionTable.class, "locationIndex");
		xstream.alias("loc", Location.class);
		xstream.alias("locTab", LocationTable.class);
		xstream.alias("db", ProfDb.class);
		xstream.alias("record", AggrRecord.class);
		xstream.alias("recordTab", AggrRecordTable.class);
		xstream.alias("file", SourceFile.class);
		xstream.alias("fileTab", SourceFileTable.class);
		xstream.omitField(SourceFileTable.class, "map");
		xstream.alias("bin", BinaryObject.class);
		xstream.alias("binTab", BinaryObjectTable.class);
		xstream.omitField(BinaryObjectTable.class, "map");
		xstream.alias("sample", Sample.class);
		xstream.alias("sampleTab", SampleTable.class);
		xstream.omitField(SampleTable.class, "locMap");
		xstream.alias("callpair", CallPair.class);
		xstream.alias("callpairTab", CallPairTable.class);
		xstream.alias("property", Property.class);
		xstream.alias("propertyTab", PropertyTable.class);

		// ProfDb is handled by the custom converter instead of reflection, which writes it as a
		// list of tables.
		xstream.registerConverter(new ProfDbConvertor(xstream.getMapper()));
		// A repeated object is written once, and later occurrences refer to its id, so shared
		// references come back as shared objects on load.
		xstream.setMode(XStream.ID_REFERENCES);
		// Classes named in the XML are resolved through the loader that loaded this plugin's
		// classes.
		xstream.setClassLoader(DbXmlConverter.class.getClassLoader());
		return xstream;
	}
}
