package com.alrarix.tools.ide.profiler2.core.db.converters;

import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.LoadingHandle;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Loads and saves the profiler database using Java serialization
 * (file prof.dat in the given directory).
 * 
 */
public class DbXmlSerialConverter {
	private File file;

	/**
	 * Save profiler data as a serialized object into the given directory
	 * 
	 * @param db
	 * @param dir
	 * @throws IOException
	 */
	public void save(ProfDb db, File dir) throws IOException {
		setFiles(dir);
		dir.mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream st = new ObjectOutputStream(fos);
			synchronized (ProfDb.class) {
				st.writeObject(db);
			}
			st.close();
		} finally {
			fos.close();
		}
	}

	private void setFiles(File dir) {
		file = new File(dir, "prof.dat");
	}

	/**
	 * Load serialized profiler database from the given directory
	 * 
	 * @param db
	 * @param dir
	 * @param monitor
	 * @throws IOException
	 */
	public ProfDb load(ProfDb db, File dir, IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Loading from disk", 8000);
		setFiles(dir);
		synchronized (LoadingHandle.getInstance()) {
			if (db == null)
				db = new ProfDb();
			LoadingHandle.getInstance().setDb(db);
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream ist = new ObjectInputStream(fis);
					db = (ProfDb) ist.readObject();
					ist.close();
				} finally {
					fis.close();
				}
			} catch (ClassNotFoundException e) {
				Activator.getDefault().log(e);
				throw new IOException("Invalid format of database");
			} finally {
				LoadingHandle.getInstance().setDb(null);
			}
		}
		monitor.done();
		return db;
	}
}
