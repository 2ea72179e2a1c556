/*
 * Supplies the labels and images that viewers show for analysis sessions, resources, project,
 * folder and file elements, backtrace and source elements, addresses and analysis debug targets,
 * along with text helpers for markers, timestamps and hex values. A single lazily created instance
 * holds an attribute map that callers fill through setAttribute. Of those attributes, only
 * DISPLAY_FULL_PATHS is read back; it decides whether backtrace source text shows the full OS path
 * or only the file name. getText, getImage and getImageDescriptor each test types in a fixed
 * order, so the first matching branch wins. Resources are resolved through their workbench
 * adapter, whose Class object is cached in a static field shared by those three methods.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFile;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFolder;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisProject;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisResource;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugTarget;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.IEventMarker;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Visual presentation of analysis model elements by specific implementation of <code>ILabelProvider</code>.<br>
 * This implementation accounts for analysis specific model elements in addition to debug elements.
 * Singleton.  Use <code>getDefault()</code> to obtain instance.
 * 
 */
public class AnalysisModelPresentation extends LabelProvider implements IAnalysisModelPresentation, IDebugModelPresentation {
	
	private static final int BYTES_NUM = 4;

	/**
	 * Number of hex digits to display
	 * ('0xABCDEF12')
	 */
	private static final int DIGITS_NUM = 8;

	/**
	 * Length of a formatted hex string including the '0x' prefix
	 */
	private static final int CHARS_NUM = 10;

	/** Attribute key for show fully qualified paths. */
	public static final String DISPLAY_FULL_PATHS = "DISPLAY_FULL_PATHS"; //$NON-NLS-1$

	/** Attribute key for 
	 * display address of backtrace elements */
	public static final String DISPLAY_BACKTRACE_ADDRESS = "DISPLAY_BACKTRACE_ADDRESS"; //$NON-NLS-1$

	/** Model presentation option mappings. */
	protected HashMap fAttributes = new HashMap(3);

	/** Singleton instance */
	private static AnalysisModelPresentation fgInstance = null;
	/**
	 * Constructor.
	 */
	private AnalysisModelPresentation() {
	}

	/**
	 * Get the singleton instance.
	 * 
	 * @return AnalysisModelPresentation
	 */
	public static AnalysisModelPresentation getDefault() {
		// The instance is created on the first call and returned on every later call, so
		// attributes set through one caller are seen by all users of getDefault.
		if (fgInstance == null)
			fgInstance = new AnalysisModelPresentation();
		return fgInstance;
	}

	/**
	 * Set an attribute for this presentation.
	 * 
	 * @param attribute presentation option identifier
	 * @param value value of attribute
	 */
	public void setAttribute(String attribute, Object value) {
		// A null value is ignored rather than removing the key, so an attribute once set cannot be
		// reset to its default by passing null.
		if (value == null)
			return;
		fAttributes.put(attribute, value);
	}

	/**
	 * @see IDebugModelPresentation#computeDetail(IValue, IValueDetailListener)
	 */
	public void computeDetail(IValue value, IValueDetailListener listener) {
	}

	/**
	 * @see IDebugModelPresentation#getEditorId(IEditorInput, Object)
	 */
	public String getEditorId(IEditorInput input, Object element) {
		return null;
	}

	/**
	 * @see IDebugModelPresentation#getEditorInput(Object)
	 */
	public IEditorInput getEditorInput(Object element) {
		return null;
	}

	/**
	 * @see ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object obj) {
		// Sessions are tested first, so a session that also implements another handled interface
		// always gets a session image.
		if (obj instanceof IAnalysisSession) {
			if (((IAnalysisSession) obj).isActive())
				return ImageManager.getImage("IMG_OBJ_ANALYSIS_ACTIVE_SESSION"); //$NON-NLS-1$
			return ImageManager.getImage("IMG_OBJ_ANALYSIS_SESSION"); //$NON-NLS-1$
		}
		// If the resource is null or has no workbench adapter, control falls through to the
		// IAnalysisElement checks below.
		if (obj instanceof IAnalysisResource) {
			IResource res = ((IAnalysisResource) obj).getResource();
			if (res != null) {
				Class returnClass=null;
				// The adapter Class is looked up by name only once and cached in
				// workbenchAdapterClass. A lookup failure becomes a NoClassDefFoundError, which
				// callers do not have to catch.
				if(workbenchAdapterClass==null){
					try {
						returnClass= Class.forName("org.eclipse.ui.model.IWorkbenchAdapter"); //$NON-NLS-1$	
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					workbenchAdapterClass=returnClass;
				}else{
					returnClass = workbenchAdapterClass;
				}
				IWorkbenchAdapter adapter =
					(IWorkbenchAdapter) res.getAdapter(returnClass);
				if (adapter != null) {
					ImageDescriptor d =
						adapter.getImageDescriptor(res);
					// The adapter supplies a descriptor, and ImageManager turns it into an Image.
					return ImageManager.getImage(d);
				}
			}
		}
		if (obj instanceof IAnalysisElement) {
			String key = "IMG_OBJ_ELEMENTS"; //$NON-NLS-1$
			// The default key is replaced by a more specific one. Project is tested before folder
			// and folder before file, so an object implementing several of these gets the first
			// match.
			if (obj instanceof IAnalysisProject)
				key = "IMG_OBJ_PROJECT"; //$NON-NLS-1$
			else if (obj instanceof IAnalysisFolder)
				key = "IMG_OBJ_FOLDER"; //$NON-NLS-1$
			else if (obj instanceof IAnalysisFile)
				key = "IMG_OBJ_FILE"; //$NON-NLS-1$

			// These keys are looked up in the workbench shared images, not in ImageManager.
			return PlatformUI.getWorkbench().getSharedImages().getImage(key);
		} else if (obj instanceof IBacktraceElement) {
			return ImageManager.getImage("IMG_OBJS_BACKTRACE_ELEMENT"); //$NON-NLS-1$
		} else if (obj instanceof IAnalysisDebugTarget) {
			// Terminated and disconnected targets share one image.
			if (((IAnalysisDebugTarget)obj).isTerminated() || ((IAnalysisDebugTarget)obj).isDisconnected()) {
				return ImageManager.getImage("IMG_OBJ_ANALYSIS_TARGET_TERMINATED"); //$NON-NLS-1$
			}
			return ImageManager.getImage("IMG_OBJ_ANALYSIS_TARGET"); //$NON-NLS-1$
		}

		// Unrecognized objects get no image.
		return null;
	}
	/**
	 * Returns the image descriptor for the given element.
	 */
	public ImageDescriptor getImageDescriptor(Object obj) {
		// Mirrors getImage but has no backtrace or debug target branches, so those objects yield a
		// null descriptor here.
		if (obj instanceof IAnalysisSession) {
			if (((IAnalysisSession) obj).isActive())
				return ImageManager.getImageDescriptor("IMG_OBJ_ANALYSIS_ACTIVE_SESSION"); //$NON-NLS-1$
			return ImageManager.getImageDescriptor("IMG_OBJ_ANALYSIS_SESSION"); //$NON-NLS-1$
		}
		if (obj instanceof IAnalysisResource) {
			IResource res = ((IAnalysisResource) obj).getResource();
			if (res != null) {
				Class returnClass=null;
				if(workbenchAdapterClass==null){
					try {
						returnClass= Class.forName("org.eclipse.ui.model.IWorkbenchAdapter"); //$NON-NLS-1$	
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					workbenchAdapterClass=returnClass;
				}else{
					returnClass = workbenchAdapterClass;
				}	
				IWorkbenchAdapter adapter =
					(IWorkbenchAdapter) res.getAdapter(returnClass);
				if (adapter != null) {
					return adapter.getImageDescriptor(res);
				}
			}
		}
		if (obj instanceof IAnalysisElement) {
			String key = "IMG_OBJ_ELEMENTS"; //$NON-NLS-1$
			if (obj instanceof IAnalysisProject)
				key = "IMG_OBJ_PROJECT"; //$NON-NLS-1$
			else if (obj instanceof IAnalysisFolder)
				key = "IMG_OBJ_FOLDER"; //$NON-NLS-1$
			else if (obj instanceof IAnalysisFile)
				key = "IMG_OBJ_FILE"; //$NON-NLS-1$

			return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key);
		}

		return null;
	}

	/**
	 * @see ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object obj) {

		// construct text for session
		if (obj instanceof IAnalysisSession) {
			IAnalysisSession session = (IAnalysisSession) obj;
			String s = "{0} ({1})"; //$NON-NLS-1$
			// The start time is taken as milliseconds since the epoch and formatted in the default
			// locale. A session named "run1" becomes "run1 (<formatted time>)".
			String time = DateFormat.getInstance().format(new Date(session.getStartTime()));
			String[] sa = { session.getName(), time };
			return MessageFormat.format(s, sa);
		}
		if (obj instanceof IAnalysisResource) {
			IResource res = ((IAnalysisResource) obj).getResource();
			if (res != null) {
				Class returnClass=null;
				if(workbenchAdapterClass==null){
					try {
						returnClass= Class.forName("org.eclipse.ui.model.IWorkbenchAdapter"); //$NON-NLS-1$	
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					workbenchAdapterClass=returnClass;
				}else{
					returnClass = workbenchAdapterClass;
				}	
				IWorkbenchAdapter adapter =
					(IWorkbenchAdapter) res.getAdapter(returnClass);
				if (adapter != null) {
					return adapter.getLabel(res);
				}
			}
		}
		// IAnalysisElement is tested before ISourceElement, so an object implementing both is
		// labeled by its name.
		if (obj instanceof IAnalysisElement) {
			return ((IAnalysisElement) obj).getName();
		} else if (obj instanceof ISourceElement) {
			// Source elements get only the location text, without the bracketed address that the
			// backtrace variant prepends.
			return getBacktraceText((ISourceElement)obj);
		} else if (obj instanceof IAddress) {
			return ((IAddress)obj).toHexAddressString();
		} else if (obj instanceof IAnalysisDebugTarget) {
			IAnalysisDebugTarget target = (IAnalysisDebugTarget)obj;
			String label; 
			// If the name cannot be read, the unknown-state message stands in for it, so the label
			// is still built.
			try {
				label = target.getName();
			}
			catch(DebugException e) {
				label = Messages.getString("targetState.unknown"); //$NON-NLS-1$
			}
			StringBuffer message = new StringBuffer();
			// The state is checked in the order terminated, disconnected, suspended, running.
			// Because terminated has already been ruled out by the final branch, that branch
			// covers every remaining state.
			if (target.isTerminated()) {
				message.append(Messages.getString("targetState.terminated")).append(' ').append(label); //$NON-NLS-1$
			} else if (target.isDisconnected()) {
				message.append(Messages.getString("targetState.disconnected")).append(' ').append(label); //$NON-NLS-1$
			} else if (target.isSuspended()) {
				// The state word comes before the label for terminated and disconnected targets,
				// but after it for suspended and running ones.
				message.append(label).append(' ').append(Messages.getString("targetState.suspended")); //$NON-NLS-1$
			} else if (!target.isTerminated()) {
				message.append(label).append(' ').append(Messages.getString("targetState.running")); //$NON-NLS-1$
			}
			return message.toString();
		}

		return null;
	}

	/**
	 * Returns whether full source paths should be shown.
	 * 
	 * @return <code>true</code> if full paths are shown
	 */
	protected boolean isShowFullPath() {
		// A missing attribute means false. A value that is not a Boolean would fail the cast with
		// ClassCastException.
		Boolean show = (Boolean) fAttributes.get(DISPLAY_FULL_PATHS);
		if (show != null) {
			return show.booleanValue();
		}

		return false;
	}

	/**
	 * Returns whether the address of backtrace elements should be shown.
	 * 
	 * @return <code>true</code> if the address is shown
	 */
	protected boolean isShowBacktraceAddress() {
		// This always returns true, so getBacktraceText always adds the address prefix.
		return true;
	}

	/**
	 * Builds "[<hex address>] <location>". cacheOnly is passed to the session's source locator,
	 * and a null result gives the location-unavailable message. The element's address, session and
	 * source locator must all be non-null.
	 */
	public String getBacktraceText(IBacktraceElement element, boolean cacheOnly) {
		StringBuffer buf = new StringBuffer();
		if (isShowBacktraceAddress()) {
			buf.append('[').append(element.getAddress().toHexAddressString()).append(
					"] "); //$NON-NLS-1$
		}
		String text = null;
		ISourceElement source = element.getSession().getSourceLocator().getSourceElement(element, cacheOnly);
		if (source == null) {
			text = Messages.getString("backtraceElement.locationUnavailable"); //$NON-NLS-1$
		} else {
			text = getBacktraceText(source);
		}
		buf.append(text);
		return buf.toString();
	}

	/**
	 * Picks one of four messages. With no function name, the location is unavailable. If source is
	 * available, it shows the method, path and line. Otherwise it shows the method and library, or
	 * only the method when there is no library name.
	 */
	public String getBacktraceText(ISourceElement source) {
		String method = source.getFunctionName();
		String text = null;
		if (method == null) {
			text = Messages.getString("backtraceElement.locationUnavailable"); //$NON-NLS-1$
		} else if (source.isSourceAvailable()) {
			IPath path = source.getSourcePath();
			int line = source.getSourceLine();
			String pathText = null;
			// For a source path /src/a/foo.c, full-path mode gives the OS form of the whole path;
			// otherwise the result is just "foo.c".
			if (isShowFullPath()) {
				pathText = path.toOSString();
			} else {
				pathText = path.lastSegment();
			}
			text = Messages.getFormattedString("backtraceElement.locationSource", new Object[] {method, pathText, Integer.toString(line) }); //$NON-NLS-1$
		} else {
			String library = source.getLibraryName();
			if (library != null) {
				text = Messages.getFormattedString(
						"backtraceElement.locationLibrary", new Object[] { method, library }); //$NON-NLS-1$
			} else {
				text = Messages.getFormattedString(
						"backtraceElement.locationSymbolOnly", new Object[] { method }); //$NON-NLS-1$
			}
		}

		return text;
	}

	/**
	 * Joins every segment except the last with '/' and never adds a leading slash. For
	 * /proj/src/foo.c there are 3 segments, so n=2 and the result is "proj/src". A path of zero or
	 * one segment gives "".
	 */
	public String getContainerName(IPath fullPath) {

		// The container path is every segment except the last one
		final int n = fullPath.segmentCount() - 1;
		if (n <= 0) {
			return ""; //$NON-NLS-1$
		}

		// The capacity is the sum of the segment lengths plus n-1 separators. In the example,
		// 4+3+1 = 8, which exactly fits "proj/src".
		int len = 0;
		for (int i = 0; i < n; ++i) {
			len += fullPath.segment(i).length();
		}
		if (n > 1) {
			len += n - 1;
		}
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < n; ++i) {
			if (i != 0) {
				sb.append('/');
			}
			sb.append(fullPath.segment(i));
		}

		return sb.toString();
	}

	/**
	 * A null full path is passed on as a null result. The marker overloads below do the same for a
	 * null resource.
	 */
	public String getContainerName(IResource resource) {
		IPath path = resource.getFullPath();
		if (path != null) {
			return getContainerName(path);
		}

		return null;
	}

	public String getContainerName(IMarker marker) {
		IResource res = marker.getResource();
		if (res != null) {
			return getContainerName(res);
		}

		return null;
	}

	public String getContainerName(IEventMarker marker) {
		IResource res = marker.getResource();
		if (res != null) {
			return getContainerName(res);
		}

		return null;
	}

	public String getCreationTime(long timestamp) {
		// Uses a long date style and a medium time style in the default locale.
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date(timestamp));
	}

	public String getCreationTime(IMarker marker) {
		String text = ""; //$NON-NLS-1$
		try {
			// If reading the creation time throws CoreException, the empty string is returned
			// instead.
			text = getCreationTime(marker.getCreationTime());
		} catch (CoreException e) {
			// do nothing;
		}

		return text;
	}

	public String getCreationTime(IEventMarker marker) {
		return getCreationTime(marker.getCreationTime());
	}

	/**
	 * Returns only the resource's own name, without its container; pair it with getContainerName
	 * for the full location.
	 */
	public String getResourceName(IMarker marker) {
		IResource res = marker.getResource();
		if (res != null) {
			return res.getName();
		}

		return null;
	}

	public String getResourceName(IEventMarker marker) {
		IResource res = marker.getResource();
		if (res != null) {
			return res.getName();
		}

		return null;
	}

	/**
	 * Returns hex representation of a long value.
	 * 
	 * @param value long value
	 * @return String representation of hex value
	 */
	public String toHexString(long value) {
		// Long.toString gives lowercase digits, which are uppercased after zero-padding to
		// DIGITS_NUM digits. For 255, "ff" has length 2, so 6 zeros are added, giving
		// "0x000000FF". Values with more than 8 hex digits make count negative, so no padding is
		// added and the result is longer than CHARS_NUM.
		String valString = Long.toString(value, 16);
		StringBuffer buf = new StringBuffer(CHARS_NUM);
		int count = DIGITS_NUM - valString.length();
		buf.append("0x"); //$NON-NLS-1$
		for (int i = 0; i < count; ++i) {
			buf.append('0');
		}
		buf.append(valString.toUpperCase());
		return buf.toString();
	}
	/**
	 * A cache shared by getImage, getImageDescriptor and getText. It is filled on first use, and
	 * every later call reuses it.
	 */
	static Class workbenchAdapterClass;
}
