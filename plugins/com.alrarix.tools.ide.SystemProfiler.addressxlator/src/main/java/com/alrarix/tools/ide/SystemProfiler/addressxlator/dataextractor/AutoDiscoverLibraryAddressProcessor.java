/*
 * Learns library load addresses from a trace and fills them into execution signatures that lack
 * them. initialize walks every class 5 event 8 in the provider's cycle range, reads its name,
 * process and addr fields, and records the address per process and library name.
 * populateAddresses, which relies on that map, swaps each signature library that has no load
 * address for a copy carrying the recorded one. dispose empties the map.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventIterator;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.IProgressMonitor;

public class AutoDiscoverLibraryAddressProcessor implements
		ITraceEventProcessor {

	private final String PROCESSOR_NAME = "Auto Discover Library Address Processor";
	/**
	 * Keyed by process name plus library name; filled by initialize, read by populateAddresses,
	 * emptied by dispose.
	 */
	private Map<LibraryDetails,IAddress> libraryDetails;
	
	public void initialize(final ITraceEventProvider eventprovider, IProgressMonitor monitor) {
		libraryDetails = new HashMap<LibraryDetails, IAddress>();
		TraceProgress compositeProgress = new TraceProgress(eventprovider,monitor);
		compositeProgress.beginTask("Extracting address translation information for auto-discoverable libraries");
		// The filter lets through only class 5 event 8, so no other event reaches the loop.
		TraceEventIterator traceEventIterator = new TraceEventIterator(eventprovider, eventprovider.getStartCycle(), eventprovider.getEndCycle(),new TraceFilter()
		{
			public boolean select(int classId, int eventId)
			{
				if (classId == 5 && eventId == 8)
					return true;
				return false;
			}

			public boolean select(TraceEvent traceevent)
			{
				return select(traceevent.getClassId(), traceevent.getEventId());
			}
		}
		);
		while (traceEventIterator.hasNext()) {
			TraceEvent traceevent = (TraceEvent)traceEventIterator.next();
			if (traceevent == null)
				break; /* interrupted by user or something */
			// update returns true when the user cancels; addresses gathered up to that point stay
			// in the map.
			if (compositeProgress.update(traceevent))
				break; /* canceled */
			IDataExtractor dataExtractor = eventprovider.getDataExtractionManager().getDataExtractor(traceevent);
			IDataResult nameResult = dataExtractor.getDataResult("name", traceevent.getDataArray(), 0, traceevent.isLittleEndian());
			IDataResult processResult = null;
			// Type 1 results are read as String and type 2 as Long below; a field of another type
			// skips the event.
			if(nameResult != null && nameResult.getType() == 1)
			{
				String libraryName = (String)nameResult.getData();
				processResult = dataExtractor.getDataResult("process", traceevent.getDataArray(), 0, traceevent.isLittleEndian());
				if(processResult != null && processResult.getType() == 1)
				{
					String process = (String)processResult.getData();
					IDataResult addressResult = dataExtractor.getDataResult("addr", traceevent.getDataArray(), 0, traceevent.isLittleEndian());
					if(addressResult == null || addressResult.getType() != 2) continue;
					Long llAddress = (Long)addressResult.getData();
					if (libraryName == null || process == null || llAddress == null) continue; /* something is null ... move along */
					LibraryDetails detailsByFullName = new LibraryDetails(process, libraryName);
					// The first event seen for a process and library keeps its address; later
					// events with the same pair are ignored.
					if (!libraryDetails.containsKey(detailsByFullName))
						libraryDetails.put(detailsByFullName, new Addr32(llAddress));
					// See if we also can interpret the name as a "name.<version>" field.  If so
					// get the name without the version and add an entry to our map.
					int lastDot = libraryName.lastIndexOf(".");
					if (lastDot != -1 && lastDot < libraryName.length()) {
						String version = libraryName.substring(lastDot + 1);
						try {
							Integer.parseInt(version); // test to make sure we have an integer
							LibraryDetails ld = new LibraryDetails(process, libraryName.substring(0, lastDot));
							if (!libraryDetails.containsKey(ld))
								libraryDetails.put(ld, new Addr32(llAddress));
						} catch (NumberFormatException e) {
						}	
					}
				}
			} 
		}
		compositeProgress.done();
	}

	public void dispose() {
		libraryDetails.clear();
	}

	public String getName() {
		return PROCESSOR_NAME;
	}
	
	/**
	 * Returns false if any library lacking a load address had no recorded address; those libraries
	 * are left as they were, while the ones that matched are still replaced.
	 */
	public boolean populateAddresses(ExecutionSignature[] addresssignature) {
		boolean valid = true; 
		for (int i = 0; i < addresssignature.length; i++) {
			BinaryBlock[] libraries = addresssignature[i].getLibraries();
			List<BinaryBlock> newLibraries = new ArrayList<BinaryBlock>();
			List<BinaryBlock> oldLibraries = new ArrayList<BinaryBlock>();
			for (int j = 0; j < libraries.length; j++) {
				// Libraries that already have a load address are never touched.
				if (libraries[j].getLoadAddress() == null) {
					// The lookup uses the executable's getName as the process part of the key,
					// which must equal the process field read in initialize.
					String parent = addresssignature[i].getExecutable().getName();
					String name = libraries[j].getName();
					LibraryDetails details = new LibraryDetails(parent, name);
					IAddress address = libraryDetails.get(details);
					if (address != null) {
						// The replacement keeps the original size, name and time span and changes
						// only the load address.
						newLibraries.add(new BinaryBlock(address, libraries[j].getLoadSize(), libraries[j].getName(), libraries[j].getStartTime(), libraries[j].getEndTime()));
						oldLibraries.add(libraries[j]);
					} else {
						valid = false;
					}
				}
			}
			// Replacements are collected during the scan and applied afterwards, once per
			// signature.
			for (BinaryBlock old : oldLibraries) {
				addresssignature[i].removeLibrary(old);
			}
			for (BinaryBlock replacement : newLibraries) {
				addresssignature[i].addLibrary(replacement);
			}
		}
		return valid;
	}

	/**
	 * Map key pairing a process name with a library name; either may be null and two nulls compare
	 * equal.
	 */
	private class LibraryDetails {
		public String parent;
		public String name;
		public LibraryDetails(String parent, String name) {
			this.parent = parent;
			this.name = name;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The enclosing processor instance takes part in hash and equality, so keys from
			// different processors never match.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((parent == null) ? 0 : parent.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LibraryDetails other = (LibraryDetails) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (parent == null) {
				if (other.parent != null)
					return false;
			} else if (!parent.equals(other.parent))
				return false;
			return true;
		}
		private AutoDiscoverLibraryAddressProcessor getOuterType() {
			return AutoDiscoverLibraryAddressProcessor.this;
		}
		
	}
}
