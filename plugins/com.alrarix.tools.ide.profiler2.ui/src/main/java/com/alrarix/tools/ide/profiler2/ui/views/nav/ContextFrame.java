/*
 * Holds one navigation history entry: an input object, its data and an optional expansion list.
 * The adapter's saveState creates it and restoreState receives it back.
 */
package com.alrarix.tools.ide.profiler2.ui.views.nav;

import java.util.List;

public class ContextFrame {
    private Object input;
    private Object data;
    private List expansion = null;

    public ContextFrame(Object instance,Object data,List expansion){
        this.input = instance;
        this.data=data;
        this.expansion=expansion;
    }

    public boolean equals(Object obj){
        if(this == obj) return true;
        if( !(obj instanceof ContextFrame)) return false;
        ContextFrame oOther = (ContextFrame)obj;
        // Input is compared by identity and data by equals. The expansion list is ignored, so
        // frames that differ only in expansion are equal.
        if(input == oOther.input && (data == null ? oOther.data == null : data.equals(oOther.data))) return true;
        return false;
    }

    public int hashCode(){
        int h = 37;
        h += input.hashCode();
        h = h*17 + (data==null?0:data.hashCode());
        return h;
    }

    public Object getInput(){
        return input;
    }

    public List getExpansion(){
        return expansion;
    }

    public Object getData(){
    	return data;
    }

	public final void setData(Object data) {
		this.data = data;
	}
}
