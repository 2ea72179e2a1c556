/*
 * Stand-in for org.eclipse.emf.edit.ui.provider.PropertySource of EMF Edit UI, which no registry
 * serves: shows the properties of an item provider (org.eclipse.emf.edit), read only.
 */
package org.eclipse.emf.edit.ui.provider;

import java.util.List;

import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class PropertySource implements IPropertySource {

	protected Object object;
	protected IItemPropertySource itemPropertySource;

	public PropertySource(Object object, IItemPropertySource itemPropertySource) {
		this.object = object;
		this.itemPropertySource = itemPropertySource;
	}

	public Object getEditableValue() {
		return itemPropertySource.getEditableValue(object);
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IItemPropertyDescriptor> items = itemPropertySource.getPropertyDescriptors(object);
		IPropertyDescriptor[] result = new IPropertyDescriptor[items.size()];
		for (int i = 0; i < result.length; i++) {
			final IItemPropertyDescriptor item = items.get(i);
			// A plain PropertyDescriptor has no cell editor, so the sheet cannot edit values,
			// unlike EMF, whose descriptors create cell editors.
			PropertyDescriptor descriptor = new PropertyDescriptor(item.getId(object), item.getDisplayName(object));
			descriptor.setCategory(item.getCategory(object));
			descriptor.setDescription(item.getDescription(object));
			result[i] = descriptor;
		}
		return result;
	}

	public Object getPropertyValue(Object id) {
		IItemPropertyDescriptor item = itemPropertySource.getPropertyDescriptor(object, id);
		if (item == null) {
			return null;
		}
		IItemLabelProvider labels = item.getLabelProvider(object);
		// Returns label text, whereas EMF returns the item descriptor's property value itself.
		return labels.getText(item.getPropertyValue(object));
	}

	public boolean isPropertySet(Object id) {
		IItemPropertyDescriptor item = itemPropertySource.getPropertyDescriptor(object, id);
		return (item != null) && item.isPropertySet(object);
	}

	public void resetPropertyValue(Object id) {
		IItemPropertyDescriptor item = itemPropertySource.getPropertyDescriptor(object, id);
		if (item != null) {
			item.resetPropertyValue(object);
		}
	}

	public void setPropertyValue(Object id, Object value) {
		IItemPropertyDescriptor item = itemPropertySource.getPropertyDescriptor(object, id);
		if (item != null) {
			item.setPropertyValue(object, value);
		}
	}
}
