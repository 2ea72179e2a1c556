/*
 * Collects what MudflapParser reports: parse errors go into a list and violations into a
 * MudflapModelRoot. When a resolver is set, each violation's backtrace frames get a source file
 * and line before the violation is stored. Resolution covers the violation's own backtrace and the
 * allocation and deallocation backtraces of its nearby objects. clear empties both collections,
 * which restart in the updator relies on to reuse one aggregator.
 */
package com.alrarix.tools.ide.mudflap.core.parser;

import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.ComponentAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapBacktraceFrame;
import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapAggregated;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapObject;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.core.model.MudflapModelRoot;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;

public class MudlfapAggregator implements IViolationHook {

	private ArrayList errors = new ArrayList();
	private MudflapModelRoot root;
	private IAddressResolver resolver;
	

	/**
	 * The root is created once here and only emptied by clear, never replaced.
	 */
	public MudlfapAggregator() {
		root = new MudflapModelRoot();
	}
	
	/**
	 * No resolver is set on this path, so backtrace frames stay unresolved in the printed output.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException {
		String file = args[0];
		MudlfapAggregator aggr = new MudlfapAggregator();
		MudflapParser.parseStream(aggr, new FileInputStream(file));
		aggr.print();
	}

	public void setResolver(IAddressResolver resolver) {
		this.resolver = resolver;
	}


	public void addParseError(ParseError error) {
		errors.add(error);
	}

	public void addViolation(IMudflapViolation violation) {
		if (resolver != null) {
			resolveAddress(violation);
		}
		root.addViolation(violation);
		
	}

	protected void resolveAddress(IMudflapViolation violation) {
		resolveAddress(violation.getBacktrace());
		IMudflapObject[] nearByObjects = violation.getNearByObjects();
		// Nearby objects are optional; with none, only the violation's own backtrace is resolved.
		if (nearByObjects == null) {
			return;
		}
		for (int i = 0; i < nearByObjects.length; i++) {
			IMudflapObject mudflapObject = nearByObjects[i];
			resolveAddress(mudflapObject.getAllocBacktrace());
			resolveAddress(mudflapObject.getDeallocBacktrace());
		}
	}

	protected void resolveAddress(IBacktrace backtrace) {
		if (backtrace == null) {
			return;
		}
		IBacktraceFrame[] frames = backtrace.getFrames();
		if (frames == null) {
			return;
		}
		for (int i=0; i < frames.length; i++) {
			IBacktraceFrame backtraceFrame = frames[i];
			// Frames with a zero load address, or with a source file already set, are left
			// unchanged.
			if (backtraceFrame.getLoadAddress()==0) continue;
			if (backtraceFrame.getSourceFile() != null) continue;
			
			// The resolver must be a ComponentAddressResolver whose provider is a BinaryLoader;
			// any other type fails these casts.
			ComponentAddressResolver res = (ComponentAddressResolver)resolver;
			long laddr = backtraceFrame.getLoadAddress();
			IAddress addr = new Addr32(laddr);
			
			// The third argument is the symbol's start address: a frame at 0x1040 with symbol
			// offset 0x40 passes 0x1000.
			if (res.getComponent(addr) == null && backtraceFrame.getBinary() != null) {
				try {	// load the binary containing the frame so its symbols can be found
					((BinaryLoader)(Object)res.getProvider()).loadLibrary(backtraceFrame.getBinary(), backtraceFrame.getSymbol(), backtraceFrame.getLoadAddress()-backtraceFrame.getSymbolOffset());
				} catch (IOException e) {
					// A failed load is only printed; the symbol lookup below is still attempted.
					e.printStackTrace();
				}
			}
			ICodeSymbol sym = resolver.findSymbol(addr);
			if (sym != null) {
				MudflapBacktraceFrame mframe = (MudflapBacktraceFrame) backtraceFrame;
				mframe.setSourceFile(sym.getFilename().toString());
				// The line is looked up by offset within the symbol: a frame at 0x2010 in a symbol
				// loaded at 0x2000 gives offset 0x10.
				long offset = laddr - sym.getLoadAddress().getValue().longValue();
				mframe.setSourceLine(sym.getLineNumber(offset)); 
			}
		}
	}

	/**
	 * Returns the list itself, so callers see errors added later.
	 */
	public Collection getParseErrors() {
		return errors;
	}



	public MudflapModelRoot getRoot() {
		return root;
	}

	public Collection getViolations() {
		return root.getViolations();
	}

	/**
	 * Each element of the model's violations is expected to be an IMudflapAggregated, printed with
	 * its count.
	 */
	public void print() {
		for (Iterator iter = getViolations().iterator(); iter.hasNext();) {
			IMudflapAggregated ag = (IMudflapAggregated) iter.next();
			System.out.println(ag.getViolation()+" / "+ag.getCount());
		}
	}

	public void clear() {
		errors.clear();
		root.clear();
	}
	
}
