/*
 * Reads a project's builder metadata XML only when needed and caches what it finds as per-category
 * search-path arrays plus diet and optimisation lists. The getters other than getOverallSearchPath
 * first call syncFromFile, which reparses only when the file's modification stamp is nonzero and
 * differs from the last parsed one. The SAX handler collects values into lists and replaces all
 * cached arrays together at document end. The getters are synchronized, so a reparse and the swap
 * of the cached fields happen under the object's lock.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.migration;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads builder properties from the project's XML metadata file
 */
class BuilderProperties {
	/**
	 * Category codes accepted by getSearchPath; any other value yields a fresh empty array.
	 */
	public static final int BINARY = 1;
	public static final int DLL = 2;
	public static final int SHLIB = 3;
	public static final int OTHER = 4;
	public static final int SYSTEM = 5;

	/**
	 * Default optimisation list, used until a parsed file supplies its own optimizations elements.
	 */
	public static final String[] optimisationModes = {
		"remove_unused",
		"add_missing",
		"system_diet",
	};

	private static final String METADATA_FILE = ".sysbldr_meta";

	/**
	 * Membership wrapper; the array constructor copies element by element, so later changes to the
	 * source array don't reach the list.
	 */
	public class PropList {
		private List<String> v = Lists.newArrayList();

		protected PropList() {}

		protected PropList(String[] init) {
			this();
			for(int i = 0; i < init.length; ++i)
				v.add(init[i]);
		}

		protected void addValue(String name) { v.add(name); }
		protected void clear() { v.clear(); }
		public boolean hasValue(String name) {
			return v.contains(name);
		}
	}

	/**
	 * Sorts attribute values into lists by element local name. Elements missing a required
	 * attribute, search paths of an unknown type and any other elements are skipped, and
	 * duplicates are kept in document order.
	 */
	private class PropertiesParser extends DefaultHandler
	{
		private List<String> bin = Lists.newArrayList();
		private List<String> dll = Lists.newArrayList();
		private List<String> shlib = Lists.newArrayList();
		private List<String> other = Lists.newArrayList();
		private List<String> system = Lists.newArrayList();
		private List<String> diet = Lists.newArrayList();
		private List<String> opts = Lists.newArrayList();

		public PropertiesParser() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if( localName.compareTo("search-path") == 0 ) {
				String type = attributes.getValue("type");
				String path = attributes.getValue("path");
				if( type == null || path == null ) return;
				if( type.compareTo("binary") == 0 ) bin.add(path);
				else if( type.compareTo("dll") == 0 ) dll.add(path);
				else if( type.compareTo("shlib") == 0 ) shlib.add(path);
				else if( type.compareTo("other") == 0 ) other.add(path);
				else if( type.compareTo("system") == 0 ) system.add(path);
			} else if( localName.compareTo("system-diet") == 0 ) {
				String name = attributes.getValue("name");
				if( name == null ) return;
				diet.add(name);
			} else if( localName.compareTo("optimizations") == 0 ) {
				String type = attributes.getValue("type");
				if( type == null ) return;
				opts.add(type);
			}
		}

		/**
		 * Runs only when parsing reaches the end, so a failed parse leaves the previous cached
		 * values untouched. Clearing overallPath makes getOverallSearchPath rebuild it from the
		 * new arrays.
		 */
		@Override
		public void endDocument() {
			binPath = bin.toArray(new String[0]);
			dllPath = dll.toArray(new String[0]);
			shlibPath = shlib.toArray(new String[0]);
			otherPath = other.toArray(new String[0]);
			systemPath = system.toArray(new String[0]);
			overallPath = null;
			dietList = diet.toArray(new String[0]);
			optList = opts.toArray(new String[0]);
		}
	}

	private String[] binPath = new String[0];
	/**
	 * The four other categories share this one empty array until a parse replaces them.
	 */
	private String[] dllPath = binPath;
	private String[] shlibPath = binPath;
	private String[] otherPath = binPath;
	private String[] systemPath = binPath;
	private String[] overallPath = null;
	private String[] dietList = new String[0];
	/**
	 * Until a file is parsed, every optimisation mode counts as enabled; after a parse, only the
	 * types listed in the file do, which can be none.
	 */
	private String[] optList = optimisationModes;

	/**
	 * Stamp of the last successful parse; zero means nothing has been parsed yet.
	 */
	private long stamp;
	private IFile storage;

	/**
	 * With a prompter the file is only queued for later deletion; otherwise it is deleted at once,
	 * without force and keeping local history.
	 */
	void delete(IDeletePrompter prompter) throws CoreException {
		if (prompter != null) {
			prompter.add(storage);
		} else {
			storage.delete(false, true, null);
		}
	}

	private void syncFromFile() {
		if( !storage.exists() ) return;
		long new_stamp = storage.getModificationStamp();
		// A missing file also keeps the current values.
		if( new_stamp == 0L || new_stamp == stamp ) return; // unknown or unchanged
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities are turned off so the parser does not load content referenced from
			// the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser =  factory.newSAXParser();
			// Namespace awareness makes the parser fill localName, which the handler compares
			// against.
			parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", true);
			parser.parse(new InputSource(storage.getContents()), new PropertiesParser());
			// Stored only after a successful parse; when an exception is caught the old stamp
			// stays, so the next getter call tries again.
			stamp = storage.getModificationStamp();
		} catch( ParserConfigurationException ex ) {
			// ignore
		} catch( IOException ex ) {
			// ignore
		} catch( SAXException ex ) {
			// ignore
		} catch( CoreException ce ) {
			// ignore
		}
	}

	public BuilderProperties(IProject project) {
		storage = project.getFile(METADATA_FILE);
		stamp = 0L;
	}

	public synchronized String[] getSearchPath(int type) {
		syncFromFile();
		switch(type) {
			case BINARY: return binPath;
			case DLL: return dllPath;
			case SHLIB: return shlibPath;
			case OTHER: return otherPath;
			case SYSTEM: return systemPath;
		}
		return new String[0];
	}

	/**
	 * Concatenates binary, shlib, dll, system and other in that order and caches the result until
	 * the next parse clears it; this getter does not resync on its own.
	 */
	public synchronized String[] getOverallSearchPath() {
		if( overallPath == null )
			overallPath = cat( binPath, shlibPath, dllPath, systemPath, otherPath );
		return overallPath;
	}

	public synchronized PropList getDietList() {
		syncFromFile();
		// A new PropList is built on each call, so callers cannot alter the cached array through
		// it.
		return new PropList(dietList);
	}

	public synchronized PropList getOptimizationOptions() {
		syncFromFile();
		return new PropList(optList);
	}

	/**
	 * Sums the lengths, then copies each array right after the previous one; the element type
	 * comes from first's runtime component type. For example, lengths 2, 0 and 1 give a 3-element
	 * array holding first's two items, then the last array's one.
	 */
	public static <T> T[] cat(T[] first, T[]... rest) {
		  int totalLength = first.length;
		  for (T[] array : rest) {
		    totalLength += array.length;
		  }
		  T[] result = (T[])Array.newInstance(first.getClass().getComponentType(), totalLength);
		  int offset = 0;
		  System.arraycopy(first, 0, result, offset, first.length);
		  offset += first.length;
		  for (T[] array : rest) {
		    System.arraycopy(array, 0, result, offset, array.length);
		    offset += array.length;
		  }
		  return result;
	}
}
