/*
 * Groups the profiler's tables in one database object and routes each add or addOrGet call to the
 * matching table. The tables list fixes the order that adapt, copy notifications and rebuildIndex
 * follow. Settings such as cycles per second, sampling rate and data type are stored as named
 * entries in the property table.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.util.PropertyChangeEvent;

public class ProfDb {
	static final int currentVersion = 2;
	private BinaryObjectTable binaries;
	private CallPairTable callpairs;
	private FunctionTable functions;
	private LocationTable locations;
	private PropertyTable properties;
	private AggrRecordTable records;
	private SampleTable samples;
	private SourceFileTable sourcefiles;

	/**
	 * Filled once in the constructor in a fixed order; adapt returns the first table that matches,
	 * so this order decides the result.
	 */
	private ArrayList tables = new ArrayList();

	public ProfDb() {
		tables.add(properties = new PropertyTable());
		tables.add(binaries = new BinaryObjectTable());
		tables.add(sourcefiles = new SourceFileTable());
		tables.add(locations = new LocationTable());
		tables.add(functions = new FunctionTable());
		tables.add(records = new AggrRecordTable());
		tables.add(samples = new SampleTable());
		tables.add(callpairs = new CallPairTable());
	}

	/**
	 * Returns this database if it is an instance of the class, else the first table that is, else
	 * null.
	 */
	public Object adapt(Class clas) {
		if (clas.isInstance(this)) {
			return this;
		}
		for (Iterator iterator = tablesIterator(); iterator.hasNext();) {
			PTable table = (PTable) iterator.next();
			if (clas.isInstance(table)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Adds a profiler record to database.
	 */
	public void add(final AggrRecord rec) {
		getRecords().add(rec);
	}

	public Function add(final Function f) {
		return getFunctions().add(f);
	}

	public void add(final Location a_loc) {
		getLocations().add(a_loc);
	}

	public BinaryObject addOrGet(BinaryObject obj) {
		return getBinaries().addOrGet(obj);
	}

	public Function addOrGet(final Function f) {
		return getFunctions().addOrGet(f);
	}

	public Location addOrGet(final Location a_loc) {
		return getLocations().addOrGet(a_loc);
	}

	public void copy(ProfDb data) {
		// Holds the source's lock while its tables are copied so that synchronized writers on it
		// must wait; the events fire after the lock is released.
		synchronized (data) {
			functions.copy(data.getFunctions());
			locations.copy(data.getLocations());
			records.copy(data.getRecords());
			sourcefiles.copy(data.getSourceFiles());
			properties.copy(data.getProperyTable());
			samples.copy(data.getSamples());
			callpairs.copy(data.getCallpairs());
			binaries.copy(data.getBinaries());
		}
		// notify listeners of every table
		for (Iterator interator = tablesIterator(); interator.hasNext();) {
			PTable table = (PTable) interator.next();
			// Each table sends an "add" event whose new value is the table itself.
			table.fireNodeChangedEvent(new PropertyChangeEvent(table, "add",
					null, table));
		}
	}

	public final BinaryObjectTable getBinaries() {
		return binaries;
	}

	public final CallPairTable getCallpairs() {
		return callpairs;
	}

	public final long getCyc_per_sec() {
		try {
			// Long.parseLong throws NumberFormatException on null or non-numeric text, so a
			// missing or bad entry prints a stack trace and yields 1.
			return Long.parseLong(properties.getByName("cyc"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 1;
		}
	}

	public final long getSamplingRate() {
		try {
			return Long.parseLong(properties.getByName("samping_rate"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 1;
		}
	}

	public final FunctionTable getFunctions() {
		return functions;
	}

	public final LocationTable getLocations() {
		return locations;
	}

	public PropertyTable getProperyTable() {
		return properties;
	}

	public final AggrRecordTable getRecords() {
		return records;
	}

	public final SampleTable getSamples() {
		return samples;
	}

	public final SourceFileTable getSourceFiles() {
		return sourcefiles;
	}

	/**
	 * True when either aggregated records or call pairs are present.
	 */
	public boolean hasCallGraphData() {
		return getRecords().size() > 0 || getCallpairs().size() > 0;
	}

	public final void setCyc_per_sec(final long cyc_per_sec) {
		properties.set("cyc", cyc_per_sec);
	}

	public void setSampingRate(long rate) {
		properties.set("samping_rate", rate);
	}
	public void setDataType(int type) {
		properties.set("data_type", type);
	}

	public Iterator tablesIterator() {
		return tables.iterator();
	}

	public static int getCurrentVersion() {
		return currentVersion;
	}

	public void rebuildIndex() {
		// Rebuilds the indexes table by table in the list order.
		for(Iterator iterator = tablesIterator();iterator.hasNext();) {
			PTable table = (PTable) iterator.next();
			table.rebuildIndex();
		}
	}
	
}
