package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.profiler2.core.db.BinaryObject;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.SourceFile;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.IPath;

/**
 * LocationResolver handles the process of resolving function locations from
 * addresses. Every profiler input source that operates on raw addresses needs
 * to turn these addresses into Locations that the rest of the profiler
 * understands. In some cases (gcc binaries) it is necessary to fix return
 * addresses (that point the instruction after the call site), this functionality
 * can be specified in constructor with <code>correctFrom</code> parameter. 
 */
public class LocationResolver {
    private IAddressResolver res;

    private ProfDb db;

    private boolean correctFrom = false;

    public LocationResolver(ProfDb db, IAddressResolver res, boolean cor) {
        this.res = res;
        this.db = db;
        correctFrom = cor;
    }

    public LocationResolver(ProfDb db) {
        this(db, null, false);
    }

    private Function createUnknown(Location loc) {
        Function function = new Function(loc.getAddrHex(), loc);        
        function = db.addOrGet(function);
        return function;
    }
    
    public Location getSymbolLocation(long fromAddr) {
        return getLocation(fromAddr, false, true);
    }

    public Location getReturnLocation(long fromAddr) {
        return getLocation(fromAddr, true, false);
    }
    
    public Location getSampleLocation(long fromAddr) {
        return getLocation(fromAddr, false, false);
    }

    /**
     * Method to translate raw addressed to Locations from the binaries loaded
     * in database. If the addresses are reported as return addresses and
     * property is set to correct the addresses set <code>returnAddress = true</code>.
     * 
     * @param fromAddr
     * @return
     */
    public Location getLocation(long fromAddr, 
                                boolean returnAddress,
                                boolean funcLoc) { 
        Function f = null;
        Location loc = null; 

        if (returnAddress && correctFrom)
            fromAddr -= 1;
        
        Long fa = new Long(fromAddr);
        // first check if the address is cached
        loc = db.getLocations().getLocation(fa);
        if (loc != null) return loc;
        
        ICodeSymbol symbol = findSymbol(fa);
        
        if (symbol == null) {
            // we have no info about the address location, set
            // binary name as unknown. Possible adjustment of 
            // return address and function cachehad been already
            // done earlier so no need to care about that. 
            
            loc = new Location(fa, null, -1, getBinary("unknown"));
            // the only thing we have to add is Function object 
            // to forcibly relate this "Location" with a "Function". 
            f = createUnknown(loc);
            loc.setFunction(f);
        } else { 
            f = feedSymbol(symbol);
            
            Location funcloc = f.getLocation();
            long dist = fromAddr - funcloc.getAddr();
            int line = symbol.getLineNumber(dist);
            
            loc = new Location(fa, funcloc.getSourceFile(), 
                               line,
                               getBinary(funcloc.getBinaryName()),
                               f);

            int lineDiff = line - f.getLocation().getLine();
            
            if (funcLoc && (lineDiff < 0 || lineDiff > 100)) {
                // If the function location is requested and the 
                // line in found function differs significantly when 
                // compared to the looked up addresses line, 
                // create a new forcibly relate 
                // function containing the distance from the symbol
                // cached in the profiler public database.
                // The new function can be later related to real
                // function location in db when offset->line mappings
                // are resolved.
                String name = f.getName() + "+0x" + 
                    Long.toHexString(dist);
                Function function = new Function(name, loc);
                function = db.addOrGet(function);
                loc.setFunction(function);
            }
        }
        loc = db.addOrGet(loc);
        
        return loc;
    }

    private BinaryObject getBinary(String binaryName) {
        return db.addOrGet(new BinaryObject(binaryName));
    }

    private ICodeSymbol findSymbol(Long laddr) {
        IAddress addr = new Addr32(laddr);
        return res.findSymbol(addr);
    }
    
    private ICodeSymbol findSymbol(long laddr) {
        IAddress addr = new Addr32(laddr);
        return res.findSymbol(addr);
    }

    /**
     * If not already done, add function to db 
     * @param symbol
     * @return
     */
    private Function feedSymbol(ICodeSymbol symbol) {
        Function func;
        IPath fn = symbol.getFilename();
        String fileName = (fn == null) ? "" : fn.toPortableString();
        SourceFile file = db.getSourceFiles().addOrGet(new SourceFile(fileName));
        // Offset sets function base address
        long base = symbol.getLoadAddress().getValue().longValue();
        int line = symbol.getStartLine();
        Location loc = new Location(new Long(base), file, line, getBinary(symbol.getBinaryName()));
        loc = db.addOrGet(loc);
        if (loc.getFunction() != null) {
            return loc.getFunction();
        } else {
            func = new Function(symbol.getName(), loc);
            func = db.addOrGet(func);
        }
        return func;
    }

    public final IAddressResolver getRes() {
        return res;
    }

    public final void setResolver(IAddressResolver res) {
        this.res = res;
    }

}
