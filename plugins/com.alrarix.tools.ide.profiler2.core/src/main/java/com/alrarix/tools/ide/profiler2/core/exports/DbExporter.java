package com.alrarix.tools.ide.profiler2.core.exports;

import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.converters.DbXmlConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DbExporter {
	private File file;

	/**
	 * Save profiler data into XML file, instead of creating XML structure the
	 * Xstream is used
	 * 
	 * @param db
	 * @param dir
	 * @throws IOException
	 */
	public void save(ProfDb db, File dir) throws IOException {
		setFiles(dir);
		dir.mkdirs();
		synchronized (db) {
			DbXmlConverter conv = new DbXmlConverter();
			conv.save(db, file);
		}
	}

	private void setFiles(File dir) {
		file = new File(dir, "prof.xml");
	}

	/**
	 * Load profiler database from XML file
	 * 
	 * @param db
	 * @param dir
	 * @param monitor
	 * @throws IOException
	 */
	public ProfDb load(ProfDb db, File dir, IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Loading from disk", 8000);
		try {
			setFiles(dir);
			if (!file.exists()) {
				throw new FileNotFoundException(file.toString());
			}
			try {
				DbXmlConverter conv = new DbXmlConverter();
				ProfDb db2 = (ProfDb) conv.load(file);
				db.copy(db2);
			} catch (Exception e) {
				Activator.getDefault().log(e);
				throw new IOException("Invalid format of database");
			}
		} finally {
			monitor.done();
		}
		return db;
	}

	public String saveToMemory(ProfDb db) throws IOException {
		synchronized (db) {
			ByteArrayOutputStream st = new ByteArrayOutputStream();
			DbXmlConverter conv = new DbXmlConverter();
			conv.save(db, st);
			String res = st.toString();
			st.close();
			return res;
		}
	}

	/**
	 * Loads the profiler database from an XML string into the given database
	 * 
	 * @param db
	 * @param mem
	 * @throws IOException
	 */
	public void loadFromMemory(ProfDb db, String mem) throws IOException {
		ByteArrayInputStream st = new ByteArrayInputStream(mem.getBytes());
		DbXmlConverter conv = new DbXmlConverter();
		ProfDb db2 = (ProfDb) conv.load(st);
		db.copy(db2);
		st.close();
	}
}
