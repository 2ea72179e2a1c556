/*
 * Adapts a JFace IDialogSettings to ISettings.Persistent by forwarding each call to the wrapped
 * delegate. The nested Factory starts a new, empty DialogSettings under a given name. Sections
 * surface as sub-settings, and every lookup wraps them anew, so repeated calls return distinct
 * adapters over the same section. Typed reads and writes pass straight through, so parsing and
 * defaults follow IDialogSettings.
 */
package com.alrarix.tools.utils.ui.jface;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.ISettings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

public class DialogSettingsAdapter implements ISettings.Persistent {
	private final IDialogSettings delegate;

	public static final class Factory implements ISettings.Factory<ISettings.Persistent> {
		@Override
		public ISettings.Persistent create(String name) {
			return new DialogSettingsAdapter(new DialogSettings(name));
		}
	}
	
	public DialogSettingsAdapter(IDialogSettings dialogSettings) {
		this.delegate = dialogSettings;
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public ISettings createSubSettings(String name) {
		// Creates and attaches a new child section named name.
		return new DialogSettingsAdapter(delegate.addNewSection(name));
	}

	@Override
	public ISettings getSubSettings(String name) {
		// Looks up an existing section by name and creates nothing, unlike createSubSettings.
		return new DialogSettingsAdapter(delegate.getSection(name));
	}
	
	@Override
	public Iterable<? extends ISettings> getSubSettings() {
		// Builds an immutable snapshot, so sections added afterwards do not appear in the returned
		// list.
		ImmutableList.Builder<ISettings> result = ImmutableList.builder();
		for (IDialogSettings next : delegate.getSections()) {
			result.add(new DialogSettingsAdapter(next));
		}
		return result.build();
	}	

	@Override
	public String get(String key) {
		return delegate.get(key);
	}

	@Override
	public Iterable<String> getMany(String key) {
		// Copies the stored array into an immutable list, so later changes to the settings do not
		// show through it.
		return ImmutableList.copyOf(delegate.getArray(key));
	}

	@Override
	public boolean getBoolean(String key) {
		return delegate.getBoolean(key);
	}

	@Override
	public int getInt(String key) {
		return delegate.getInt(key);
	}

	@Override
	public long getLong(String key) {
		return delegate.getLong(key);
	}

	@Override
	public float getFloat(String key) {
		return delegate.getFloat(key);
	}

	@Override
	public double getDouble(String key) {
		return delegate.getDouble(key);
	}

	@Override
	public void put(String key, String value) {
		delegate.put(key, value);
	}

	@Override
	public void put(String key, Iterable<String> value) {
		// Converted to an array so it is stored the same way as the String[] overload and can be
		// read back with getMany.
		delegate.put(key, Iterables.toArray(value, String.class));
	}

	@Override
	public void put(String key, String[] value) {
		delegate.put(key, value);
	}

	@Override
	public void put(String key, boolean value) {
		delegate.put(key, value);
	}

	@Override
	public void put(String key, int value) {
		delegate.put(key, value);
	}

	@Override
	public void put(String key, long value) {
		delegate.put(key, value);
	}

	@Override
	public void put(String key, float value) {
		delegate.put(key, value);
	}

	@Override
	public void put(String key, double value) {
		delegate.put(key, value);
	}

	@Override
	public void load(Reader contents) throws IOException {
		// Reads or writes the delegate's own serialized form, nested sections included.
		delegate.load( contents);
	}

	@Override
	public void save(Writer contents) throws IOException {
		delegate.save(contents);
	}

}
