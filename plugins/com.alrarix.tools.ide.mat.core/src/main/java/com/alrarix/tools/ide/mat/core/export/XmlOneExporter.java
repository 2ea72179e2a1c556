package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;

import java.util.HashMap;

/**
 * Common base class for all one type of data item export to XML
 */
public abstract class XmlOneExporter implements IDataExporter{

	/**
	 * Writer where the XML data is output
	 */
	protected XmlWriter writer;
	protected static final HashMap EMPTY_MAP = new HashMap(0);

    public XmlOneExporter(XmlWriter writer_p){
        writer = writer_p;
    }

    public void printSessionEnd() {
        writer.endTag(getSectionTag());
    }

    /**
     * Opens the section element with "num" set to getEventCount. printSessionEnd closes it by
     * calling getSectionTag again, so that method must return the same tag both times.
     */
    public void printSessionStart(IMSession session_p) 
    throws MException,
               DataCollectionException {

        HashMap map = new HashMap();
        map.put("num", Long.toString(getEventCount(session_p))); //$NON-NLS-1$
        writer.startTag(getSectionTag(), map);

    }
	
	abstract public String getSectionTag();
	
	public void printHeader(){
		// nothing to do - XML data enclosed in object started
		// in previous level exporter
	}
	
	/**
	 * Final so subclasses cannot add trailing output; the enclosing exporter closes the
	 * surrounding elements.
	 */
	public final void printEnd(){
		// nothing to do - XML data enclosed in 
		// object ended in previous level exporter
	}
}
