/*
 * Keeps a tree of call stack nodes where each parent holds its children in a map keyed by child
 * address, so the path from a node back to the root is one stack. getChildNodeForAddress finds or
 * creates children, and setAddress and setParent update the parent's map when a node's key or
 * parent changes. Depth is found by walking parents to a node at UNKNOWN_ADDRESS and is then
 * cached. Two detail views pair a node with a trace event: one shows the function entry data, the
 * other the call site data.
 */
package com.alrarix.tools.ide.SystemProfiler.callstack.core;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.Collection;
import java.util.HashMap;

// class representing an element in the callstack. The CallStackNodes are constructed
// as a tree with each element in the tree representing a single address on the call stack.
public final class CallStackNode implements Comparable
{
    /**
     * Address that marks the tree root; getStackDepth stops at the first node holding it and does
     * not count that node.
     */
    public static final long UNKNOWN_ADDRESS = 1;

    long fAddress;
    /**
     * The call site is not part of the child map key, so calls to one address from different sites
     * share a single child node.
     */
    long fCallSite;
    String fName;
    String fCallSiteFunctionName;
    CallStackNode fParentNode;
    HashMap fChildrenNodes; // a map from address to child

    // cached depth of this node in the stack, -1 if not yet computed
    int fDepth;

    // optional source information, if it is available
    String fFile;
    int    fLine;

    // optional source information for the call site (position of the trap or function call)
    String fCallSiteFile;
    int    fCallSiteLine;

    public CallStackNode(long address, long callSite, CallStackNode parent) {
        this(address, callSite, parent, null);
    }

    public CallStackNode(long address, long callSite, CallStackNode parent, String name) {
        fAddress = address;
        fCallSite = callSite;
        fName = name;
        fParentNode = parent;
        fDepth = -1;
        fChildrenNodes = new HashMap();
    }

    /**
     * The parent's map is keyed by address, so the node is removed under its old key before the
     * change and put back under the new one; otherwise a stale entry stays and lookups by the new
     * address miss it.
     */
    public void setAddress(long address) {
        if (fParentNode != null)
            fParentNode.removeChild(this);
        fAddress = address;
        if (fParentNode != null)
            fParentNode.setChild(this);
    }

    public long getAddress() {
        return fAddress;
    }

    public void setCallSite(long site) {
    	fCallSite = site;
    }
   
    public long getCallSite() {
    	return fCallSite;
    }   
    
    
    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    /**
     * Counts this node and each ancestor up to, but not including, the first one at
     * UNKNOWN_ADDRESS, or to the top node if none is found. For root(1) -> 0x400 -> 0x800, the
     * 0x800 node gives 2 and the root gives 0; a lone parentless node at 0x400 gives 1.
     */
    public int getStackDepth() {
        if (fDepth != -1) {
            // we have cached depth value
            return fDepth;
        }

        CallStackNode tmpNode;

        fDepth = 0;
        tmpNode = this;
        while (tmpNode != null) {
            if (tmpNode.getAddress() == UNKNOWN_ADDRESS) {
                // we are at the root of the tree
                break;
            }

            // this is another element towards the root, so increment depth
            tmpNode = tmpNode.getParent();
            fDepth++;
        }

        return fDepth;
    }

    /**
     * The old parent is told first, while fParentNode still points at it, because removeChild only
     * removes a child whose parent is that node.
     */
    public void setParent(CallStackNode newParent) {
        if (fParentNode != null) {
            // we need to remove ourselves from our old parent's list of children
            fParentNode.removeChild(this);
        }

        fParentNode = newParent;

        if (fParentNode != null) {
            // add ourselves to the parent's list of children
            fParentNode.setChild(this);
        }

        // we need to reset depth
        fDepth = -1;
    }

    public CallStackNode getParent() {
        return fParentNode;
    }

    public CallStackNode[] getChildren() {
        Collection entries = fChildrenNodes.values();
        return (CallStackNode[])entries.toArray(new CallStackNode[entries.size()]);
    }

    protected void setChild(CallStackNode child) {
        fChildrenNodes.put(new Long(child.getAddress()), child);
    }

    public String getFile() {
        return fFile;
    }

    public void setFile(String file) {
        fFile = file;
    }

    public int getLine() {
        return fLine;
    }

    public void setLine(int line) {
        fLine = line;
    }

    public String getCallSiteFile()
    {
        return fCallSiteFile;
    }

    public void setCallSiteFile(String file)
    {
        fCallSiteFile = file;
    }

    public int getCallSiteLine()
    {
        return fCallSiteLine;
    }

    public void setCallSiteLine(int line)
    {
        fCallSiteLine = line;
    }

    public String getCallSiteFunctionName()
    {
        return fCallSiteFunctionName;
    }

    public void setCallSiteFunctionName(String name)
    {
        fCallSiteFunctionName = name;
    }

    /**
     * Returns the removed node, or null when the child does not name this node as parent or
     * nothing is stored under its address.
     */
    protected CallStackNode removeChild(CallStackNode child) {
        CallStackNode val;

        if (child.getParent() != null && child.getParent().equals(this)) {
            val = (CallStackNode)fChildrenNodes.remove(new Long(child.getAddress()));
        } else
            val = null;

        return val;
    }

    /**
     * Looks up by address only; callSite is used just when add is true and a new child must be
     * made. With add false and no match the result is null.
     */
    public CallStackNode getChildNodeForAddress(long address, long callSite, boolean add) {
        Long key = new Long(address);
        CallStackNode child = (CallStackNode)fChildrenNodes.get(key);
        if (child == null && add) {
            child = new CallStackNode(address, callSite, this);
            fChildrenNodes.put(key, child);
        }

        return child;
    }

    /**
     * Compares addresses as signed longs: a node at 0x10 against Number 0x20 gives -1, equal
     * addresses give 0, and any other argument, including null, gives -1.
     */
    public int compareTo(Object o) {
        // the object may be a CallStackNode or a Number holding an address
        long inputAddr;

        if (o instanceof CallStackNode)
            inputAddr = ((CallStackNode)o).fAddress;
        else if (o instanceof Number)
            inputAddr = ((Number)o).longValue();
        else
            return -1;

        return ((inputAddr == fAddress)?0:(fAddress < inputAddr)?-1:1);
    }

    public interface ICallStackNodeDetails {
        long getAddress();
        int getLine();
        String getFile();
        String getName();
        int getStackDepth();
        TraceEvent getTraceEvent();
    }

    /**
     * Presents the node as the call site: address, file, line and name come from the call-site
     * fields, not the function fields.
     */
    public class CallSiteDetails implements ICallStackNodeDetails {
        CallStackNode node;
        TraceEvent event;

        public CallSiteDetails(CallStackNode theNode, TraceEvent ev) {
            node = theNode;
            event = ev;
        }

        public long getAddress() {
            return node.getCallSite();
        }

        public int getLine() {
            return node.getCallSiteLine();
        }

        public String getFile() {
            return node.getCallSiteFile();
        }

        public String getName() {
            return node.getCallSiteFunctionName();
        }

        public int getStackDepth() {
            return node.getStackDepth();
        }

        public TraceEvent getTraceEvent() {
            return event;
        }
    }

    /**
     * Presents the node as the entered function, reading its own address and source fields.
     */
    public class FunctionEnterDetails implements ICallStackNodeDetails {
        protected CallStackNode node;
        protected TraceEvent event;

        public FunctionEnterDetails(CallStackNode theNode, TraceEvent ev) {
            node = theNode;
            event = ev;
        }

        public long getAddress() {
            return node.getAddress();
        }

        public int getLine() {
            return node.getLine();
        }

        public String getFile() {
            return node.getFile();
        }

        public String getName() {
            return node.getName();
        }

        public int getStackDepth() {
            return node.getStackDepth();
        }

        public TraceEvent getTraceEvent() {
            return event;
        }
    }
}
