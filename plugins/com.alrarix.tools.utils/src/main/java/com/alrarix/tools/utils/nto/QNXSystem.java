/*
 * Names system-class event ids and gives each one a field-format string. The ids 1 to 13 sit in
 * system_ids, and their labels sit at the same index in system_strings; toString looks an id up in
 * the first array and returns the label from the second. getDataFormat picks a format with a
 * switch.
 */
package com.alrarix.tools.utils.nto;

public class QNXSystem {
	
	public static final int CLASS_ID 	=	0x05;
	public static final String CLASS_NAME  = "System";
	  
    public static final int RESERVED       =   1;
    public static final int PATHMGR        =   2;
    public static final int APS_NAME       =   3;
    public static final int APS_BUDGETS    =   4;
    public static final int APS_BNKR       =   5;
    public static final int MMAP           =   6;
    public static final int MUNMAP         =   7;
    public static final int MAPNAME        =   8;
    public static final int ADDRESS        =   9;
    public static final int FUNC_ENTER    =   10;
    public static final int FUNC_EXIT     =   11;
    public static final int SLOG          =   12;
    public static final int COMPACTION    =   13;
	  
	/**
	 * Must stay index-aligned with system_strings, which also has 13 entries; ids outside 1 to 13
	 * give "Unknown".
	 */
	public static int system_ids[] = {
			RESERVED, PATHMGR, APS_NAME,APS_BUDGETS,APS_BNKR,MMAP,MUNMAP,MAPNAME,ADDRESS,
			FUNC_ENTER, FUNC_EXIT, SLOG, COMPACTION
	};
	public static String system_strings[] = {
		"Reserved","Path Manager","APS Name","APS Budgets","APS Bankruptcy",
		"MMap","MMUnmap","MMap Name","Address","Function Enter","Function Exit","System Log","Compaction"
	};
	  
	
	public static String toString(int id)
	{
    	// The first match wins, and a match past the end of the label array falls through to
    	// "Unknown".
    	for(int i = 0; i < system_ids.length; i++) {
    		if (system_ids[i] == id) {
    			if ( i < system_strings.length) 
    				return system_strings[i];
    			else break;
    		}
    	}
    	return "Unknown";
    }
    
    public static String getDataFormat(int id)
    {
    	// RESERVED and any unlisted id fall out of the switch and return null, so callers must
    	// handle a missing format.
    	switch(id) {
    	case COMPACTION:
    		return "%Dblock_size";
    	case PATHMGR:
    		return "%Dpid %Dtid %Spath_name";
    	case APS_NAME:
    		return "%Did %Sname";
    	case APS_BUDGETS:
    		return "%Did %Dcpu %Dcritical";	
    	case APS_BNKR:	
    		return "%Dpid %Dtid %Did";
    	// MMAP, MUNMAP and MAPNAME use a longer token form, digits and letters after the percent
    	// sign with the field name as a separate word, unlike the codes joined directly to names
    	// elsewhere.
    	case MMAP:
    		return "%4u1d pid %8u1x addr %8u1d len %4u1x flags %4u1x prot %4u1x fd %8u1x align %8u1x offset %1u0 name";
    	case MUNMAP:
    		return "%4u1d pid %8u1x addr %8u1d len";
    	case MAPNAME:	
    		return "%4u1d pid %4u1x addr %4u1d len %1u0 name";
    	case SLOG:
    		return "%Xopcode %Xseverity %Smessage";
    	case ADDRESS:
    		return "%Xaddr";
    	// Entry and exit share one layout: the function address followed by the call site.
    	case FUNC_ENTER:
    	case FUNC_EXIT:
    		return "%Xfunction_addr %Xcall_site";
    	}
    	return null;
    }
	  
}
