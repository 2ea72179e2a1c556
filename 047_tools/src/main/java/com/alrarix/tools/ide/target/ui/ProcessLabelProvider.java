/*
 * Supplies the text and foreground colour for a process table. Each column maps to a LABEL_* tag,
 * and getColumnText passes the row's element and that column's tag to the static getProcessLabel,
 * which reads the value through ProcessHelper and formats it. A tag minus LABEL_UNKNOWN indexes
 * fheaders, so the same tag gives both a column's header and its cell text, and headers can be
 * turned back into tags. Each instance registers as an update listener when built and unregisters
 * in dispose. Each refresh notification is posted to the UI thread as a label change for the
 * refreshed element, and stale elements are drawn gray.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.IUpdateControlListener;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.SizeFmt;
import com.alrarix.tools.utils.TimeFmt;

import java.util.Date;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for the Process manager panel
 */
public class ProcessLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider, IUpdateControlListener 
	{
	/**
	 * Tags run from LABEL_UNKNOWN (50) to LABEL_ARGS (71), and tag minus 50 is the position of the
	 * column's header in fheaders, so the constants and the header array must keep the same order
	 * and grow together.
	 */
	public static final int
			LABEL_UNKNOWN	= 50,
			LABEL_PID		= 51,		// do process tags in getProcessLabel() function
			LABEL_PID_NAME	= 52,
			LABEL_PID_SNAME	= 53,
			LABEL_SIG_ALL	= 54,
			LABEL_SIG_IGNORE= 55,
			LABEL_SIG_PENDING=56,
			LABEL_UID		= 57,
			LABEL_EUID		= 58,
			LABEL_GID		= 59,
			LABEL_EGID		= 60,
			LABEL_PGROUP	= 61,
			LABEL_SESSION	= 62,
			LABEL_PARENT	= 63,
			LABEL_START_TIME= 64,
			LABEL_CPU_TIME	= 65,
			LABEL_CODE_SIZE = 66,
			LABEL_DATA_SIZE = 67,
			LABEL_HEAP_SIZE = 68,
			LABEL_PID_NAME_WPID= 69,
			LABEL_PID_SNAME_WPID= 70,
			LABEL_ARGS		= 71;
			
	/**
	 * Index 0 is the empty header of LABEL_UNKNOWN, and with 22 entries the valid tags are 51
	 * through 71; for example LABEL_CPU_TIME is 65, and 65 - 50 = 15 selects "CPU Time".
	 */
	static final String[] fheaders = new String[]
		{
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
		};
		
	/**
	 * Holds the tag shown in each table column, by column index; it stays null until
	 * setColumnIndices runs, and until then getColumnHeaders returns an empty array and every cell
	 * is empty.
	 */
	int[] flegend;
	
	/**
	 * Registration makes the controller call dataRefreshNotify; dispose must run to remove this
	 * listener again.
	 */
	public ProcessLabelProvider()
		{
		TargetCorePlugin.getDefault().getController().addUpdateControlListener( this );
		}
		
	public ProcessLabelProvider(int[] legend) 
		{
		this();
		setColumnIndices( legend );
		}
		
	public void setColumnIndices(int[] legend)
		{
		flegend = new int[legend.length];
		for (int i = 0; i < legend.length; i++)
			{
			// Only tags 51 to 71 are kept, and anything else becomes LABEL_UNKNOWN, so
			// getColumnHeaders can index fheaders without going out of bounds; for example 99 or
			// 50 both store 50, which shows an empty header and empty cells.
			if ( (legend[i] > LABEL_UNKNOWN) && (legend[i] < LABEL_UNKNOWN + fheaders.length) ) 
				flegend[i] = legend[i];
			else
				flegend[i] = LABEL_UNKNOWN;
			}
		}


	public int[] getColumnIndices()
		{
		return flegend;
		}


	/**
	 * Returns index headers for the active columns
	 * @return String[]
	 */
	public String[] getColumnHeaders() 
		{
		String[] hdr = new String[(flegend != null) ? flegend.length : 0];
		for (int i = 0; i < hdr.length; i++) 
			{
			// Because setColumnIndices keeps every stored tag between 50 and 71, the offset here
			// is always 0 to 21.
			hdr[i] = ProcessLabelProvider.fheaders[flegend[i] - LABEL_UNKNOWN];
			}
		return hdr;
		}
	
	
	/**
	 * Returns a copy of all available headers
	 * @return String[]
	 */
	public String[] getAllHeaders()
		{
		// Leaves out index 0's empty header, so entry i of the returned array is the header of tag
		// LABEL_UNKNOWN + i + 1.
		String[]ret = new String[ProcessLabelProvider.fheaders.length-1];
		System.arraycopy(ProcessLabelProvider.fheaders,1,ret,0,ProcessLabelProvider.fheaders.length-1);
		return ret;
		}

	
	/**
	 * Returns tag numbers from headers.
	 * 
	 * @param headers The active headers (from getAllHeader()'s strings array)
	 * @param storage Storage location of the new values
	 * @param start Offset from where to start storage.
	 * @return int[] The tag values. storage[x] will contain the values.
	 */
	public static int[] getTagsFromHeaders( String[] headers, int[] storage, int start)
	{
		// Each header is matched exactly and case-sensitively against fheaders, and storage must
		// have room for start + headers.length entries.
		for ( int i=0; i < headers.length; i++ )
		{
			for ( int j=0; j <= fheaders.length; j++ )
			{
				// This extra pass, one past the last header, is reached only when no header
				// matched, and it stores LABEL_UNKNOWN; for example "Session" matches index 12 and
				// stores 62, while "Memory" stores 50.
				if ( j == fheaders.length )
					storage[ i + start ] = LABEL_UNKNOWN;
				else if ( fheaders[ j ].equals( headers[ i ] ) )
				{	
					storage[ i + start ] = LABEL_UNKNOWN + j;
					break;
				}	
			}
		}
		
		return storage;
	}
	
	/**
	 * Returns tag numbers from headers.
	 * 
	 * @param headers The active headers (from getAllHeader()'s strings array)
	 * @return int[] The tag values.
	 */
	public static int[] getTagsFromHeaders( String[] headers )
	{
		int[] new_tags = new int[ headers.length ];
		return getTagsFromHeaders( headers, new_tags, 0 );
	}

	/**
	 * Returns the image for the given column of a process element
	 */
	public Image getColumnImage(Object element, int columnIndex) 
		{
		// Only process elements in columns covered by the legend reach getProcessImage, which
		// returns null for every tag, so no cell has an image.
		if ( (flegend != null) && (columnIndex < flegend.length) )
			// type 1 is a process element
			if ( element instanceof ITargetElement && ((ITargetElement)element).getType() == 1)
				{
				ITargetElement pd = (ITargetElement) element;
				int type = flegend[columnIndex];
				return getProcessImage(pd,type);
				}

		return null;
		}

	/**
	 * Returns the label for columns 
	 */
	public String getColumnText(Object element, int columnIndex) 
		{
		if ( (flegend != null) && (columnIndex < flegend.length) )
			{
			// type 1 is a process element
			if ( element instanceof ITargetElement && ((ITargetElement)element).getType() == 1) 
				{
				ITargetElement pd = (ITargetElement) element;
				int type = flegend[columnIndex];
				// getProcessLabel returns null for a tag it does not handle, and that is shown as
				// an empty cell.
				String ret = getProcessLabel(pd,type);
				if ( ret == null ) 
					ret = ""; 
				return ret;
				}											
			}
		return ""; //$NON-NLS-1$
		}
	
	/**
	 * Only the user/group id cases and the group, session and parent cases test proc for null and
	 * return "" for it; the other cases pass proc straight to ProcessHelper. Any tag outside the
	 * switch yields null.
	 */
	public static String getProcessLabel(ITargetElement proc, int type) 
		{
		switch (type) 
			{
			case LABEL_UNKNOWN:
				return ""; //$NON-NLS-1$ 
			case LABEL_PID:
				return Integer.toString( ProcessHelper.getPid(proc) );
			case LABEL_PID_NAME:
				return ProcessHelper.getName(proc);
			case LABEL_PID_SNAME:
				return ProcessHelper.getShortName(proc);
			case LABEL_SIG_ALL:
				// Shows the ignored mask, a slash, then the pending mask, each formatted by
				// Fmt.toHex with the argument 16.
				return new StringBuffer( String.valueOf( Fmt.toHex(16,ProcessHelper.getIgnoredSignalMask(proc)) ) ).append( "/" ).append( Fmt.toHex(16,ProcessHelper.getPendingSignalMask(proc))).toString(); //$NON-NLS-1$
			case LABEL_SIG_IGNORE:
				return Fmt.toHex(16,ProcessHelper.getIgnoredSignalMask(proc));
			case LABEL_SIG_PENDING:
				return Fmt.toHex(16,ProcessHelper.getPendingSignalMask(proc));
			case LABEL_UID:
			case LABEL_EUID:
			case LABEL_GID:
			case LABEL_EGID:
				if(proc!=null)
					switch (type)
						{
						case LABEL_UID:
							return Integer.toString(ProcessHelper.getUID(false,proc));
						case LABEL_EUID:
							return Integer.toString(ProcessHelper.getUID(true,proc));
						case LABEL_GID:
							return Integer.toString(ProcessHelper.getGID(false,proc));
						case LABEL_EGID:
							return Integer.toString(ProcessHelper.getGID(true,proc));
						}
				else
					return "";
			case LABEL_PGROUP:
			case LABEL_SESSION:
			case LABEL_PARENT:
				if(proc!=null)
					{
					// For process group and session the id is looked up as a process of the same
					// system, so a matching process adds its short name in parentheses. For parent
					// the id stays 0 when there is none. For example, group 42 held by a process
					// named "sh" shows "42(sh)", an unmatched group 42 shows "42", and a missing
					// parent shows "0".
					int id = 0;
					ITargetElement npd = null;
					// make it look nice
					switch (type) 
						{
						case LABEL_PGROUP:
							id = ProcessHelper.getGroup(proc);
							npd = SystemHelper.getProcess(id,ProcessHelper.getSystem(proc));
							break;
						case LABEL_SESSION:
							id = ProcessHelper.getSession(proc);
							npd = SystemHelper.getProcess(id,ProcessHelper.getSystem(proc));
							break;
						case LABEL_PARENT:
							npd = ProcessHelper.getParent(proc);
							if ( npd != null )
								id = ProcessHelper.getPid(npd);
							break;
						}
					if ( npd != null )
						return new StringBuffer( String.valueOf( id ) )
							.append("("+ProcessHelper.getShortName(npd)+")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					else
						return Integer.toString(id);
					}
				else
					return "";
			case LABEL_START_TIME:
				{
				// The start time is divided by 1,000,000 to get the milliseconds Date expects, so
				// it is treated as nanoseconds; for example 1,500,000,000 becomes 1500 ms.
				Date date = new Date(ProcessHelper.getStartTime(proc) / 1000000L);
				return date.toString();
				}
			case LABEL_CPU_TIME:
				{
				long thetime = ProcessHelper.getCPUTime(proc);
				return TimeFmt.toString( thetime );
				}
			case LABEL_CODE_SIZE:
				return SizeFmt.toString(ProcessHelper.getCodeSize(proc));
			case LABEL_DATA_SIZE:
				return SizeFmt.toString(ProcessHelper.getDataSize(proc));
			case LABEL_HEAP_SIZE:
				return SizeFmt.toString(ProcessHelper.getHeapSize(proc));
			case LABEL_PID_NAME_WPID:
				return new StringBuffer( String.valueOf( ProcessHelper.getName(proc) ) ).append( " (" ).append( ProcessHelper.getPid(proc) ).append( ")" ).toString(); //$NON-NLS-1$
			case LABEL_PID_SNAME_WPID:
				return new StringBuffer( String.valueOf( ProcessHelper.getShortName(proc) ) ).append( " (" ).append( ProcessHelper.getPid(proc) ).append( ")" ).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			case LABEL_ARGS:
				return  ProcessHelper.getArguments(proc);
			default:
				return null;
			}
		}
		
	public Image getProcessImage(ITargetElement td, int type) 
		{
		return null;
		}

	/**
	 * Both colours are created once for each provider and released in dispose, so they must not be
	 * used after that.
	 */
	Color black = new Color(null, 0, 0, 0);
	Color gray = new Color(null, 128, 128, 128);

	/**
	 * Stale elements are drawn gray and all others black, whatever their type.
	 */
	public Color getForeground(Object element) 
		{
		if (element instanceof ITargetElement && ((ITargetElement)element).isStale() ) 
			return gray;
		return black;
		}
			
	public Color getBackground(Object element) 
		{
		return null;
		}

	/**
	 * Dispose.
	 * @see org.eclipse.jface.viewers.ILabelProvider#dispose()
	 */
	public void dispose() 
		{
		super.dispose();
		black.dispose();
		gray.dispose();
		// Removing the listener here pairs with the registration in the constructor, so no refresh
		// events reach a disposed provider.
		TargetCorePlugin.getDefault().getController().removeUpdateControlListener( this );
		}


	/**
	 * @see IUpdateControlListener#registeredKeysChanged(boolean)
	 */
	public void registeredKeysChanged(boolean updateIntervalOnly)
		{
		
		}	

	/**
	 * @see IUpdateControlListener#dataRefreshNotify(IDataKey, ITargetElement, boolean)
	 */
	public void dataRefreshNotify(IDataKey key, final ITargetElement element, boolean failed)
		{
		final Object source = this;
		// The notification may arrive off the UI thread, so the label change is queued on the
		// display's UI thread with asyncExec, where viewers may update their items. The event
		// names only the refreshed element, so viewers relabel just that element. The key and the
		// failed flag are not used, so a failed refresh also relabels the element.
		Display.getDefault().asyncExec( 
				new Runnable()
					{
					public void run()
						{
						ProcessLabelProvider.this.fireLabelProviderChanged(
								new LabelProviderChangedEvent(source,
																		element ) );
						}
					}		
			);
		}

	/**
	 * @see IUpdateControlListener#automaticRefreshPossible()
	 */
	public void automaticRefreshPossible()
		{
		
		}	
	}
