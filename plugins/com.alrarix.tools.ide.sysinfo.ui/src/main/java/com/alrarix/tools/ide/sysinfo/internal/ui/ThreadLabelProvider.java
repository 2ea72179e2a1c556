/*
 * Supplies column text, images and background colours for thread rows in a table or tree, driven
 * by an array of integer column tags. Each tag equals 100 plus an index into fheaders, so one tag
 * both names its column header and selects a case in getText and getDataKeysFromType.
 * setColumnIndices stores the tags in flegend, and getColumnText turns a thread element and a
 * column index into text. getBackground asks SystemHelper whether that column's data keys changed
 * since the last refresh to decide on highlighting. The provider registers with the workbench
 * theme manager on construction and unregisters in dispose, so dispose must be called to release
 * it.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.nto.QNXProcessThread;
import com.alrarix.tools.utils.nto.QNXSched;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class ThreadLabelProvider extends LabelProvider implements
		ITableLabelProvider, IColorProvider, ITableColorProvider, IPropertyChangeListener {

	/**
	 * A column tag is 100 plus its position in fheaders; LABEL_UNKNOWN maps to the empty first
	 * header and renders as an empty cell.
	 */
	public static final int LABEL_UNKNOWN = 100;
	public static final int LABEL_TID = 101;	
	public static final int LABEL_STATE = 102;	
	public static final int LABEL_PRIORITY = 103;	
	public static final int LABEL_SCHED = 104;
	public static final int LABEL_SIG_ALL = 105;
	public static final int LABEL_SIG_BLOCK = 106;
	public static final int LABEL_SIG_PENDING = 107;
	public static final int LABEL_BLOCKED = 108;
	public static final int LABEL_STACK_ALL = 109;
	public static final int LABEL_STACK_SIZE = 110;	
	public static final int LABEL_VSTACK_SIZE = 111;
	public static final int LABEL_STACK_START = 112;
	public static final int LABEL_IP = 113;
	public static final int LABEL_SP = 114;
	public static final int LABEL_CPU_TIME = 115;
	public static final int LABEL_SNAME_WPID = 116;
	public static final int LABEL_PRIO_SCHED = 117;
	public static final int LABEL_START_TIME = 118;
	public static final int LABEL_PID = 119;
	public static final int LABEL_CPU_AFFINITY = 120;
	public static final int LABEL_INHERITED_AFF = 121;
	public static final int LABEL_LAST_CORE = 122;
	public static final int LABEL_THREAD_NAME = 123;
	public static final int LABEL_THREAD_NAME_TID = 124;
	public static final int LABEL_CPU_TIME_DELTA = 125;
	/**
	 * The order here must match the LABEL_ constants. For example, LABEL_STATE is 102, so its
	 * header is fheaders[2], "State". Adding a column means appending a constant and a header at
	 * the same position.
	 */
	static final String[] fheaders = { 
		"", //$NON-NLS-1$
		"Thread ID", //$NON-NLS-1$
		"State", //$NON-NLS-1$ //
		"Priority", //$NON-NLS-1$
		"Algorithm", //$NON-NLS-1$
		"Signals Blocked/Pending", //$NON-NLS-1$
		"Signals Blocked", //$NON-NLS-1$
		"Signals Pending", //$NON-NLS-1$
		"Blocked on", //$NON-NLS-1$
		"Stack", //$NON-NLS-1$
		"Allocated Stack",  //$NON-NLS-1$
		"Stack Space", //$NON-NLS-1$
		"Stack Start", //$NON-NLS-1$
		"IP", //$NON-NLS-1$
		"SP", //$NON-NLS-1$
		"CPU Time",//$NON-NLS-1$
		"Process", //$NON-NLS-1$
		"Priority Name", //$NON-NLS-1$
		"Start Time", //$NON-NLS-1$
		"Process ID", //$NON-NLS-1$
		"CPU Affinity", //$NON-NLS-1$
		"Inherited CPU Affinity", //$NON-NLS-1$
		"Last Core", //$NON-NLS-1$
		"Thread Name", //$NON-NLS-1$
		"Thread Name (ID)", //$NON-NLS-1$
		"CPU Time Delta", //$NON-NLS-1$
	};
	
	
	/**
	 * Holds one tag per displayed column, indexed by column index; it is null only until the
	 * constructor calls setColumnIndices.
	 */
	int[] flegend = null;
	
	/**
	 * When this is false, getBackground returns null for every cell, so nothing is highlighted.
	 */
	private boolean highLightChange = false;
	public ThreadLabelProvider(int[] legend, boolean highlightChange) {
		super();
		highLightChange = highlightChange;
		// This registration is paired with the removal in dispose; a provider that is never
		// disposed stays referenced by the theme manager.
		PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(this);
		setColumnIndices(legend);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#dispose()
	 */
	public void dispose() {
		PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(this);
		super.dispose();
	}

	// ensures that theme changes are fired up and processed.
	public void propertyChange(PropertyChangeEvent event) {
		// Only a change to the highlight colour in a colour registry triggers a full relabel, so
		// the viewer repaints highlighted cells in the new colour; all other theme changes are
		// ignored.
		if (event.getSource() instanceof ColorRegistry) {
			if (event.getProperty().equals("com.alrarix.tools.ide.sysinfo.ui.hightLightColor")){
				fireLabelProviderChanged(new LabelProviderChangedEvent(this));
			} 
		}
		
	}
	/**
	 * Copies the legend, so later changes to the caller's array have no effect. Any tag outside
	 * 101..125 becomes LABEL_UNKNOWN, which keeps fheaders[tag-100] in bounds. For example, {101,
	 * 99, 130} becomes {101, 100, 100}.
	 */
	public void setColumnIndices(int[] legend) {
		flegend = new int [legend.length];
		for (int i = 0; i < (legend.length); i++) {
			if (legend[i] > 100 && legend[i]< (100+fheaders.length)){
				flegend[i] = legend[i];
			} else {
				flegend[i] = LABEL_UNKNOWN;
			}
		}
	}
	public int[] getColumnIndices() {
		return flegend;
	}
	public String[] getColumnHeaders() {
		// Maps each stored tag back to its header; for example, tags {102, 115} give {"State",
		// "CPU Time"}.
		String[] hdr = new String[flegend!= null?flegend.length:0];
		for (int i = 0; i < (flegend.length); i++) {
			hdr[i] = fheaders[flegend[i]-100];
		}
		return hdr;
	}
	
	static public String[] getAllHeaders(){
		// Drops the empty header at index 0, so entry i of the result is the header for tag 101 +
		// i.
		String[] ret = new String [fheaders.length -1];
		System.arraycopy(fheaders, 1, ret, 0, fheaders.length-1);
		return ret;
	}
	
	/**
	 * Fills storage[start..start+headers.length-1] with the tag of each header, using an exact,
	 * case-sensitive match at the first matching position. When j reaches fheaders.length there
	 * was no match, and LABEL_UNKNOWN is stored. storage must have room for that range. For
	 * example, {"State", "Bogus"} at start 0 gives {102, 100}. An empty string matches index 0 and
	 * also yields 100.
	 */
	static public int[] getTagsFromHeaders(String[] headers, int[] storage, int start){
		for (int i = 0; i < headers.length; i++){
			for (int j=0; j<=fheaders.length; j++){							
				if (j==fheaders.length){
					storage[i+start] = LABEL_UNKNOWN;
					break;
				} else {
					if (fheaders[j].equals(headers[i])){
						storage[i+start] = j+100;
						break;
					}
				}
			}
		}
		return storage;
	}
	/**
	 * Runs the same lookup into a new array sized to the headers, starting at 0.
	 */
	static public int[] getTagsFromHeaders(String[] headers){
		int[] new_tags = new int[headers.length];
		return getTagsFromHeaders(headers, new_tags, 0);
	}
	/**
	 * Lists the data keys a column's text depends on. Combined columns such as LABEL_SIG_ALL or
	 * LABEL_PRIO_SCHED return two keys. Tags with no case here, LABEL_UNKNOWN and LABEL_PID,
	 * return an empty array.
	 */
	public static DataKey[] getDataKeysFromType(int type){
		switch (type) {
			case LABEL_TID:
				return new DataKey[]{IDataKeyList.threadTid};
			case LABEL_STATE:
				return new DataKey[]{IDataKeyList.threadState};
			case LABEL_PRIORITY:
				return new DataKey[]{IDataKeyList.threadPriority};
			case LABEL_SCHED:
				return new DataKey[]{IDataKeyList.threadPolicy};
			case LABEL_SIG_ALL:
				return new DataKey [] {IDataKeyList.threadSigBlocked, IDataKeyList.threadSigPending};
			case LABEL_SIG_BLOCK:
				return new DataKey [] {IDataKeyList.threadSigBlocked};
			case LABEL_SIG_PENDING:
				return new DataKey [] {IDataKeyList.threadSigPending};
			case LABEL_BLOCKED:
				return new DataKey [] {IDataKeyList.threadBlocked};
			case LABEL_STACK_ALL:
				return new DataKey [] {IDataKeyList.threadStackSize, IDataKeyList.threadStackMapped};
			case LABEL_STACK_SIZE:
				return new DataKey [] {IDataKeyList.threadStackMapped};
			case LABEL_VSTACK_SIZE:
				return new DataKey [] {IDataKeyList.threadStackSize};
			case LABEL_STACK_START:
				return new DataKey []{IDataKeyList.threadStackBase};
			case LABEL_IP:
				return new DataKey []{IDataKeyList.threadIp};
			case LABEL_SP:
				return new DataKey []{IDataKeyList.threadSp};
			case LABEL_CPU_TIME:
				return new DataKey []{IDataKeyList.threadCPUTime};
			// This column is keyed on the thread's pid, although getText takes its text from the
			// parent element's short name.
			case LABEL_SNAME_WPID:
				return new DataKey []{IDataKeyList.threadPid};
			case LABEL_PRIO_SCHED:
				return new DataKey []{IDataKeyList.threadPriority, IDataKeyList.threadPolicy};
			case LABEL_START_TIME:
				return new DataKey []{IDataKeyList.threadStartTime};
			case LABEL_CPU_AFFINITY:
				return new DataKey []{IDataKeyList.threadRunmask};
			case LABEL_INHERITED_AFF:
				return new DataKey []{IDataKeyList.threadInheritedRunmask};
			case LABEL_LAST_CORE:
				return new DataKey []{IDataKeyList.threadLastCpu};
			case LABEL_THREAD_NAME:
				return new DataKey []{IDataKeyList.threadName};
			case LABEL_THREAD_NAME_TID:
				return new DataKey []{IDataKeyList.threadName, IDataKeyList.threadTid};
			case LABEL_CPU_TIME_DELTA:
				return new DataKey []{IDataKeyList.threadCPUTime};
			
		}
		return new DataKey[0];
	}
	
	/**
	 * Only elements of type TYPE_PROC reach getThreadImage, which returns null, so every column's
	 * image is null.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (flegend != null && columnIndex < flegend.length
				&& element instanceof ITargetElement) {
			ITargetElement td = (ITargetElement) element;
			if (td.getType() == ITargetElement.TYPE_PROC) {				
				int type = flegend[columnIndex];
				return getThreadImage(td, type);					
			}

		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String ret = ""; //$NON-NLS-1$
		// An out-of-range column gives "", a non-thread element gives "??", and a null from
		// getText (a tag with no case) becomes "".
		if (flegend != null && columnIndex < flegend.length) {
			if (element instanceof ITargetDataElement
					&& ((ITargetElement) element).getType() == ITargetElement.TYPE_THREAD) {
				ITargetDataElement td = (ITargetDataElement) element;
				int type = flegend[columnIndex];
				ret = getText(td, type);
				if (ret == null) ret = ""; //$NON-NLS-1$
			} else {
				ret = "??"; //$NON-NLS-1$
			}
		}
		return ret;
	}

	/**
	 * Single-column use, as in a tree, reads the tag of column 0.
	 */
	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	public Image getImage(Object element) {
		return getColumnImage(element,0);
	}
	

	public Color getForeground(Object element) {
		//tree label provider
		return getForeground(element, 0);
	}

	public Color getBackground(Object element) {
		//tree label provider
		return getBackground(element,0);
	}

	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		// Highlights only when highlighting is enabled, the column exists and the element is a
		// thread. The column's tag picks which data keys to compare. The colour is read from the
		// current theme on every call, so it follows theme changes.
		if (highLightChange && flegend != null && columnIndex < flegend.length) {
			if (element instanceof ITargetDataElement
					&& ((ITargetElement) element).getType() == ITargetElement.TYPE_THREAD) {
				ITargetDataElement td = (ITargetDataElement) element;				
				int type = flegend[columnIndex];
				DataKey[] effectedKeys = getDataKeysFromType(type);
				if (SystemHelper.hasChangeSinceLastRefresh(td, effectedKeys)) {
					return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("com.alrarix.tools.ide.sysinfo.ui.hightLightColor");
				}
				return null;
			}
			return null;
		}
		return null;
	}

	/**
	 * This is static so callers can format one field without a provider. An unrecognised tag
	 * returns null rather than "".
	 */
	static public String getText(ITargetDataElement td, int type) {
		String ret;
		switch (type) {
		case LABEL_UNKNOWN:
			ret = ""; //$NON-NLS-1$
			break;
		case LABEL_TID:
			ret = Integer.toString(ThreadHelper.getTid(td));
			break;
		case LABEL_STATE:
				ret = QNXProcessThread.toString(ThreadHelper.getState(td));
			break;
		case LABEL_PRIORITY:
				ret = Integer.toString(ThreadHelper.getPriority(td));
			break;
		case LABEL_SCHED:
			
				ret = QNXSched.toString(ThreadHelper.getSchedulingAlg(td));
			break;
		case LABEL_SIG_ALL:
			ret = Fmt.toHex(16, ThreadHelper.getBlockedSignalMask(td))
					+ "/" + Fmt.toHex(16, ThreadHelper.getPendingSignalMask(td)); //$NON-NLS-1$
			break;
		case LABEL_SIG_BLOCK:
			ret = Fmt.toHex(16, ThreadHelper.getBlockedSignalMask(td));
			break;
		case LABEL_SIG_PENDING:
			ret = Fmt.toHex(16, ThreadHelper.getPendingSignalMask(td));
			break;			
		case LABEL_BLOCKED:
				ret = ThreadHelper.getBlockedInfo(td);
			break;
		case LABEL_STACK_ALL:
			// Sizes are shown in whole kilobytes, truncated: getStackSize 8192 and getVStackSize
			// 12000 give "8K/11K".
			ret = (ThreadHelper.getStackSize(td) / 1024L)
					+ "K/" + (ThreadHelper.getVStackSize(td) / 1024L) + "K"; //$NON-NLS-1$
			break;			
		case LABEL_STACK_SIZE:
			ret = (ThreadHelper.getStackSize(td) / 1024L)
			+ "K"; //$NON-NLS-1$
			break;			
		case LABEL_VSTACK_SIZE:
			ret = (ThreadHelper.getVStackSize(td) / 1024L)
			+ "K"; //$NON-NLS-1$
			break;
		case LABEL_STACK_START:
			ret = Fmt.toHex(8, ThreadHelper.getStackBase(td));
			break;
		case LABEL_IP:
			ret = Fmt.toHex(8, ThreadHelper.getIP(td));
			break;
		case LABEL_SP:
			ret = Fmt.toHex(8, ThreadHelper.getSP(td));
			break;
		case LABEL_CPU_TIME:
			long thetime = ThreadHelper.getCPUTime(td);
			ret = TimeFmt.toString(thetime, 252);
			break;
		case LABEL_SNAME_WPID:
			ret = ProcessHelper.getShortName(td.getParent());
			break;
		case LABEL_PRIO_SCHED:
			ret = Integer.toString(ThreadHelper.getPriority(td)) +
				QNXSched.toStringShort(ThreadHelper.getSchedulingAlg(td));
			break;
		case LABEL_START_TIME:
			// start time is in nanoseconds, Date expects milliseconds
			Date date = new Date(ThreadHelper.getStartTime(td) / 1000000L);
			ret = date.toString();
			break;
		case LABEL_PID:
			ret = Integer.toString(ThreadHelper.getPid(td));
			break;
		case LABEL_CPU_AFFINITY:
			Integer[] runmask = ThreadHelper.getRunmask(td);
			// A runmask holding the single value -1 is shown as "N/A". Otherwise core numbers are
			// shifted to start at one, so {0, 2} is formatted from {1, 3}.
			if (runmask.length==1 && runmask[0].intValue()==-1) ret = "N/A";
			else ret = Fmt.arraytoString(getIncrementedArray(runmask));
			break;
		case LABEL_INHERITED_AFF:
			Integer[] irunmask = ThreadHelper.getInheritedRunmask(td);
			if (irunmask.length==1 && irunmask[0].intValue()==-1) ret = "N/A";
			else ret = Fmt.arraytoString(getIncrementedArray(irunmask));
			break;
		case LABEL_LAST_CORE:
			// Shown one-based, so last core 0 displays as "1".
			ret = Integer.toString(ThreadHelper.getLastCPU(td) + 1);
			break;
		case LABEL_THREAD_NAME:
			ret = ThreadHelper.getThreadName(td);
			break;
		case LABEL_THREAD_NAME_TID:
			ret = ThreadHelper.getThreadName(td) + " (" + Integer.toString(ThreadHelper.getTid(td)) + ")";
			break;
		case LABEL_CPU_TIME_DELTA:
			long thedelta = ThreadHelper.getCPUTimeDelta(td);
			// Uses the one-argument TimeFmt.toString, while LABEL_CPU_TIME passes an extra format
			// argument.
			ret = TimeFmt.toString(thedelta);
			break;
		default:
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Returns a new array and leaves the caller's runmask unchanged; a null element throws when it
	 * is unboxed.
	 */
	private static Integer[] getIncrementedArray(Integer[] array){
		Integer[] result = new Integer[array.length];
		for (int i = 0; i < array.length; i++){
			result[i] = array[i].intValue() + 1;
		}
		return result;
	}
	
	public static Image getThreadImage(ITargetElement td, int type){
		return null;
	}
	
	/**
	 * Collects keys for every column in column order without removing duplicates; for example,
	 * LABEL_SIG_ALL and LABEL_SIG_BLOCK both add threadSigBlocked.
	 */
	public DataKey[] getRequiredDataKeys(){
		ArrayList keys = new ArrayList();
		for (int i = 0; i < flegend.length; i++){
			keys.addAll(Arrays.asList(getDataKeysFromType(flegend[i])));
		}
		return (DataKey[]) keys.toArray(new DataKey[keys.size()]);
		
	}

}
