/*
 * Stores name-value string properties in an insertion-ordered map instead of array rows, so
 * setting a name again replaces its earlier value. Values are kept as text: long values are
 * written as decimal strings and parsed back by getLong, with a default for absent names.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PropertyTable extends PTable {
    HashMap map = new LinkedHashMap();


    public Class getItemType() {
        return Property.class;
    }

    public void add(Property prop) {
        map.put(prop.name, prop);
    }

    public Iterator iterator() {
        return map.values().iterator();
    }
    
    int size(){
        return map.size();
    }
    
    public String getByName(String name){
        Property property = (Property)map.get(name);
        if(property == null){
            // An absent name gives null, not an empty value.
            return null;
        }else{
            return property.value;
        }
    }

    public PTableItem getItem(PTableItem item) {
        if(item instanceof Property){
            String name = ((Property) item).name;
            return (Property)map.get(name);
        }
        return null;
    }

    public void set(String name, String value) {
        Property property =  new Property(name, value);
        add(property);
        
    }
    public void set(String name, long value) {
        Property property =  new Property(name, value+"");
        add(property);
        
    }

    public long getLong(String key, long def) {
        String value = getByName(key);
        if(value == null)
            return def;
        // A stored value that is not a decimal long makes parseLong throw NumberFormatException.
        return Long.parseLong(value);
    }
    
    public void copy(PTable source){
        // The source must be a PropertyTable. The clone is shallow, so both tables share the same
        // Property objects.
        map = (HashMap)((PropertyTable)source).map.clone();
    }
}
