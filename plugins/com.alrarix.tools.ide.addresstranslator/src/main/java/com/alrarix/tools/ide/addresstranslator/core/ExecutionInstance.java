package com.alrarix.tools.ide.addresstranslator.core;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IFile;

/** Represents a valid instance of an ExecutionSignature.
 * <p>
 * This class represents an execution of a program at a given point in time/memory space. You construct an instance
 * of an ExecutionInstance with an ExecutionSignature (which abstractly describes an application), and an
 * IExecutionSignatureResolver (which can resolve static paths to files).
 * </p>
 *
 */
public class ExecutionInstance
{
    /** Signature used to create this instance. */
    private final ExecutionSignature fSignature;
    /** Method to resolve paths to files. */
    private final IExecutionSignatureResolver fResolver;
    /** Results of resolving and analyzing signature. */
    private final ArrayList<BinaryBlock> fBinaryBlocks;

    /** Causal parameters for an execution.
     * <p>
     * This construct uses an execution signature and a resolver to construct a set of mappings from the location of
     * memory objects in the machine to a given file.
     * </p>
     * @param signature Signature describing the executable file and the shared objects loaded into the program.
     * @param resolver Method for resolving paths to actual files.
     */
    public ExecutionInstance(ExecutionSignature signature, IExecutionSignatureResolver resolver)
    {
        // All three fields must be set before transformSignature runs, because it reads the
        // signature and resolver and fills fBinaryBlocks. An override of transformSignature runs
        // before any subclass fields are initialised.
        fSignature = signature;
        fBinaryBlocks = new ArrayList<BinaryBlock>();
        fResolver = resolver;
        // Blocks are built once, here. Libraries added to or removed from the signature later are
        // not reflected in fBinaryBlocks.
        transformSignature();
    }

    /** Attempt the translation of a signature into a memory map.
     * <p>
     * In this function we perform the following actions:
     * <ul>
     * <li>iterate all of the mappings in the signature</li>
     * <li>resolve the pathnames to files using the IExecutionSignatureResolver</li>
     * <li>process the ELF file if necessary to extract relative sizes and/or addresses</li>
     * <li>assign metatdata to the block (name, life times).</li>
     * </ul>
     * @see IExecutionSignatureResolver
     */
    protected void transformSignature()
    {
        // The executable goes first, so when it resolves it comes before every library in
        // fBinaryBlocks.
        List<BinaryBlock> mappingList = Lists.newArrayList();

        // Add the executable to the overall list of mappings
        mappingList.add(fSignature.getExecutable());
        
        // Add the shared objects to the list of mappings
        mappingList.addAll(Arrays.asList(fSignature.getLibraries()));
        
        // Iterate over every mapping in the signature
        for (BinaryBlock mapping : mappingList)
        {
            // Null entries can arrive through addLibrary(BinaryBlock). The executable is never
            // null for signatures built by the ExecutionSignature constructors.
            if(mapping == null) {
                continue;
            }
            
            // Resolve the name of the mapping to an actual file
            IFile file = fResolver.resolveNameToFile(mapping.getName());

            // If we found a file and the file is accessible
            if (file != null && file.isAccessible())
            {
                // If the mapping represents an ELF file
                if (mapping.isElf())
                {
                    // Attempt to extract the sum all of the sizes of the file
                    long length = mapping.getLoadSize();
                    // A load size of 0 means the size is unknown. It is then taken from the file's
                    // executable LOAD segments, and stays 0 if the file cannot be parsed.
                    if (length == 0)
                    {
                        length = getElfFileCodeSize(file);
                    }
                    // Determine if the ELF file is relocatable
                    boolean relocate = isELFRelocatable(file);
                    
                    // ELF blocks without a load address are dropped, such as libraries added by
                    // name only. Non-ELF blocks below are kept even without one.
                    if(mapping.getLoadAddress() != null) {
                        // Construct the mapping instance
                        BinaryBlockInstance bbInstance = new BinaryBlockInstance(file, relocate, mapping.getLoadAddress(), length, 
                                mapping.getName(), mapping.getStartTime(), mapping.getEndTime());
                        
                        // Add to the full list of binary blocks
                        fBinaryBlocks.add(bbInstance);                    
                    }
                }
                else
                {
                    // Non-ELF blocks are given an unbounded size
                    BinaryBlockInstance bbInstance = new BinaryBlockInstance(file, false, mapping.getLoadAddress(), Long.MAX_VALUE, 
                            mapping.getName(), mapping.getStartTime(), mapping.getEndTime());
                    
                    // Add to the full list of binary blocks
                    fBinaryBlocks.add(bbInstance);                        
                }                           
            }
        }
    }

    /**
     * Finds the resolved block for the executable by name and returns the first match. Returns
     * null if the executable has no name, or was unresolved, inaccessible or dropped.
     */
    public BinaryBlockInstance getExecutableInstance()
    {
        BinaryBlock exeBlock            = fSignature.getExecutable();
        String      name                = (exeBlock != null) ? exeBlock.getName() : null;;
        
        
        if (name != null)
        {
            for (int i = 0; i < fBinaryBlocks.size(); ++i)
            {
                // The cast holds because transformSignature only ever adds BinaryBlockInstance
                // objects.
                BinaryBlockInstance bbi = (BinaryBlockInstance) fBinaryBlocks.get(i);
    
                if (bbi.getName().equals(name))
                    return bbi;
            }
        }

        return null;
    }
    
    public BinaryBlockInstance[] getAllBinaryBlocks()
    {
        // The typed array is a copy, so callers cannot change the block list through it.
        return fBinaryBlocks.toArray(new BinaryBlockInstance[fBinaryBlocks.size()]);
    }

    /** Return an array of the binary blocks containing an address.
     * <p>
     * Queries all BinaryBlockInstances that may contain the given address. A BinaryBlockInstance is excluded if it
     * is not loaded at the given time, unless the time is BinaryBlock.LIFETIME_INFINITE.
     * </p>
     * @param address
     * @param time
     * @return An array of BinaryBlockInstances that may contain an address.
     */
    public BinaryBlockInstance[] getMatchingBlocks(IAddress address, long time)
    {
        ArrayList<BinaryBlockInstance> matchingBlocks = new ArrayList<BinaryBlockInstance>(1);

        for (int i = 0; i < fBinaryBlocks.size(); ++i)
        {
            BinaryBlockInstance bbi = (BinaryBlockInstance) fBinaryBlocks.get(i);

            if (bbi.contains(address))
            {
                // LIFETIME_INFINITE skips the lifetime check, so a containing block matches at any
                // time.
                if (time == BinaryBlock.LIFETIME_INFINITE || bbi.isLoaded(time))
                {
                    matchingBlocks.add(bbi);
                }
            }
        }

        return matchingBlocks.toArray(new BinaryBlockInstance[matchingBlocks.size()]);
    }

    public ExecutionSignature getExecutionSignature()
    {
        return fSignature;
    }
    
    /** Retrieve the sum of all of the executable LOAD segments.
     * <p>
     * <b>TODO</b>: Remove this from QNX specific reliance and instead use section headers.
     * </p>
     * @param file
     */
    protected long getElfFileCodeSize(IFile file)
    {
        long size = 0;
        Elf elf = null;
        
        try {
            // Any failure here is caught and yields a size of 0, including a file with no local
            // location.
            elf = new org.eclipse.cdt.utils.elf.Elf(file.getLocation().toOSString());
            org.eclipse.cdt.utils.elf.Elf.PHdr[] phdrs = elf.getPHdrs();
            for(int i=0;i<phdrs.length;i++)
            {
                if (phdrs[i].p_type == org.eclipse.cdt.utils.elf.Elf.PHdr.PT_LOAD)
                {
                    // Only loadable segments with the execute flag are counted, so data segments
                    // add nothing.
                    if ((phdrs[i].p_flags & org.eclipse.cdt.utils.elf.Elf.PHdr.PF_X) == org.eclipse.cdt.utils.elf.Elf.PHdr.PF_X)
                    {
                        // + binds tighter than &, so this is p_memsz rounded up to a
                        // multiple of p_align. For example, memsz 0x1234 with align 0x1000 adds
                        // 0x2000.
                        size += phdrs[i].p_memsz+phdrs[i].p_align-1 & ~(phdrs[i].p_align-1);
                    }
                }
            }
        } catch (Exception e) {
            size = 0;
        } finally {
            try {
                if(elf != null) {
                    // The parser is disposed on every path. Errors from dispose are ignored so
                    // they cannot replace the result.
                    elf.dispose();
                }
            } catch(Exception e) {
                
            } 
        }
        return size;
        
    }
    
    protected boolean isELFRelocatable(IFile file)
    {
        boolean isRelocatable = false;
        Elf elf = null;
        try {
            elf = new Elf(file.getLocation().toOSString());
            Elf.ELFhdr hdr = elf.getELFhdr();
            // Object files and shared objects count as relocatable. ET_EXEC files and files that
            // fail to parse do not.
            if(hdr.e_type == Elf.ELFhdr.ET_REL || hdr.e_type == Elf.ELFhdr.ET_DYN) {
                isRelocatable = true;
            }
        } catch (Exception e) {
            isRelocatable = false;
        } finally {
            try {
                if(elf != null) {
                    elf.dispose();
                }
            } catch(Exception e) {
                
            } 
        }
        return isRelocatable;
    }
    
    /** Inferface to resolve an ExecutionSignature path to a file.
     * <p>
     * You implement this method to enable the conversion of path names to actual files when creating an
     * ExecutionSignature. We use this information to navigate a programs signature into a memory map.
     * </p>
     * @see ExecutionInstance
     * @see ExecutionSignature
     */
    public interface IExecutionSignatureResolver
    {
        /** Resolve a String to an IFile.
         * 
         * @param name String identifying an object.
         * @return IFile corresponding to a string.
         */
        IFile        resolveNameToFile(String name);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The signature's library list can change after construction, and this hash changes with
        // it.
        result = prime * result + ((fBinaryBlocks == null) ? 0 : fBinaryBlocks.hashCode());
        result = prime * result + ((fSignature == null) ? 0 : fSignature.hashCode());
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
        ExecutionInstance other = (ExecutionInstance) obj;
        if (fBinaryBlocks == null) {
            if (other.fBinaryBlocks != null)
                return false;
        } else if (!fBinaryBlocks.equals(other.fBinaryBlocks))
            return false;
        if (fSignature == null) {
            if (other.fSignature != null)
                return false;
        } else if (!fSignature.equals(other.fSignature))
            return false;
        return true;
    }        
}
