/*
 * Holds the Neutrino-specific launch options as plain mutable fields on top of the generic working
 * copy, starting from defaults for the preload library, the output files and the flags. Each
 * getter reads a field and each setter overwrites it without checks, so null is accepted. equals
 * compares the generic options through the superclass first, then every field here when the other
 * object is an INTODataCollectionOptions. getWorkingCopy hands back this object, so reads and
 * edits act on the same instance.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.impl.DefaultDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.neutrino.INTOOptionsConstants;

	/**
	 * Options required at initialization
	 */
	public class NTODefaultDataCollectionOptionsWorkingCopy 
		  extends DefaultDataCollectionOptionsWorkingCopy
		  implements	  INTODataCollectionOptionsWorkingCopy
		  			, INTOOptionsConstants
		  			
	{
		/**
		 * Default returned by getMemoryLibrary, which the environment builder appends to
		 * LD_PRELOAD.
		 */
		protected String fMallocLib = "librcheck.so"; //$NON-NLS-1$
		protected String fErrorFile = "/dev/null"; //$NON-NLS-1$
		protected String fTraceFile = "/tmp/traces.rmat"; //$NON-NLS-1$
		/**
		 * Backs both getEventFile and setEventFile; the trace file starts with the same path but
		 * is a separate field.
		 */
		protected String fLeaksFile = "/tmp/traces.rmat"; //$NON-NLS-1$
		protected boolean fControlThreadEnabled = true;

		protected boolean fDebugOutputEnabled = false;
		protected boolean fUseDLAddr = false;
		protected String fDataCollectionId = DEFAULT_DATACOLLECTION_ID;

		
		public String getMemoryLibrary() {
			return fMallocLib;
		}

		public String getErrorFile() {
			return fErrorFile;
		}

		public String getTraceFile() {
			return fTraceFile;
		}

		public String getEventFile() {
			return fLeaksFile;
		}
		
		public boolean isControlThreadEnabled() {
			return fControlThreadEnabled;
		}

		
		public boolean isDebugOutputEnabled() {
			return fDebugOutputEnabled;
		}

		public boolean useDLAddr() {
			return fUseDLAddr;
		}
		
		public String getDataCollectionId()
		{
			return fDataCollectionId;
		}

		/**
		 * When the superclass finds the generic options equal but the other object is not an
		 * INTODataCollectionOptions, the result is still true, since the field checks below are
		 * skipped.
		 */
		@Override
		public boolean equals( IDataCollectionOptions options )
		{
			if (this == options) return true;
			
			// check generic options first
			boolean equ = super.equals( options );
			if( equ && options instanceof INTODataCollectionOptions )
			{
				INTODataCollectionOptions qOptions = (INTODataCollectionOptions)options;
				
				if( qOptions.isControlThreadEnabled()!= fControlThreadEnabled ) return false;
				if( qOptions.isDebugOutputEnabled()!= fDebugOutputEnabled ) return false;
				if( qOptions.useDLAddr()!= fUseDLAddr ) return false;
				if( !equalsOrBothNull( qOptions.getMemoryLibrary(), fMallocLib ) ) return false;
				if( !equalsOrBothNull( qOptions.getErrorFile(), fErrorFile ) ) return false;
				if( !equalsOrBothNull( qOptions.getTraceFile(), fTraceFile ) ) return false;
				if( !equalsOrBothNull( qOptions.getEventFile(), fLeaksFile ) ) return false;
				if( !equalsOrBothNull( qOptions.getDataCollectionId(), fDataCollectionId ) ) return false;
			}
			
			return equ;
		}
		
		/**
		 * (null, null) gives true. ("x", null) calls "x".equals(null), and (null, "x") calls
		 * "x".equals(null) through the last line; both give false.
		 */
		public static boolean equalsOrBothNull( Object a, Object b )
		{
	        if( a == null && b == null ) return true;
	        if( a != null ) return a.equals(b);
	        return b.equals(a);
		}
		
		@Override
		public IDataCollectionOptionsWorkingCopy getWorkingCopy() throws DataCollectionException
		{
			// Returns this instance, so the values set on it are kept and edits through the result
			// change this object.
			return this;
		}
		
		
		public void setMemoryLibrary(String library) {
			this.fMallocLib = library;
		}

		public void setErrorFile(String filename) {
			this.fErrorFile = filename;
		}

		public void setTraceFile(String filename) {
			this.fTraceFile = filename;
		}

		public void setEventFile(String filename) {
			this.fLeaksFile = filename;
		}
		
		public void enableControlThread(boolean enabled) {
			this.fControlThreadEnabled = enabled;
		}

		public void enableDebugOutput(boolean enabled) {
			this.fDebugOutputEnabled = enabled;
		}

		public void useDLAddr(boolean use) {
			this.fUseDLAddr = use;
		}

		public void setDataCollectionId(String id)
		{
			this.fDataCollectionId = id;
		}
	}
