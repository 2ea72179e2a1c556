/*
 * Supplies the text, image and font shown for trace elements in a viewer. Text follows a
 * preference that chooses name, ID or both. A listener on the plugin preference store rereads that
 * preference and refreshes the viewer given to setHighlightFilter. In flatten mode, each label is
 * prefixed with its parent's label, and so on up the ancestor chain. getFont returns a bold font
 * for elements the highlight filter selects. The constructor creates that font and registers the
 * listener, and dispose releases both, so every instance must be disposed.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ElementLabelProvider extends LabelProvider implements IFontProvider,IHighlightLabelProviderExtension {

	/**
	 * The string stored under this key is compared in getText with the three label constants
	 * below; null or any other value falls back to the name alone.
	 */
	public static final String EVENT_OWNER_LABEL_PREFERENCE_KEY = "com.alrarix.tools.ide.SystemProfiler.ownerLabel"; //$NON-NLS-1$
	public static final String EVENT_OWNER_LABEL_NAME = "name"; //$NON-NLS-1$
	public static final String EVENT_OWNER_LABEL_ID = "id"; //$NON-NLS-1$
	public static final String EVENT_OWNER_LABEL_NAME_ID = "name-id"; //$NON-NLS-1$
	/**
	 * Standard mode labels an element by itself; flatten mode prefixes the labels of all its
	 * ancestors.
	 */
	public static final int DISPLAY_MODE_STANDARD = 0;
	public static final int DISPLAY_MODE_FLATTEN = 1;
	
	/**
	 * Both are null until setHighlightFilter is called; fViewer is also the viewer refreshed when
	 * the label preference changes.
	 */
	Viewer fViewer;
	ViewerFilter fViewerFilter;
	/**
	 * Created in the constructor and owned by this provider, which disposes it in dispose.
	 */
	Font fBoldFont = null;
	public ElementLabelProvider() {
		this(DISPLAY_MODE_STANDARD);
	}
	public ElementLabelProvider(int displayMode) {
		super();
		fDisplayMode = displayMode;
		fPropertyChangeListener = 
				new IPropertyChangeListener() {
					// Only the owner-label key matters here; the viewer is refreshed so existing
					// labels are redrawn with the new format.
					public void propertyChange(PropertyChangeEvent event) {
						if (event.getProperty().equals(EVENT_OWNER_LABEL_PREFERENCE_KEY)) {
							IPreferenceStore prefStore = SystemProfilerUIPlugin.getDefault().getPreferenceStore();
							fDisplayFlags = prefStore.getString(EVENT_OWNER_LABEL_PREFERENCE_KEY);
							if (fViewer != null) {
								fViewer.refresh();
							}
						}
					}
				};
				
		// The listener is registered here and removed in dispose, so an undisposed provider keeps
		// receiving preference changes.
		IPreferenceStore prefStore = SystemProfilerUIPlugin.getDefault().getPreferenceStore(); 
        prefStore.addPropertyChangeListener(fPropertyChangeListener);
		// Read once now so labels are correct before any change event arrives.
		fDisplayFlags = prefStore.getString(EVENT_OWNER_LABEL_PREFERENCE_KEY);
		
		final Font current = JFaceResources
				.getDefaultFont();
		// Copies the first FontData of the default font and adds the bold bit to its style,
		// keeping its face and size.
		FontData data = current.getFontData()[0];
        data.setStyle(data.getStyle() | SWT.BOLD);
			// Display.getCurrent() returns a display only on a UI thread, so the provider is
			// constructed there.
			fBoldFont = new Font(Display.getCurrent(),data);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
	 */
	public void dispose() {
		if ( fBoldFont != null )fBoldFont.dispose();
		// Cleared so a second dispose call does not dispose the font again.
		fBoldFont = null;
		IPreferenceStore prefStore = SystemProfilerUIPlugin.getDefault().getPreferenceStore(); 
        prefStore.removePropertyChangeListener(fPropertyChangeListener);
		super.dispose();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		// The image is chosen by element type from registry keys the plugin provides; other
		// elements fall back to the base LabelProvider image.
		if ( element instanceof TraceProcessElement ){
			return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("PROCESS_IMAGE"); //$NON-NLS-1$
		} else if (element instanceof TraceThreadElement) {
			return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("THREAD_IMAGE"); //$NON-NLS-1$
		} else if (element instanceof TraceInterruptElement) {
			return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("INTERRUPT_IMAGE"); //$NON-NLS-1$
		} else if (element instanceof TraceInterruptHandlerElement) {
			return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("HANDLER_IMAGE"); //$NON-NLS-1$
		}
		return super.getImage(element);
	}
	/**
	 * Holds the preference string itself, not bit flags.
	 */
	String fDisplayFlags = null;
	int fDisplayMode = 0;
	IPropertyChangeListener fPropertyChangeListener;
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Elements that are not trace elements get the base LabelProvider text.
		if ( ! (element instanceof ITraceElement)) return super.getText(element);
		ITraceElement el = (ITraceElement)element;
		ITraceElement parent = el.getParent();
		StringBuffer buffer = new StringBuffer();
		// The parent's label comes from this same method, so every ancestor is included: in
		// name-id mode, thread worker (5) under process init (1) reads "init (1) worker (5)".
		if ( parent != null && fDisplayMode == DISPLAY_MODE_FLATTEN ) {
			buffer.append(getText(parent));
			buffer.append(" "); //$NON-NLS-1$
		}
		if (fDisplayFlags == null || fDisplayFlags.equals(EVENT_OWNER_LABEL_NAME)) {
			buffer.append(el.getName());
		} else if ( fDisplayFlags.equals(EVENT_OWNER_LABEL_ID)) {
			buffer.append(Integer.toString(el.getID()));
		} else if ( fDisplayFlags.equals(EVENT_OWNER_LABEL_NAME_ID)) {
			buffer.append(el.getName());
			buffer.append(" ("); //$NON-NLS-1$
			buffer.append(Integer.toString(el.getID()));
			buffer.append(")"); //$NON-NLS-1$
		} else {
			buffer.append(el.getName());
		}
		return buffer.toString();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.IHighlightLabelProviderExtension#setHighlightFilter(org.eclipse.jface.viewers.Viewer, org.eclipse.jface.viewers.ViewerFilter)
	 */
	public void setHighlightFilter(Viewer viewer, ViewerFilter filter) {
		// The viewer stored here also receives refreshes when the label preference changes.
		fViewer = viewer;
		fViewerFilter = filter;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
	 */
	public Font getFont(Object element) {
		// Returning null leaves the viewer's default font; the filter is asked with a null parent,
		// so only the element decides.
		if ( fViewer == null || fViewerFilter == null ) return null;
		if ( fViewerFilter.select(fViewer, null, element)) {
			return fBoldFont;
		}
		return null;
	}
}
