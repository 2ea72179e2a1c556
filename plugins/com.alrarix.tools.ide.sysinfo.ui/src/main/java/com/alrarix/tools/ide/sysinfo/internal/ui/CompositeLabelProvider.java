/*
 * Routes table labels, colors and fonts for target elements to a table label provider registered
 * under the element's type. The provider is looked up by getType() on every call, so providers can
 * be added or removed at any time. Registering a second provider under the same type replaces the
 * first. Color and font requests return null unless the registered provider also implements the
 * matching color or font interface, and text falls back to "???".
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetElement;

import java.util.HashMap;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Delegates labels, colors and fonts to a provider registered for the element's type.
 */
public class CompositeLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

    /**
     * The raw map is keyed by the type passed to addProvider, and each lookup uses whatever value
     * the element's getType returns.
     */
    HashMap providers = new HashMap();

    public CompositeLabelProvider() {}

    public void addProvider(String type, ITableLabelProvider provider) {
        providers.put(type, provider);
    }

    public void removeProvider(String type) {
        providers.remove(type);
    }

    /**
     * No column images are delegated, so every cell is text only.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        if(element instanceof ITargetElement) {
            // When the element is not an ITargetElement or no provider is registered for its type,
            // the text falls through to the "???" placeholder.
            ITableLabelProvider provider = (ITableLabelProvider)providers.get(((ITargetElement)element).getType());
            if(provider != null)
                return provider.getColumnText(element, columnIndex); 
        }
        return "???";
    }
    
    /**
     * The whole-row color and font variants ask for column 0 of the per-column variant.
     */
    public Color getForeground(Object element) {
        return getForeground(element, 0);
    }

    public Color getBackground(Object element) {
        return getBackground(element, 0);
    }

    public Font getFont(Object element) {
        return getFont(element, 0);
    }
    
    public Color getForeground(Object element, int columnIndex) {
        if(element instanceof ITargetElement) {
            ITableLabelProvider provider = (ITableLabelProvider)providers.get(((ITargetElement)element).getType());
            // The instanceof test also returns false when no provider is registered, so the null
            // case needs no separate check.
            if(provider instanceof ITableColorProvider) {
                return ((ITableColorProvider)provider).getForeground(element, columnIndex);
            } 
        }
        return null;
    }

    public Color getBackground(Object element, int columnIndex) {
        if(element instanceof ITargetElement) {
            ITableLabelProvider provider = (ITableLabelProvider)providers.get(((ITargetElement)element).getType());
            if(provider instanceof ITableColorProvider) {
                return ((ITableColorProvider)provider).getBackground(element, columnIndex);
            }
        }
        return null;
        
    }

    public Font getFont(Object element, int columnIndex) {
        if(element instanceof ITargetElement) {
            ITableLabelProvider provider = (ITableLabelProvider)providers.get(((ITargetElement)element).getType());
            if(provider instanceof ITableFontProvider) {
                return ((ITableFontProvider)provider).getFont(element, columnIndex);
            }
        }
        return null;
    }

    
}
