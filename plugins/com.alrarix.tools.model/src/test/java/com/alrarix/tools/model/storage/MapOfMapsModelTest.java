package com.alrarix.tools.model.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.model.Namespace;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.model.properties.BasicProperty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The new-device wizard model (023) recomputes a flag in fireAssignmentAdded and sets it there:
 * only a first assignment may reach that method, a later one is a change, or it never ends.
 */
public class MapOfMapsModelTest {

	private static final Namespace NS = new Namespace(MapOfMapsModelTest.class);
	private static final Property<Object, Boolean> FLAG = new BasicProperty<Object, Boolean>(NS, "flag"); //$NON-NLS-1$
	private static final Property<Object, String> INFO = new BasicProperty<Object, String>(NS, "info"); //$NON-NLS-1$

	@Test
	public void firstAssignmentIsAddedLaterOnesChangedAndClearRemovesAll() {
		final List<String> events = new ArrayList<String>();
		MapOfMapsModel model = new MapOfMapsModel() {
			@Override
			protected void fireAssignmentAdded(Object object, Property property, Object newValue) {
				super.fireAssignmentAdded(object, property, newValue);
				events.add("added " + property.getName()); //$NON-NLS-1$
				set(FLAG, newValue != null && property == INFO);
			}

			@Override
			protected void fireAssignmentChanged(Object object, Property<?, ?> property, Object previousValue, Object newValue) {
				events.add("changed " + property.getName()); //$NON-NLS-1$
			}

			@Override
			protected void fireAssignmentRemoved(Object object, Property<?, ?> property, Object previousValue) {
				events.add("removed " + property.getName()); //$NON-NLS-1$
			}
		};
		// the wizard gives its flags their defaults first
		model.set(FLAG, false);
		model.set(INFO, "device"); //$NON-NLS-1$
		assertEquals(Boolean.TRUE, model.get(FLAG));
		model.set(INFO, "other"); //$NON-NLS-1$
		assertEquals("[added flag, changed flag, added info, changed flag, changed info]", events.toString()); //$NON-NLS-1$
		events.clear();
		model.clear();
		assertNull(model.get(INFO));
		assertEquals(2, events.size());
	}
}
