/*
 * Finds the next or previous row whose first-column label matches the search text, then expands to
 * it and selects it. search builds the regex, swaps in an identity comparer and hands the
 * top-level children to searchChildren, which recurses depth-first in the viewer's sort and filter
 * order. SearchContext carries state across calls: last holds the TreePath of the previous hit so
 * the next search resumes beside it, and status tells whether this call found one.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcDiff;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcRole;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.SearchContext;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.IProfField;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;

@SuppressWarnings("unused")
public class TreeFinder {
    
    /**
     * ArcDiff rows compare by the identity of their new arc, other elements by identity, with hash
     * codes to match, so selecting a path finds the row shown for that arc.
     */
    private static IElementComparer comparer = new IElementComparer() {
		public boolean equals(Object first, Object second) {
			if (first instanceof ArcDiff && second instanceof ArcDiff)
			{
				if (((ArcDiff)first).getNewArc() == ((ArcDiff)second).getNewArc())
					return true;
				return false;
			}
			if (first == second)
			{
				return true;
			}
			return false;
		}

		public int hashCode(Object element) {
			if (element instanceof ArcDiff)
			{
				IArc arc = ((ArcDiff)element).getNewArc();
				return System.identityHashCode(arc);
			}
			return System.identityHashCode(element);
		}
	};
		
    public static void search(TreeViewer treeViewer, SearchContext context) {
    	Object input = treeViewer.getInput();
        // Pattern.quote makes the user text literal, and the surrounding .* turns matches() into a
        // substring test. For example, "foo" matches the label "a foo b".
        String pattern = ".*" + Pattern.quote(context.text) + ".*";
        if (context.wholeWord) {
            // \b on both sides makes "foo" match "a foo b" but not "afoob".
            pattern = ".*\\b" + Pattern.quote(context.text) + "\\b.*";
        }
        int flags = Pattern.CASE_INSENSITIVE;
        if (context.matchCase) {
            flags = 0;
        }
        
        Pattern pat = Pattern.compile(pattern, flags);
        IElementComparer saveComparer = treeViewer.getComparer();
        treeViewer.setComparer(comparer); //we want comparison to be by identity
        context.status = false;
        Object[]children = ((ITreeContentProvider)treeViewer.getContentProvider()).getChildren(input);       
        searchChildren(children,treeViewer,context,pat,new TreePath(new Object[0]),0);
        //wrap around search if necessary
        if (context.wrapAround && !context.status && context.last != null) {
        	// The second pass starts from the top (or bottom) because last is cleared; it runs
        	// only when the first pass resumed after an earlier hit and found nothing.
        	context.last = null;
        	context.didWrap = true;
        	searchChildren(children,treeViewer,context,pat,new TreePath(new Object[0]),0);
        }
        treeViewer.setComparer(saveComparer);
    }
    
    private static void searchChildren(Object[] children, TreeViewer treeViewer, SearchContext context, Pattern pat, TreePath treePath,int level)
    {
    	//prevent recursive tree iteration
    	if (isInRec(treePath))
    	{
    		return;
    	}
    	ITreeContentProvider treeContentProvider = (ITreeContentProvider)treeViewer.getContentProvider();
    	// Sorting and the first filter make the walk follow the rows as shown; the filter's parent
    	// is the input at the top and the last path segment below it.
    	treeViewer.getSorter().sort(null,children);
    	children = treeViewer.getFilters()[0].filter(treeViewer, treePath.getSegmentCount() == 0 ? treeViewer.getInput() : treePath.getLastSegment(), children);
    	Object last = null;
        TreePath lpath = (TreePath)context.last; 
        boolean lastLevel = false;
        int lastIndex = -1;
        // findIndex gives -1 when the previous hit's segment at this depth is not among these
        // children, and then every child is scanned.
        if (lpath != null && lpath.getSegmentCount() > level)
        {
        	last = lpath.getSegment(level);
        	lastLevel = level == lpath.getSegmentCount() - 1;
        	lastIndex = findIndex(children,last);
        }
    	IProfField labelProvider = (IProfField)treeViewer.getLabelProvider(0);
    	boolean forward = context.forward;
    	if (forward)
    	{
	    	for (int i = 0; i < children.length; i++)
	    	{
	    		Object ochild = children[i];
	    		// Example: after a hit at [A, B] with top rows [X, A, Y], X is skipped, A's label
	    		// is not retested, the walk goes into A, skips B's earlier siblings and B's label,
	    		// searches B's subtree, then B's later siblings, then Y.
	    		if (lastIndex != -1 && i - lastIndex < 0)
	    		{
	    			continue;
	    		}
	    		// SELF_NODE rows are neither matched nor descended into.
	    		if(((IArc)ochild).getRole() == ArcRole.SELF_NODE)
	    		{
	    			continue;
	    		}
	    		boolean self = ochild == last; 
	    		if (!self)
	    		{	    		            
	    			String columnText = labelProvider.getText(ochild);
	    			if (pat.matcher(columnText).matches()) { //check label for match
	    				TreePath path = treePath.createChildPath(ochild);
	    				treeViewer.expandToLevel(path, 0);
	    				treeViewer.setSelection(new StructuredSelection(path), true);
	    				context.status = true;
	    				context.last = path;
	    				return; //found a hit, stop the search!
	    			}
	    		}
	    		//descend into arc
	    		Object[]subchildren = treeContentProvider.getChildren(ochild);
	   			searchChildren(subchildren,treeViewer,context,pat,treePath.createChildPath(ochild),level+1);
	   			if (context.status)
	   			{
	   				return;
	   			}
	    	}
	    	return;
    	}
    	    	
    	// Backward runs the forward pre-order in reverse: siblings after the hit's branch are
    	// skipped, and each subtree is searched before its row.
    	for (int i = children.length - 1; i >= 0; i--)
    	{
    		Object ochild = (children[i]);
    		if (lastIndex != -1 && i - lastIndex > 0)
    		{
    			continue;
    		}
    		if(((IArc)ochild).getRole() == ArcRole.SELF_NODE)
    		{
    			continue;
    		}
    		boolean self = ochild == last; 
    		// The previous hit is skipped with its subtree, which came after it going forward; its
    		// ancestors are still visited.
    		if (lastLevel && self)
    		{
    			continue;
    		}
    		//search the children before the arc itself
    		{    		
    			Object[]subchildren = treeContentProvider.getChildren(ochild);
    			searchChildren(subchildren,treeViewer,context,pat,treePath.createChildPath(ochild),level+1);
    			if (context.status)
	   			{
	   				return;
	   			}
    		}
    		//visit current node
    		{    		            
    			String columnText = labelProvider.getText(ochild);
    			if (pat.matcher(columnText).matches()) { //check label for match
    				TreePath path = treePath.createChildPath(ochild);
    				treeViewer.expandToLevel(path, 0);
    				treeViewer.setSelection(new StructuredSelection(path), true);
    				context.status = true;
    				context.last = path;
    				return; //found a hit, stop the search!
    			}
    		}
	   	}
    }
    
    /**
     * True when the path's last element already occurs earlier in it by identity, so arcs that
     * reach an ancestor do not loop forever.
     */
    private static boolean isInRec(TreePath treePath)
    {
    	//prevent recursive tree iteration
    	Object lastSegment = treePath.getLastSegment();
    	int segmentCount = treePath.getSegmentCount();
    	for (int i = 0; i < segmentCount - 1; i++)
    	{
    		Object segment = treePath.getSegment(i);
    		if (segment == lastSegment)
    		{
    			return true;
    		}
    		
    	}
    	return false;
    }
    
    /**
     * Identity search; -1 when last is null or absent.
     */
    private static int findIndex(Object[] children, Object last)
    {
    	int lastIndex = -1;
    	if (last != null)
        {
    		for (int i = 0; i < children.length; i++)
    		{
    			Object object = children[i];
    			if (object == last)
    			{
    				lastIndex = i;
    				return lastIndex;
    			}
    		}
    		return lastIndex;
        }
    	return lastIndex;
    }
}
