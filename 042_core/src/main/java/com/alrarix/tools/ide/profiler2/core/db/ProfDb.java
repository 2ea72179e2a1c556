/*
 * Holds one profile as eight tables (properties, binaries, source files, locations, functions,
 * aggregated call records, samples and call pairs), created together and kept in a list in that
 * order. Adding and looking up go through the owning table. The list order decides which table
 * adapt returns and the order in which rebuildIndex and copy events visit the tables. Timing
 * settings live as string values in the property table.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.util.PropertyChangeEvent;

public class ProfDb {
	static final int currentVersion = 2;

	private ArrayList tables = new ArrayList();

	private PropertyTable properties;

	private FunctionTable functions;

	private AggrRecordTable records;

	private LocationTable locations;

	private SourceFileTable sourcefiles;

	private SampleTable samples;

	private BinaryObjectTable binaries;

	private CallPairTable callpairs;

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
	 * Returns this database if it is an instance of clazz, otherwise the first table in list order
	 * that is one. adapt(PTable.class) therefore yields the property table, and an unmatched class
	 * gives null.
	 */
	public Object adapt(Class clazz) {
		if (clazz.isInstance(this))
			return this;
		for (Iterator iterator = tablesIterator(); iterator.hasNext();) {
			PTable table = (PTable) iterator.next();
			if (clazz.isInstance(table))
				return table;
		}
		return null;
	}

	public void add(AggrRecord rec) {
		getRecords().add(rec);
	}

	public Function add(Function a) {
		return getFunctions().add(a);
	}

	public void add(Location a_loc) {
		getLocations().add(a_loc);
	}

	public BinaryObject addOrGet(BinaryObject binaryObject) {
		return getBinaries().addOrGet(binaryObject);
	}

	public Function addOrGet(Function function) {
		return getFunctions().addOrGet(function);
	}

	public Location addOrGet(Location a_loc) {
		return getLocations().addOrGet(a_loc);
	}

	public void copy(ProfDb source) {
		// Each table copies from its counterpart while the source's monitor is held, so code that
		// also synchronizes on the source cannot change it mid-copy; this database itself is not
		// locked.
		synchronized (source) {
			functions.copy(source.getFunctions());
			locations.copy(source.getLocations());
			records.copy(source.getRecords());
			sourcefiles.copy(source.getSourceFiles());
			properties.copy(source.getProperyTable());
			samples.copy(source.getSamples());
			callpairs.copy(source.getCallpairs());
			binaries.copy(source.getBinaries());
		}
		// Events are fired after the lock is released, one add event per table with the table as
		// both source and new value, so listeners see a fully copied database.
		for (Iterator iterator = tablesIterator(); iterator.hasNext();) {
			PTable value = (PTable) iterator.next();
			value.fireNodeChangedEvent(new PropertyChangeEvent(value,
					"add", null, value));
		}
	}

	/**
	 * @return Returns the binaries.
	 */
	public final BinaryObjectTable getBinaries() {
		return binaries;
	}

	/**
	 * @return Returns the callpairs.
	 */
	public final CallPairTable getCallpairs() {
		return callpairs;
	}

	/**
	 * The cycles property is stored as text. If parsing fails, including when the value is null,
	 * the stack trace is printed and 1 is returned.
	 */
	public final long getCyc_per_sec() {
		try {
			return Long.parseLong(properties.getByName(Property.CYCLES));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 1;
		}
	}

	public final long getSamplingRate() {
		try {
			return Long.parseLong(properties
					.getByName(Property.SAMPLING_RATE));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * @return Returns the functions.
	 */
	public final FunctionTable getFunctions() {
		return functions;
	}

	/**
	 * @return Returns the locations.
	 */
	public final LocationTable getLocations() {
		return locations;
	}

	/**
	 * @return Returns the properties.
	 */
	public PropertyTable getProperyTable() {
		return properties;
	}

	/**
	 * @return Returns the records.
	 */
	public final AggrRecordTable getRecords() {
		return records;
	}

	/**
	 * @return Returns the samples.
	 */
	public final SampleTable getSamples() {
		return samples;
	}

	/**
	 * @return Returns the sourcefiles.
	 */
	public final SourceFileTable getSourceFiles() {
		return sourcefiles;
	}

	/**
	 * True when either aggregated records or call pairs exist; samples alone do not count.
	 */
	public boolean hasCallGraphData() {
		return getRecords().size() > 0 || getCallpairs().size() > 0;
	}

	/**
	 * @param cyc_per_sec
	 *            The cyc_per_sec to set.
	 */
	public final void setCyc_per_sec(long cyc_per_sec) {
		properties.set(Property.CYCLES, cyc_per_sec);
	}

	public void setSampingRate(long samplingRate) {
		properties.set(Property.SAMPLING_RATE, samplingRate);
	}

	public Iterator tablesIterator() {
		return tables.iterator();
	}

	public static int getCurrentVersion() {
		return currentVersion;
	}

	public void rebuildIndex() {
		for (Iterator iterator = tablesIterator(); iterator.hasNext();) {
			PTable table = (PTable) iterator.next();
			table.rebuildIndex();
		}
	}
}
