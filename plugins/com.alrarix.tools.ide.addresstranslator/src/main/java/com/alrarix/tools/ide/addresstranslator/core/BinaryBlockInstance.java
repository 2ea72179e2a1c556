package com.alrarix.tools.ide.addresstranslator.core;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IFile;

/**
 * A BinaryBlock that is associated with a file in the workspace.
 * 
 * Uniqueness is defined by hashcode/equals, which extend those of
 * BinaryBlock with the file and the relocation flag.
 * 
 *
 */
public class BinaryBlockInstance extends BinaryBlock
{
    final IFile fFile;
    final boolean fDoesRelocate;

    /**
     * Create a executable block of code from an existing block
     * 
     * @param file the associated file
     * @param doesRelocate flag that indicates if the loadAddress can be modified
     * @param reference the block whose address, size, name and lifetime are copied
     * 
     */
    public BinaryBlockInstance(IFile file, boolean doesRelocate, BinaryBlock reference) {
        // Only the identity fields of the reference are taken; its process, processId and elf
        // settings are not.
        super( reference );
        fFile = file;
        fDoesRelocate = doesRelocate;
    }

    /**
     * Create a executable block of code
     * 
     * @param file the associated file
     * @param doesRelocate flag that indicates if the loadAddress can be modified
     * @param loadAddress the address the code believes it was loaded at.  This can be modified if doesRelocate is true.
     * @param length the size of the loaded memory extent
     * @param name the executable's name.  
     * @param startTime the start lifetime time
     * @param endTime the end time
     * 
     */
    public BinaryBlockInstance(IFile file, boolean doesRelocate, IAddress loadAddress, long length, String name, long startTime, long endTime) {
        super( loadAddress, length, name, startTime, endTime );
        fFile = file;
        fDoesRelocate = doesRelocate;
    }

    
    /**
     * @return the assocated file, may be null.
     */
    public IFile getFile() {
        // Null when the block has no workspace file.
        return fFile;
    }

    /**
     * @return true if the load address of this block may be relocated
     */
    public boolean doesRelocate() {
        return fDoesRelocate;
    }


    /**
     * @return a hashcode.  This attempts to reflect the equals method
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (fDoesRelocate ? 1231 : 1237);
        result = prime * result + ((fFile == null) ? 0 : fFile.hashCode());
        return result;
    }

    /**
     * @param obj
     * @return true if the object in question matches this object like this
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals already rejects null and objects of a different class, so the cast below
        // cannot fail.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        final BinaryBlockInstance other = (BinaryBlockInstance) obj;
        // The file and the relocation flag also decide identity, so the same block loaded from
        // different files gives separate map keys and caches.
        if (fDoesRelocate != other.fDoesRelocate)
            return false;
        if (fFile == null) {
            if (other.fFile != null)
                return false;
        } else if (!fFile.equals(other.fFile))
            return false;
        return true;
    }

}
