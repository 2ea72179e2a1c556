/*
 * Supplies the tree behind the mudflap violations view. inputChanged builds a model from a URL
 * input by parsing the stream through an aggregator, or takes a ready model root. getElements and
 * getChildren then walk that root down through violations, their backtraces, nearby objects and
 * duplicates, and hasChildren reuses getChildren. When the hide flag is set, leading libmudflap
 * frames are trimmed from each backtrace.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapAggregated;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapObject;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.core.model.MudflapModelRoot;
import com.alrarix.tools.ide.mudflap.core.parser.MudflapParser;
import com.alrarix.tools.ide.mudflap.core.parser.MudlfapAggregator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class MudflapViolationContentProvider implements IStructuredContentProvider, 
   ITreeContentProvider {
   
	private final MudflapViolationsView mudflapViolationsView;
	/**
	 * Off by default; changing it does not refresh the viewer.
	 */
	private boolean hideMudflapBackrtace = false;
	
	MudflapViolationContentProvider(MudflapViolationsView mudflapViolationsView) {
		this.mudflapViolationsView = mudflapViolationsView;
	}
	
	/**
	 * Set by inputChanged and cleared by dispose; getChildren compares parents against it by
	 * identity.
	 */
	private MudflapModelRoot invisibleRoot;

   public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	   // An input that is neither a URL nor a model root, null included, leaves the previous root
	   // in place.
	   if (newInput instanceof URL) {
			// The root is taken before parsing, so after an IOException it still holds whatever
			// was aggregated before the failure.
			MudlfapAggregator aggr = new MudlfapAggregator();
			invisibleRoot = aggr.getRoot();
	      URL resourceURL = (URL) newInput;
	      try {
	    	  InputStream st = resourceURL.openStream();
	    	  try {
	    		  MudflapParser.parseStream(aggr, st);
	    	  } finally {
	    		  st.close();
	    	  }
	      } catch (IOException e) {
		         e.printStackTrace();
	      }
	   } else if (newInput instanceof MudflapModelRoot) {
		   invisibleRoot = (MudflapModelRoot) newInput;
	   }
   }

   public void dispose() {
	   invisibleRoot = null;
   }

   public Object[] getElements(Object parent) {
      // With a URL input the elements are the root's violations, or none if no root exists. Any
      // other input is expanded itself, which for a model root hits the identity case in
      // getChildren.
      if (parent instanceof URL) {
    	  if (invisibleRoot != null)
    		  return getChildren(invisibleRoot);
    	  return new Object[0];
      }
      return getChildren(parent);
   }

   public Object getParent(Object child) {
      return null;
   }

   public Object[] getChildren(Object parent) {
	   if (parent == invisibleRoot) {
		   return invisibleRoot.getViolations().toArray();
	   }
	   if (parent instanceof IMudflapViolation) {
		   IMudflapViolation viol = (IMudflapViolation)parent;
		   IMudflapObject[] nearByObjects = viol.getNearByObjects();
		   if (nearByObjects == null)
			   nearByObjects = new IMudflapObject[0];
		   Object[] sim;
		   if (parent instanceof IMudflapAggregated) {
			   IMudflapAggregated aggr = (IMudflapAggregated)parent;
			   sim = aggr.getDuplicates();
		   } else {
			   sim = new Object[0];
		   }
		   // children: backtrace, nearby objects, then the duplicates as one node
		   int simLen = sim.length > 0 ? 1 : 0;
		   // Example: two nearby objects and three duplicates give 1 + 2 + 1 = 4 children: the
		   // backtrace, both objects, then the duplicates array in the last slot. When that array
		   // is an IMudflapViolation[], the branch below lists its entries.
		   Object[] res = new Object[1 + nearByObjects.length + simLen];
		   res[0] = viol.getBacktrace();
		   System.arraycopy(nearByObjects, 0, res, 1, nearByObjects.length);
		   if (simLen > 0) {
			   res[res.length - 1] = sim;
		   }
		   return res;
	   } else if (parent instanceof IMudflapViolation[]) {
		   return (IMudflapViolation[])parent;
	   } else if (parent instanceof IBacktrace) {
		   IBacktrace back = (IBacktrace)parent;
		   if (back.getFrames() == null)
			   return new Object[0];
		   return hideLibMudflapFrames(back.getFrames());
	   } else if (parent instanceof IMudflapObject[]) {
		   return (IMudflapObject[])parent;
	   } else if (parent instanceof IMudflapObject) {
		   IMudflapObject obj = (IMudflapObject)parent;
		   IBacktrace alloc = obj.getAllocBacktrace();
		   IBacktrace dealloc = obj.getDeallocBacktrace();
		   // A dealloc backtrace with no alloc backtrace falls through and gives no children.
		   if ((alloc != null) && (dealloc != null))
			   return new Object[] {alloc, dealloc};
		   if ((alloc != null) && (dealloc == null))
			   return new Object[] {alloc};
	   }
	   	   
	   return new Object[0];
   }

	private Object[] hideLibMudflapFrames(IBacktraceFrame[] frames) {
		if (!hideMudflapBackrtace)
			return frames;
		// k becomes the index of the first frame whose binary is unknown or does not contain
		// libmudflap. If every frame is a libmudflap frame, k stays 0 and all frames are returned.
		int k = 0;
		for (int i = 0; i<frames.length; i++) {
			IBacktraceFrame backtraceFrame = frames[i];
			if ((backtraceFrame.getBinary() == null) || (backtraceFrame.getBinary().indexOf("libmudflap") < 0)) { //$NON-NLS-1$
				k = i;
				break;
			}
		}
		if ((k - 1) >= frames.length)
			return frames;
		Object[] res = new Object[frames.length-k];
		System.arraycopy(frames, k, res, 0, frames.length - k);
		return res;
	}

   public boolean hasChildren(Object parent) {
	   if (parent == invisibleRoot) {
		   if (invisibleRoot.getViolations().size() > 0)
			   return true;
		   else
			   return false;
	   }
	   // Any other parent is answered by building its full child array, so this call costs as much
	   // as getChildren.
	   if (getChildren(parent).length > 0)
		   return true;
	   return false;
   }

public MudflapViolationsView getMudflapViolationsView() {
	return mudflapViolationsView;
}

public boolean isHideMudflapBackrtace() {
	return hideMudflapBackrtace;
}

public void setHideMudflapBackrtace(boolean hideMudflapBackrtace) {
	this.hideMudflapBackrtace = hideMudflapBackrtace;
}
}
