/*
 * Produces cell text and background colors for table columns that describe one process, where each
 * column is tagged with a LABEL_ constant. A tag is an offset from LABEL_UNKNOWN into the fheaders
 * names, so headers and tags can be converted in both directions. The column legend set through
 * setColumnIndices drives getColumnText and getColumnHeaders. It also drives getRequiredDataKeys,
 * which lists the data keys needed to fill those columns. When highlighting is on, a cell takes
 * the theme's highlight color if its keys changed since the last refresh. The provider listens to
 * the theme manager so it can relabel when that color changes, and dispose removes the listener.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.SizeFmt;
import com.alrarix.tools.utils.TimeFmt;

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
import org.eclipse.ui.themes.IThemeManager;

public class ProcessLabelProvider extends LabelProvider implements
        ITableLabelProvider, IColorProvider, ITableColorProvider, IPropertyChangeListener{
    // Column identifiers
    public static final int LABEL_UNKNOWN = 50; 
    /**
     * The tags run consecutively from 50 to 75, and tag minus LABEL_UNKNOWN gives the fheaders
     * index. A new column therefore needs both the next constant and a header at the matching
     * position.
     */
    public static final int LABEL_PID = 51; 
    public static final int LABEL_PID_NAME = 52; 
    public static final int LABEL_PID_SNAME = 53; 
    public static final int LABEL_SIG_ALL = 54; 
    public static final int LABEL_SIG_IGNORE = 55; 
    public static final int LABEL_SIG_PENDING = 56; 
    public static final int LABEL_UID = 57; 
    public static final int LABEL_EUID = 58; 
    public static final int LABEL_GID = 59; 
    public static final int LABEL_EGID = 60; 
    public static final int LABEL_PGROUP = 61; 
    public static final int LABEL_SESSION = 62; 
    public static final int LABEL_PARENT = 63; 
    public static final int LABEL_START_TIME = 64; 
    public static final int LABEL_CPU_TIME = 65;
    public static final int LABEL_CODE_SIZE = 66; 
    public static final int LABEL_DATA_SIZE = 67; 
    public static final int LABEL_HEAP_SIZE = 68; 
    public static final int LABEL_PID_NAME_WPID = 69; 
    public static final int LABEL_PID_SNAME_WPID = 70;
    public static final int LABEL_ARGS = 71;
    public static final int LABEL_CPU_TIME_DELTA = 72; 
    public static final int LABEL_DATA_SIZE_DELTA = 73;
    public static final int LABEL_HEAP_SIZE_DELTA = 74; 
    public static final int LABEL_STACK_SIZE = 75; 
    


    // Column names
    final static String[] fheaders = {
            "", 
            "Process ID", 
            "Full Name", 
            "Name", 
            "Signals Ignored/Pending",
            "Signals Ignored",
            "Signals Pending",
            "User ID", 
            "Effective User ID", 
            "Group ID",
            "Effective Group ID", 
            "Process Group", 
            "Session", 
            "Parent", 
            "Start Time",
            "CPU Time",
            "Code Size", 
            "Data Size", 
            "Heap Size",
            "Full Name (with pid)",
            "Name (with pid)",
            "Arguments",
            "CPU Time Delta",
            "Data Size Delta",
            "Heap Size Delta",
            "Stack Size"
    };

    /**
     * Holds one tag per displayed column, in column order. After setColumnIndices, every entry
     * lies between LABEL_UNKNOWN and 75.
     */
    int[] flegend;
    
    /**
     * Set only in the constructor, this flag decides whether getBackground ever returns a
     * highlight color.
     */
    boolean highLightChange=false;
    
    /**
     * The constructor registers this provider with the workbench theme manager, so dispose must be
     * called to unregister it.
     */
    public ProcessLabelProvider(int[] legend, boolean highLightChange) {
        this.highLightChange=highLightChange;
        setColumnIndices(legend);
        IThemeManager themeManager = PlatformUI.getWorkbench()
                .getThemeManager();
        themeManager.addPropertyChangeListener(this);
    }

    public void dispose() {
        PlatformUI.getWorkbench().getThemeManager()
                .removePropertyChangeListener(this);
        super.dispose();
    }
    /**
     * Keys are gathered column by column without removing duplicates, so two columns that share a
     * key list it twice. For example, LABEL_PID and LABEL_PID_NAME_WPID both add procPid.
     */
    public DataKey[] getRequiredDataKeys(){
    	ArrayList keys=new ArrayList();
    	for(int i=0;i<flegend.length;i++){
    		keys.addAll(Arrays.asList(getDataKeysFromType(flegend[i])));
    	}
    	return (DataKey[])keys.toArray(new DataKey[keys.size()]);
    }
    /**
     * Only a change to the highlight color entry in a color registry fires a label change, so
     * cells are re-colored only for that entry.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() instanceof ColorRegistry) {
            if (event.getProperty().equals(
                    "com.alrarix.tools.ide.sysinfo.ui.hightLightColor")) {
                fireLabelProviderChanged(new LabelProviderChangedEvent(this));
            }
        }
    }

    /**
     * Tags without a case, such as LABEL_PID_NAME, LABEL_PID_SNAME and LABEL_UNKNOWN, get an empty
     * key array. Their cells therefore never count as changed for highlighting.
     */
    public static DataKey[] getDataKeysFromType(int type){
        switch(type){
        case LABEL_PID:
        case LABEL_PID_NAME_WPID:
		case LABEL_PID_SNAME_WPID:
            return new DataKey[] { IDataKeyList.procPid};
		case LABEL_SIG_ALL:
            return new DataKey[] { IDataKeyList.procSigIgnore,IDataKeyList.procSigPending};
		case LABEL_SIG_IGNORE:
            return new DataKey[] { IDataKeyList.procSigIgnore};
		case LABEL_SIG_PENDING:
            return new DataKey[] { IDataKeyList.procSigPending};
		case LABEL_UID:
            return new DataKey[] { IDataKeyList.procUid};
		case LABEL_EUID:
            return new DataKey[] { IDataKeyList.procEuid};
		case LABEL_GID:
            return new DataKey[] { IDataKeyList.procGid};
		case LABEL_EGID:
            return new DataKey[] { IDataKeyList.procEgid};
		case LABEL_PGROUP:
            return new DataKey[] { IDataKeyList.procGroup};
		case LABEL_SESSION:
            return new DataKey[] { IDataKeyList.procSession};
		case LABEL_PARENT:
            return new DataKey[] { IDataKeyList.procParent};
		case LABEL_START_TIME:
            return new DataKey[] { IDataKeyList.procStartTime};
		case LABEL_CPU_TIME:
		case LABEL_CPU_TIME_DELTA:
            return new DataKey[] { IDataKeyList.procCPUTime};
		case LABEL_CODE_SIZE:
            return new DataKey[] { IDataKeyList.procCodeSize};
		case LABEL_DATA_SIZE:
		case LABEL_DATA_SIZE_DELTA:
            return new DataKey[] { IDataKeyList.procDataSize};
		case LABEL_HEAP_SIZE:
		case LABEL_HEAP_SIZE_DELTA:
            return new DataKey[] { IDataKeyList.procHeapSize};
		case LABEL_ARGS:
		    return new DataKey[] { IDataKeyList.procArgs};
		case LABEL_STACK_SIZE:
		    return new DataKey[] { IDataKeyList.procMemMap};
        }
        return new DataKey[0];
    }
    public void setColumnIndices(int[] legend) {
        flegend = new int[legend.length];
        for (int i = 0; i < legend.length; ++i) {
            // Valid tags are 51 to 75, because fheaders holds 26 names. Anything else, for example
            // 80 or 50 itself, is stored as LABEL_UNKNOWN and shows an empty cell.
            if (legend[i] > LABEL_UNKNOWN && legend[i] < LABEL_UNKNOWN + fheaders.length) {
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
        String[] hdr = new String[flegend != null ? flegend.length : 0];
        for (int i = 0; i < flegend.length; ++i) {
            // Each header comes from subtracting LABEL_UNKNOWN from the tag. For example, tag 57
            // gives index 7, "User ID".
            hdr[i] = fheaders[flegend[i] - LABEL_UNKNOWN];
        }
        return hdr;
    }
    /**
     * The empty name for LABEL_UNKNOWN is dropped, so entry i of the result belongs to tag 51 + i.
     */
    public String[] getAllHeaders(){
    	String[] ret=new String[fheaders.length-1];
    	System.arraycopy(fheaders,1,ret,0,fheaders.length-1);
    	return ret;
    }

    /**
     * Writes the tag for each header into storage, starting at position start, so storage must
     * have room for start + headers.length entries. The inner loop runs one step past the end, and
     * reaching j == fheaders.length means no name matched, so LABEL_UNKNOWN is written.
     */
    public static int[] getTagsFromHeaders(String[] headers, int[] storage, int start) {
        for (int i = 0; i < headers.length; ++i) {
            for (int j = 0; j <= fheaders.length; ++j) {
                if (j == fheaders.length) {
                    storage[i + start] = LABEL_UNKNOWN;
                    break;
                }
                // Headers are matched by exact, case-sensitive equality. An empty header matches
                // index 0 and so also yields LABEL_UNKNOWN.
                if (fheaders[j].equals(headers[i])) {
                    storage[i + start] = LABEL_UNKNOWN + j;
                    break;
                }
            }
        }
        return storage;
    }

    /**
     * This form allocates an array exactly as long as headers and fills it from position 0.
     */
    public static int[] getTagsFromHeaders(String[] headers) {
        int[] new_tags = new int[headers.length];
        return getTagsFromHeaders(headers, new_tags, 0);
    }

    /**
     * getImage always returns null, so this method never yields an image even for a process
     * element.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        if (flegend != null && columnIndex < flegend.length && element instanceof ITargetElement
                && ((ITargetElement) element).getType() == ITargetElement.TYPE_PROC) {
            ITargetElement pd = (ITargetElement) element;
            int type = flegend[columnIndex];
            return getImage(pd, type);
        }
        return null;
    }

    /**
     * A column past the legend or an element that is not a process gets an empty string. A null
     * result from getText, from an unhandled tag, is also shown as empty.
     */
    public String getColumnText(Object element, int columnIndex) {
        if (flegend != null && columnIndex < flegend.length
                && element instanceof ITargetDataElement
                && ((ITargetElement) element).getType() == ITargetElement.TYPE_PROC) {
            ITargetDataElement pd = (ITargetDataElement) element;
            int type = flegend[columnIndex];
            String ret = getText(pd, type);
            if (ret == null) { return ""; }
            return ret;
        }
        return "";
    }

    public String getText(Object element) {
        return getColumnText(element, 0);
    }

    public Image getImage(Object element) {
        return getColumnImage(element, 0);
    }

    public Color getBackground(Object element) {
        return getBackground(element, 0);
    }
    /**
     * The cell's tag is mapped back to its data keys, and SystemHelper decides whether any of them
     * changed since the last refresh. Cells with no keys or no change keep the default background.
     */
    public Color getBackground(Object element, int columnIndex) {
		if (highLightChange&&flegend != null && columnIndex < flegend.length
		        && element instanceof ITargetDataElement
		        && ((ITargetElement) element).getType() == ITargetElement.TYPE_PROC) {
		    ITargetDataElement pd = (ITargetDataElement) element;
		    int type = flegend[columnIndex];
		    DataKey[] effectedKeys = getDataKeysFromType(type);
		    if (SystemHelper.hasChangeSinceLastRefresh(pd, effectedKeys)) {
		        return PlatformUI.getWorkbench().getThemeManager()
		                .getCurrentTheme().getColorRegistry()
		                .get("com.alrarix.tools.ide.sysinfo.ui.hightLightColor");
		    }
		    return null;
		}
		return null;
	}
    public Color getForeground(Object element) {
        return getForeground(element, 0);
    }
	/**
	 * No foreground color is ever supplied, so the viewer's default text color is used.
	 */
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}
    /**
     * Returns null for a tag that is not handled, and both text accessors go through this static
     * method.
     */
    public static String getText(ITargetDataElement proc, int type) {
        ITargetDataElement npd;
        switch (type) {
            case LABEL_UNKNOWN:
                return "";
            case LABEL_PID:
                return Integer.toString(ProcessHelper.getPid(proc));
            case LABEL_PID_NAME_WPID:
                return proc.getName() + " (" + ProcessHelper.getPid(proc) + ")";
            case LABEL_PID_NAME:
                return proc.getName();
            case LABEL_PID_SNAME_WPID:
				return ProcessHelper.getShortName(proc) + " ("
						+ ProcessHelper.getPid(proc) + ")";
            case LABEL_PID_SNAME:
                return ProcessHelper.getShortName(proc);
            case LABEL_SIG_ALL:
				// The ignored and pending signal masks are both printed through Fmt.toHex with 16
				// and joined by a slash.
				return Fmt.toHex(16,ProcessHelper.getIgnoredSignalMask(proc))
						+ "/"
						+ Fmt.toHex(16,ProcessHelper.getPendingSignalMask(proc));
            case LABEL_SIG_IGNORE:
                return Fmt.toHex(16,ProcessHelper.getIgnoredSignalMask(proc));
            case LABEL_SIG_PENDING:
                return Fmt.toHex(16,ProcessHelper.getPendingSignalMask(proc));
            case LABEL_UID:
            case LABEL_EUID:
            case LABEL_GID:
            case LABEL_EGID:
                // Only these group and identity tags check for a null process and return an empty
                // string. The other tags pass proc straight to ProcessHelper.
                if (proc != null) {
                    switch (type) {
                        case LABEL_UID:
                            return Integer.toString(ProcessHelper.getUID(false, proc));
                        case LABEL_EUID:
                            return Integer.toString(ProcessHelper.getUID(true, proc));
                        case LABEL_GID:
                            return Integer.toString(ProcessHelper.getGID(false, proc));
                        case LABEL_EGID:
                            return Integer.toString(ProcessHelper.getGID(true, proc));
                    }
                }else
                	return "";
                break;
            case LABEL_PGROUP:
            case LABEL_SESSION:
            case LABEL_PARENT:
                if (proc != null) {
                    int id = 0;
                    npd = null;
                    switch (type) {
                        case LABEL_PGROUP:
                            id = ProcessHelper.getGroup(proc);
                            npd = SystemHelper.getProcess(id, proc
                                    .getParent());
                            break;
                        case LABEL_SESSION:
                            id = ProcessHelper.getSession(proc);
                            npd = SystemHelper.getProcess(id, proc
                                    .getParent());
                            break;
                        case LABEL_PARENT:
                            npd = ProcessHelper.getParent(proc);
                            if (npd != null) {
                                id = ProcessHelper.getPid(npd);
                            }
                            break;
                    }
                    // When the related process is found, the text is the id followed by its short
                    // name, for example "123(sh)". Otherwise only the number is shown, and a
                    // missing parent gives "0".
                    if (npd != null) {
                        return id + "(" + ProcessHelper.getShortName(npd) + ")";
                    } else {
                        return Integer.toString(id);
                    }
                }else
                	return "";
            case LABEL_START_TIME:
                // The start time is divided by 1,000,000 to give the milliseconds that Date
                // expects. The result is printed with Date.toString in the default time zone.
                Date date = new Date(ProcessHelper.getStartTime(proc) / 1000000L);
                return date.toString();
            case LABEL_CPU_TIME:
                long thetime = ProcessHelper.getCPUTime(proc);
                // When the first TimeFmt format gives an empty string, the second format is tried.
                String t = TimeFmt.toString(thetime, 252);
                if (t.length() == 0) t = TimeFmt.toString(thetime, 255);
                return t;
            case LABEL_CPU_TIME_DELTA:
                long thetime2 = ProcessHelper.getCPUTimeDelta(proc);
                String t2 = TimeFmt.toString(thetime2, 252);
                if (t2.length() == 0) t2 = TimeFmt.toString(thetime2, 255);
                // Unlike the absolute CPU time, the delta falls back to "0" when both formats give
                // an empty string.
                if (t2.length() == 0) t2 = "0";
                return t2;
            case LABEL_CODE_SIZE:
                long val = ProcessHelper.getCodeSize(proc);
                return SizeFmt.toString(val);
            case LABEL_DATA_SIZE:
                return SizeFmt.toString(ProcessHelper.getDataSize(proc));
            case LABEL_HEAP_SIZE:
                return SizeFmt.toString(ProcessHelper.getHeapSize(proc));
            case LABEL_DATA_SIZE_DELTA:
                long val2 = ProcessHelper.getDataSizeDelta(proc);
                // A negative delta is shown as its size in parentheses. For example, -4096 appears
                // as "(" + SizeFmt.toString(4096) + ")".
                if(val2<0){
                	val2=-val2;
                	return "("+SizeFmt.toString(val2)+")";
                }
                return SizeFmt.toString(val2);
            case LABEL_HEAP_SIZE_DELTA:
                long val3 = ProcessHelper.getHeapSizeDelta(proc);
                if(val3<0){
                	val3=-val3;
                	return "("+SizeFmt.toString(val3)+")";
                }
                return SizeFmt.toString(val3);
            case LABEL_ARGS:
                return ProcessHelper.getArguments(proc);
            case LABEL_STACK_SIZE:
                return SizeFmt.toString(ProcessHelper.getAllocatedStackSize(proc));
            // A null return here is turned into an empty cell by getColumnText.
            default:
                return null;
        }
        return Integer.toString(0);
    }

    /**
     * No process images are provided, so getColumnImage always ends up returning null.
     */
    public Image getImage(ITargetElement td, int type) {
        return null;
    }

}
