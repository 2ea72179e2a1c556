/*
 * Turns a builder item type string, or an XML node that carries one, into a new item object. The
 * node form reads the "type" attribute, creates the item, and then has it parse the node.
 */
package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.internal.core.items.BinaryItem;
import com.alrarix.tools.ide.builder.internal.core.items.TargetDirectoryItem;
import com.alrarix.tools.ide.builder.internal.core.items.DllItem;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.builder.internal.core.items.ShlibItem;
import com.alrarix.tools.ide.builder.internal.core.items.SymlinkItem;

import org.w3c.dom.Node;

public class BuilderItemFactory {
    /**
     * Only the six types in BuilderCorePlugin.ITEMS are mapped. Any other string, including
     * "special" and "system", returns null. Matching is exact and case-sensitive.
     */
    public static IBuilderItem createItem(String type) {
        if (type.compareTo(BuilderCorePlugin.SHLIB) == 0) {
            return new ShlibItem();
        } 
        if (type.compareTo(BuilderCorePlugin.SYMLINK) == 0) {
            return new SymlinkItem();
        }        
        if (type.compareTo(BuilderCorePlugin.DLL) == 0) {
            return new DllItem();
        } 
        if (type.compareTo(BuilderCorePlugin.BINARY) == 0) {
            return new BinaryItem();
        }
        if (type.compareTo(BuilderCorePlugin.FILE) == 0) {
            return new FileItem();
        }        
        if (type.compareTo(BuilderCorePlugin.DIRECTORY) == 0) {
            return new TargetDirectoryItem();
        }        
        return null;
    }
    
    /**
     * Returns null when the "type" attribute is missing or unknown. Only an item that was created
     * parses the node.
     */
    public static IBuilderItem createItem(Node e) {
        org.w3c.dom.Node type = e.getAttributes().getNamedItem("type");
        if (type == null) {
            return null;
        }
        IBuilderItem item = createItem(type.getNodeValue());
        if (item != null) {
            item.parseXML(e);
        }
        return item;
    }
}
