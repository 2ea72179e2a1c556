/*
 * Holds the outcome of resolving one address: the binary's file name, the target address, the
 * source path, the function name and the source line, all fixed at construction. The ICodeSymbol
 * methods just hand back these fields. equals and hashCode compare all five fields. compareTo
 * sorts by line in descending order, then by address, binary name, source path and function name,
 * and falls back to identity hash codes when those do not decide the order.
 */
package com.alrarix.tools.ide.addresstranslator.core;

import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;

/** Comparable IAddress object.
 * <p>
 * This class represents an evaluated IAddress. When an IAddress is resolved a TranslateAddress should be returned. 
 * </p>
 *
 */
public class TranslatedAddress extends PlatformObject implements ICodeSymbol, Comparable
{
    final IPath                 fSourceFileReference;
    final String                fFunctionReference;
    /**
     * A value of -1 means no line is known; isComplete and isEmpty test for exactly this value.
     */
    final int                   fSourceFileLine;
    final IAddress              fTargetAddress;
    /**
     * Only the last segment of the binary's path is kept here, or "" when no binary path was
     * given.
     */
    final String                fBinaryFile;
    
    /**
     * Leaves every reference null and the line at -1, so isEmpty returns true and isComplete
     * returns false.
     */
    public TranslatedAddress()
    {
        fSourceFileReference = null;
        fFunctionReference   = null;
        fSourceFileLine      = -1;
        fTargetAddress       = null;
        fBinaryFile          = null;
    }
    
    public TranslatedAddress(IPath binary, IAddress address, String sourceRef, String functionRef, int line)
    {
        // A null source string stays null instead of being wrapped in a Path, so isEmpty and
        // isComplete still see it as missing.
        this(binary, address, sourceRef == null ? null : new Path(sourceRef), functionRef, line);
    }
    
    public TranslatedAddress(IPath binary, IAddress address, IPath sourceRef, String functionRef, int line)
    {
        fSourceFileReference = sourceRef;
        fFunctionReference   = functionRef;
        fSourceFileLine      = line;
        fTargetAddress       = address;
        // Keeps only the file name of the binary and interns it. For example, "/proj/bin/app" is
        // stored as "app".
        fBinaryFile          = binary == null ? "" : binary.lastSegment().intern();
    }

    public TranslatedAddress(IFile file, IAddress address, String sourceRef, String functionRef, int line)
    {
        // The file must be non-null, because its location is read before delegating.
        this(file.getLocation(), address, sourceRef, functionRef, line);
    }

    @Override
    public boolean isComplete()
    {
        // All three source fields must be present. For example, a line of 42 with a null function
        // name makes the address neither complete nor empty.
        return (fSourceFileReference != null && fFunctionReference != null && fSourceFileLine != -1);
    }

    @Override
    public boolean isEmpty()
    {
        return (fSourceFileReference == null && fFunctionReference == null && fSourceFileLine == -1);
    }

    @Override
    public String getFilenameStr()
    {
        String fileName = null;
        
        if (fSourceFileReference != null)
        {
            // makeAbsolute gives the path a leading separator, so "src/main.c" is returned as
            // "/src/main.c" in portable form with forward slashes.
            IPath absPath = fSourceFileReference.makeAbsolute();
            if(absPath != null)
            {
                fileName = absPath.toPortableString();
            }
        }
        
        return fileName;
    }

    public int getSourceFileLine()
    {
        return fSourceFileLine;
    }
    
    public String getFunctionReference()
    {
        return fFunctionReference;
    }

    public IAddress getAddress()
    {
        return fTargetAddress;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj)
    {
        if (this == obj)
            return 0;
        else if (obj == null)
            return 1;
        else if (this.getClass() == obj.getClass())
        {
            // Make a type safe object
            TranslatedAddress other = (TranslatedAddress) obj;
            int               d = other.fSourceFileLine - fSourceFileLine;
            
            if (d != 0)
                return d;
            
            if ((d = compareIfNotNull(fTargetAddress,         other.fTargetAddress)) != 0)
                return d;
            
            if ((d = compareIfNotNull(fBinaryFile,            other.fBinaryFile)) != 0)
                return d;
            
            if ((d = compareIfNotNull(fSourceFileReference,   other.fSourceFileReference)) != 0)
                return d;
            
            if ((d = compareIfNotNull(fFunctionReference,     other.fFunctionReference)) != 0)
                return d;                            
        }
        
        // This is reached when the classes differ or when all five fields compare equal. Two
        // distinct objects therefore still get a nonzero result from their identity hash codes.
        return System.identityHashCode(this) - System.identityHashCode(obj);
    }
    
    /**
     * Orders null before any non-null value. It uses the natural ordering when the first value is
     * Comparable. Otherwise it returns 0 only for equal values and uses identity hash codes for
     * the rest.
     */
    private int compareIfNotNull(Object first, Object second)
    {
        if (first == null)
        {
            if (second == null)
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
        if (second == null)
        {
            return 1;
        }
        if (first instanceof Comparable)
        {
            return ((Comparable) first).compareTo(second);
        }
        if (first.equals(second))
        {
            return 0;
        }
        return System.identityHashCode(second) - System.identityHashCode(first);        
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds in the same five fields that equals compares, so equal instances produce equal
        // hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((fBinaryFile == null) ? 0 : fBinaryFile.hashCode());
        result = prime
                * result
                + ((fFunctionReference == null) ? 0 : fFunctionReference
                        .hashCode());
        result = prime * result + fSourceFileLine;
        result = prime
                * result
                + ((fSourceFileReference == null) ? 0 : fSourceFileReference
                        .hashCode());
        result = prime * result
                + ((fTargetAddress == null) ? 0 : fTargetAddress.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TranslatedAddress other = (TranslatedAddress) obj;
        if (fBinaryFile == null) {
            if (other.fBinaryFile != null)
                return false;
        } else if (!fBinaryFile.equals(other.fBinaryFile))
            return false;
        if (fFunctionReference == null) {
            if (other.fFunctionReference != null)
                return false;
        } else if (!fFunctionReference.equals(other.fFunctionReference))
            return false;
        if (fSourceFileLine != other.fSourceFileLine)
            return false;
        if (fSourceFileReference == null) {
            if (other.fSourceFileReference != null)
                return false;
        } else if (!fSourceFileReference.equals(other.fSourceFileReference))
            return false;
        if (fTargetAddress == null) {
            if (other.fTargetAddress != null)
                return false;
        } else if (!fTargetAddress.equals(other.fTargetAddress))
            return false;
        return true;
    }

    @Override
    public IPath getFilename() {
        return fSourceFileReference;
    }

    @Override
    public int getLineNumber(long address) {
        // The address argument is ignored, and the single stored line is returned for any address.
        return fSourceFileLine;
    }

    @Override
    public String getName() {
        return fFunctionReference;
    }

    @Override
    public int getStartLine() {
        return fSourceFileLine;
    }

    @Override
    public IAddress getLoadAddress() {
        // The translated address itself serves as the symbol's load address.
        return fTargetAddress;
    }

    @Override
    public long getSize() {
        // Returns -1 whatever the fields hold, because no size is stored.
        return -1L;
    }
    
    @Override
    public String getBinaryName() {
        return fBinaryFile;
    }
}
