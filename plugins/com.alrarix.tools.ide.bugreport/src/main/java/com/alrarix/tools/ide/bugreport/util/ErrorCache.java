/*
 * Keeps a disk-backed list of error texts from sent bug reports so that a later report with the
 * same error can be recognised as a repeat. The singleton loads one properties file per error from
 * the plugin's "errors" state folder. It drops expired or unreadable files, then registers with
 * BugReportSender so that each sent report is cached. match compares a report against the list and
 * purges expired entries as it goes; cache writes a new file and puts the entry first.
 */
package com.alrarix.tools.ide.bugreport.util;

import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.internal.BugReportModelPlugin;
import com.alrarix.tools.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * This class implements a persistent cache that records errors that have been seen.
 * Entries in this cache are purged after some time.
 */
public class ErrorCache {
	/** ~14h */
	private static final long OLD_AGE = 50065408L;
	/**
	 * Folder under the plugin state location holding one properties file per cached error.
	 */
	private static final IPath errorsDirPath = 
			BugReportModelPlugin.getPlugin().getStateLocation().append("errors"); //$NON-NLS-1$
	
	public final static ErrorCache INSTANCE = new ErrorCache();
	private List<ErrorProperties> errors = new ArrayList<ErrorProperties>();
	/**
	 * Records each report that BugReportSender announces; this listener is how entries get into
	 * the cache.
	 */
	private BugReportSender.Listener sendListener = new BugReportSender.Listener() {
		@Override
		public void reportSent(IBugReportAdapter.Descriptor adapterDescriptor, Report report) {
			cache(report);
		}
	};
	
	/**
	 * Singleton
	 */
	private ErrorCache() {
		// Made before reading so that listFiles has a folder to list.
		errorsDirPath.toFile().mkdir();
		readErrorCache();
		BugReportSender.INSTANCE.addListener(sendListener);
	}

	private void readErrorCache() {
		long now = new Date().getTime();
		for (File file : errorsDirPath.toFile().listFiles()) {
			try {
				ErrorProperties error = new ErrorProperties(file);
				// An entry dated more than OLD_AGE milliseconds before now has its file deleted
				// and is not kept.
				if (!purge(now, error)) {
					errors.add(error);
				}
			} catch (Exception ex) {
				// remove file if invalid or corrupted
				file.delete();
			}
		}
	}

	private boolean purge(long now, ErrorProperties newError) {
		if ((now-newError.getDate().getTime()) > OLD_AGE) {
			newError.delete();
			return true;
		}
		return false;
	}

	/**
	 * True when an unexpired cached entry has the same product version and error text; dates play
	 * no part, and a blank error never matches. The loop continues after a hit so that every
	 * expired entry is still removed.
	 */
	public synchronized boolean match(Report report) {
		boolean match = false;
		if (! StringUtil.isBlank(report.getError())) {
			long now = new Date().getTime();
			ErrorProperties newError = new ErrorProperties(
					report.getDate(),
					new Version(report.getProduct().getVersion()), 
					report.getError());
	
			for (Iterator<ErrorProperties> i = errors.iterator(); i.hasNext();) {
				ErrorProperties error = i.next();
				if (purge(now, error)) {
					i.remove();
				} else if (!match && error.matches(newError)) {
					match = true;
				}
			}
		}
		return match;
	}

	public synchronized void cache(Report report) {
		if (! StringUtil.isBlank(report.getError())) {
			ErrorProperties error = new ErrorProperties(
					report.getDate(),
					new Version(report.getProduct().getVersion()), 
					report.getError());
			error.save();
			// Newest first; match scans the whole list, so the order does not change its result.
			errors.add(0, error);
		}
	}
	
	/**
	 * Clears the cache both on disk and in memory, unlike purge(long, ErrorProperties), which
	 * removes a single expired entry.
	 */
	public synchronized void purge() {
		for (ErrorProperties error : errors) {
			error.delete();
		}
		errors.clear();
	}
	
	private static class ErrorProperties {
		private static final String P_DATE = "date";//$NON-NLS-1$
		private static final String P_VERSION = "version";//$NON-NLS-1$ 
		private static final String P_ERROR = "error";//$NON-NLS-1$ 

		private Date date;
		private Version version;
		private String error;
		private File file;

		
		public ErrorProperties(Date date, Version version, String error) {
			this.date = date;
			this.version = version;
			this.error = error;
		}
		
		/**
		 * A missing error key throws IOException, and a date or version that fails to parse also
		 * throws, so readErrorCache deletes such a file.
		 */
		public ErrorProperties(File file) throws IOException, ParseException {
			Properties properties = new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				properties.load(in);
				this.date = BugReportUtil.DATE_FORMAT.parse(properties.getProperty(P_DATE));
				this.version = new Version(properties.getProperty(P_VERSION));
				this.error = properties.getProperty(P_ERROR);
				if (this.error == null) {
					throw new IOException("Missing error entry"); //$NON-NLS-1$
				}
				this.file = file;
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
		
		/**
		 * Try to save in a file that doesn't yet exists. Make
		 * up to 100 attempts before giving up.
		 */
		public void save() {
			File file = null;
			// Tries names "<millis>.0" up to "<millis>.99"; for a date of 1000 ms the first free
			// one of errors/1000.0, errors/1000.1 and so on is used.
			for (int i = 0; (file == null || file.exists()) && i < 100; i++) {
				file = new File(errorsDirPath
						.append("" + date.getTime()) //$NON-NLS-1$
						.addFileExtension("" + i) //$NON-NLS-1$
						.toOSString());
			}
			// If all 100 names exist, nothing is written and this.file stays null, so delete does
			// nothing; write failures are also swallowed.
			if (!file.exists()) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					
					Properties properties = new Properties();
					properties.setProperty(P_DATE, BugReportUtil.DATE_FORMAT.format(date));
					properties.setProperty(P_VERSION, version.toString());
					properties.setProperty(P_ERROR, error);
					
					properties.store(out, null);
					this.file = file; // so that delete() (purge) removes it too
				} catch (Exception ex) {
					// ignore
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
			}
		}
		
		public void delete() {
			if (this.file != null) {
				this.file.delete();
			}
		}
		
		public Date getDate() {
			return date;
		}

		/**
		 * Return true if I am referring to same bug
		 */
		public boolean matches(ErrorProperties p) {
			if (version.equals(p.version) && error.equals(p.error)) {
				return true;
			}
			return false;
		}
	}
}
