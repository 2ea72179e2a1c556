package com.alrarix.tools.ide.addresstranslator.core;

import java.util.ArrayList;

import org.eclipse.cdt.utils.Addr32;

/**
 * Abstract definition of a program executed at a moment in time.
 * <p>
 * This class represents an abstract definition of a program executed at a moment in time. We define an ExecutionSignature as the sum
 * of the executable and the files used as shared objects for the program.
 * </p>
 */
public class ExecutionSignature
{
    /**
     * Default load address, used by the constructors that take no address.
     */
    public static int NTO_LOAD_ADDRESS = 0x08000000; 
    
    /** The executable name. */    
    private final BinaryBlock    fMainBinary;
    /** The collection of loaded libraries. */
    private final ArrayList<BinaryBlock> fSharedObjects = new ArrayList<BinaryBlock>();


    
    /** Creates a signature for an executable loaded at the default address.
     * 
     * @param exeName
     */
    public  ExecutionSignature(String exeName)
    {
        this(exeName, NTO_LOAD_ADDRESS);
    }
    
    public ExecutionSignature(String exeName, String process) {
        this(exeName, NTO_LOAD_ADDRESS, process);
    }

    public ExecutionSignature(String exeName, long address, String process) {
        this(exeName, address);
        // The process name is recorded only when it differs from the executable name.
        if (process != null && !process.equals(exeName)) {
            fMainBinary.setProcess(process);
        }    
    }
    
    public ExecutionSignature(String exeName, long address, int processId, boolean elf) {
        this(exeName, address);
        fMainBinary.setProcessId(processId);
        fMainBinary.setElf(elf);
    }

    public ExecutionSignature(String exeName, long address) {
        // The address is cut to 32 bits, e.g. 0x108000000 becomes 0x08000000. Size 0 marks it
        // unknown, so ExecutionInstance derives it from the ELF file.
        fMainBinary = new BinaryBlock(new Addr32(address & 0xFFFFFFFFL), 0, exeName, BinaryBlock.LIFETIME_INFINITE, BinaryBlock.LIFETIME_INFINITE);
    }

    /** Add a reference to a shared library using the name as the identifier in the signature.
     * 
     * @param libName
     */
    public void addLibrary(String libName)
    {
        // With no load address, ExecutionInstance skips this block if it is an ELF block.
        BinaryBlock bb = new BinaryBlock(null, 0, libName, BinaryBlock.LIFETIME_INFINITE, BinaryBlock.LIFETIME_INFINITE);
        fSharedObjects.add(bb);
    }

    /** Add a reference to a shared library using the name as the identifier in the signature.
     * 
     * @param libName
     * @param loadAddress
     */
    public void addLibrary(String libName, long loadAddress)
    {
        // Masked to 32 bits, as for the executable.
        BinaryBlock bb = new BinaryBlock(new Addr32(loadAddress & 0xFFFFFFFFL), 0, libName, BinaryBlock.LIFETIME_INFINITE, BinaryBlock.LIFETIME_INFINITE);
        fSharedObjects.add(bb);
    }

    public void addLibrary(BinaryBlock lm)
    {
        fSharedObjects.add(lm);
    }

    public void purgeLibrary(String libName) {
        // Walks backwards so that removing an entry does not shift the next unchecked one. Every
        // library with the given name is removed.
        for (int i = fSharedObjects.size() - 1; i >= 0; i--) {
            BinaryBlock map = fSharedObjects.get(i);
            if (map.getName().equals(libName)) {
                fSharedObjects.remove(i);
            }
        }
    }
    
    public void removeLibrary(BinaryBlock mapping)
    {
        // Removes only the first entry equal to the mapping.
        fSharedObjects.remove(mapping);
    }

    public BinaryBlock getExecutable()
    {
        return fMainBinary;
    }

    public BinaryBlock[] getLibraries()
    {
        return fSharedObjects.toArray(new BinaryBlock[fSharedObjects.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return getExecutable().toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fMainBinary == null) ? 0 : fMainBinary.hashCode());
        // The library list can change after construction, so this hash changes after addLibrary,
        // purgeLibrary or removeLibrary.
        result = prime * result + ((fSharedObjects == null) ? 0 : fSharedObjects.hashCode());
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
        ExecutionSignature other = (ExecutionSignature) obj;
        if (fMainBinary == null) {
            if (other.fMainBinary != null)
                return false;
        } else if (!fMainBinary.equals(other.fMainBinary))
            return false;
        if (fSharedObjects == null) {
            if (other.fSharedObjects != null)
                return false;
        } else if (!fSharedObjects.equals(other.fSharedObjects))
            return false;
        return true;
    }

}
