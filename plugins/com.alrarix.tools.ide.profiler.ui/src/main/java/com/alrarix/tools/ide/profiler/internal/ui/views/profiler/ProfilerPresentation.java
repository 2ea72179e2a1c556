/*
 * Supplies labels and icons for the profiler view's tree elements: launches, processes, profiler
 * and other debug targets, and profiler components. getImage first asks getImageKey for a named
 * image, and only when that yields no key falls back to an image built from the element's
 * workbench adapter, cached until dispose. getText builds the label by element type, then puts
 * "terminated" or "disconnected" prefixes in front of it. setAttribute can switch component labels
 * to show the symbol file path instead of the component name.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views.profiler;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerImages;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ITerminate;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.model.IWorkbenchAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProfilerPresentation extends LabelProvider implements IDebugModelPresentation {
	
	/**
	 * Set only through setAttribute with "SHOW_SYM_FILE_PATH" and a Boolean; it is read only by
	 * getText for components that have a symbol file.
	 */
	private boolean bShowSymFilePath = false;

	/**
	 * Maps each adapter ImageDescriptor to the Image created from it, so one descriptor yields one
	 * Image however often it is asked for; these images belong to this provider and are freed in
	 * dispose.
	 */
	private Map fAdapterImages = new HashMap();

	public Image getImage( Object element ) {
		String key = getImageKey( element );
		// The adapter fallback runs only when no key was found; a null key on an element that is
		// not adaptable still goes to ProfilerImages below.
		if ( key == null && element instanceof IAdaptable ) {
			IAdaptable adaptable = (IAdaptable)element;
			IWorkbenchAdapter wbAdapter = adaptable.getAdapter( IWorkbenchAdapter.class );
			if ( wbAdapter != null ) {
				ImageDescriptor descriptor = wbAdapter.getImageDescriptor( element );
				if ( descriptor != null ) {
					Image image = (Image)fAdapterImages.get( descriptor );
					// Creates the image only on the first request for this descriptor; a null
					// result is not cached, so creation is tried again next time.
					if ( image == null ) {
						image = descriptor.createImage();
						if ( image != null ) {
							fAdapterImages.put( descriptor, image );
						}
					}
					return image;
				}
			}
			return null;
		}
		// Images fetched by key come from ProfilerImages and are not put in the cache, so dispose
		// leaves them alone.
		return ProfilerImages.getImage(key);
	}

	/**
	 * Disposes only the images this provider created from adapter descriptors, then empties the
	 * map so a second dispose frees nothing twice.
	 */
	public void dispose() {
		for ( Iterator it = fAdapterImages.values().iterator(); it.hasNext(); ) {
			((Image)it.next()).dispose();
		}
		fAdapterImages.clear();
		super.dispose();
	}

	/**
	 * The profiler target test must come before the general debug target test, because a profiler
	 * target is also a debug target and would otherwise get the generic icon. A debug element that
	 * is not a target returns null.
	 */
	public String getImageKey(Object element) {
		if ( element instanceof IDebugElement ) {
			if ( element instanceof IProfilerTarget ) {
				IDebugTarget target = (IDebugTarget)element;
				if( target.isTerminated() || target.isDisconnected() ) {
					return "IMG_OBJS_PROFILER_TARGET_TERMINATED";
				}
				return "IMG_OBJS_PROFILER_TARGET";
			}
			else if ( element instanceof IDebugTarget ) {
				IDebugTarget target = (IDebugTarget)element;
				if( target.isTerminated() || target.isDisconnected() ) {
					return "IMG_OBJS_DEBUG_TARGET_TERMINATED";
				}
				return "IMG_OBJS_DEBUG_TARGET";
			}
		} else if ( element instanceof IProfilerComponent ) {
			IProfilerComponent comp = (IProfilerComponent)element;
			// Component types other than 0 to 3 fall out of the switch and return null, which
			// sends getImage to the adapter fallback.
			switch ( comp.getType() ) {
			case 0:
				return "IMG_OBJS_UNKNOWN_COMPONENT";
			case 1:
				return "IMG_OBJS_EXE_COMPONENT";
			case 2:
				return "IMG_OBJS_LIRRARY_COMPONENT";
			case 3:
				return "IMG_OBJS_DLL_COMPONENT";
			} 
		} else if ( element instanceof IProcess ) {
			if ( ((IProcess)element).isTerminated() ) {
				return "IMG_OBJS_OS_PROCESS_TERMINATED";
			}
			return "IMG_OBJS_OS_PROCESS";
		}
		else if ( element instanceof ILaunch ) {
			return "IMG_OBJS_LAUNCH_PROFILE";
		}
		return null;
	}
	
	public String getText(Object element) {
		StringBuffer label= new StringBuffer();
		if (element instanceof IDebugElement) {
			if (element instanceof IProfilerTarget) {
				IProfilerTarget target = (IProfilerTarget) element;
				try {
					StringBuffer name = new StringBuffer(target.getName());
					// Only one state suffix is added, checked in order paused, starting, running;
					// a disconnected target that is neither paused nor starting gets none.
					if (target.isSuspended()) {
						name.append(ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.paused_1")); //$NON-NLS-1$
					} else if (target.isStarting()) {
						name.append(ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.starting_1")); //$NON-NLS-1$
					} else if (!target.isDisconnected()) {
						name.append(ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.running_1")); //$NON-NLS-1$
					}
					label.append(name.toString());
				} catch (DebugException e) {
					ProfilerUIPlugin.log(e);
					label.append(ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.<unknown>_1"));  //$NON-NLS-1$
				}
			} else if (element instanceof IDebugTarget) {
				try {
					label.append(((IDebugTarget)element).getName());
				} catch (DebugException e) {	
					ProfilerUIPlugin.log(e);
					label.append(ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.<unknown>_1")); //$NON-NLS-1$
				}
			}
		} else if ( element instanceof IProfilerComponent ) {
			IProfilerComponent comp = (IProfilerComponent)element;
			// Type 0 returns at once, so such components never get the symbol status, sync warning
			// or terminated/disconnected prefixes added below.
			if ( comp.getType() == 0 ) {
				return ProfilerUIPlugin.getResourceString( "ProfilerLabelProvider.unknown_1" );
			}
			if ( bShowSymFilePath && comp.getSymbolFile() != null ) {
				label.append( comp.getSymbolFile().toOSString() );
			}
			else {
				label.append( comp.getName() ); 
			}
			// Symbol status is shown in order: loading wins; loaded without symbols says none are
			// available; not loaded says so; loaded with symbols appends nothing.
			if ( comp.loadingSymbols() ) {
				label.append(" <loading symbols...>");
			}
			else if ( comp.hasSymbolsLoaded() && !comp.hasSymbols() ) {
				label.append(" <no symbols available>");
			} else if ( !comp.hasSymbolsLoaded() ) {
				label.append(" <symbols not loaded>");
			}
			if ( !comp.IsInSync() ) {
				label.append(" (Possible missed match local/remote binary)");
			}
		}
		else if (element instanceof IProcess) {
			label.append(((IProcess)element).getLabel());
		} else if (element instanceof ILaunch) {
			label.append(getLaunchText((ILaunch)element));
		} else {
			label.append(getAdapterLabel(element));
		}
		// Both prefixes are inserted at position 0, so when an element is both terminated and
		// disconnected the disconnected text ends up first, ahead of the terminated text and then
		// the label.
		if (element instanceof ITerminate) {
			if (((ITerminate)element).isTerminated()) {
				label.insert(0, ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.terminated_1")); //$NON-NLS-1$
			}
		}
		if (element instanceof IDisconnect) {
			if (((IDisconnect)element).isDisconnected()) {
				label.insert(0, ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.disconnected_1")); //$NON-NLS-1$
			}
		}
		return label.toString();
	}

	public String getAdapterLabel( Object object ) {
		if ( object instanceof IAdaptable ) {
			IAdaptable adaptable = (IAdaptable)object;
			IWorkbenchAdapter wbAdapter = adaptable.getAdapter( IWorkbenchAdapter.class );
			if ( wbAdapter != null ) {
				return wbAdapter.getLabel( object );
			}
		}
		return ProfilerUIPlugin.getResourceString( "ProfilerLabelProvider.unknown_1" );
	}

	/**
	 * Gives "unknown" when the launch has no configuration or the configuration neither exists nor
	 * is a working copy; otherwise returns the name and type, for example "MyApp [Profiler]".
	 */
	protected String getLaunchText( ILaunch launch ) {
		if ( launch.getLaunchConfiguration() == null || 
			 !( launch.getLaunchConfiguration().exists() || 
				launch.getLaunchConfiguration().isWorkingCopy() ) ) 
		{
			return ProfilerUIPlugin.getResourceString("ProfilerLabelProvider.unknown_1"); //$NON-NLS-1$
		}
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		StringBuffer buff = new StringBuffer( config.getName() );
		buff.append(" ["); //$NON-NLS-1$
		// If the type cannot be read the error is logged and the brackets stay empty, giving
		// "MyApp []".
		try {
			buff.append( config.getType().getName() );
		} catch (CoreException e) {
			ProfilerUIPlugin.log( e );
		}
		buff.append("]"); //$NON-NLS-1$
		return buff.toString();
	}
	
	public void computeDetail(IValue value, IValueDetailListener listener) {}

	/**
	 * Null arguments, other attribute names and non-Boolean values are ignored and leave the
	 * current setting as it is.
	 */
	public void setAttribute( String attribute, Object value ) {
		if ( attribute == null || value == null ) {
			return;
		}
		if ( attribute.equals( "SHOW_SYM_FILE_PATH" ) &&
			 value instanceof Boolean ) 
		{
			bShowSymFilePath = ((Boolean)value).booleanValue();
		}
	}

	public String getEditorId(IEditorInput input, Object element) {
		return null;
	}
	
	public IEditorInput getEditorInput(Object element) {
		return null;
	}
}
