package com.alrarix.tools.ide.utils.elf;

import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.utils.elf.Elf;

/**
 * Provides utility methods to extract information from ELF binary files, requires Eclipse CDT.
 */
public class QDEElfUtils {
	
	public static final int EF_ARM_ABIMASK = 0xFF000000;
	public static final int EF_ARM_VERSION_5 = 0x05000000;
	
	/**
	 * Returns the flags from the ELF header of the binary.
	 * 
	 * @param file The executable to query.
	 * @return A long containing the flags field from the ELF header.
	 * @throws IOException When the file cannot be read.
	 */
    public static long getFlags(IBinaryFile file) throws IOException {
        // A null file gives 0, the same as a header with no flag bits set, so callers cannot tell
        // the two cases apart.
        if (file == null)
            return 0;
        // The cast throws ClassCastException for any file that is not an IBinaryObject. A null
        // adapter is passed on, and the overload below turns it into 0.
        IBinaryObject obj = (IBinaryObject) file;
        Elf elfFile = obj.getAdapter(Elf.class);
        return getFlags(elfFile);
    }
    
    /**
     * Returns the flags from the ELF header of a parsed Elf object.
     * 
     * @param e The ELF to query.
     * @return A long containing the flags field from the ELF header.
     * @throws IOException When the file cannot be read.
     */
	public static long getFlags(Elf e) throws IOException {
		if (e == null)
			return 0;
		return e.getELFhdr().e_flags;
	}
	
	/**
	 * Returns the ARM ABI version.
	 * 
	 * @param file The binary file to query.
	 * @return The 8 most significant bits of the ELF flags containing the ABI version, as an unsigned.
	 * @throws IOException When the file cannot be read.
	 */
	public static long getArmABIVersion(IBinaryFile file) throws IOException {
		long flags = getFlags(file);
		return getArmABIVersion(flags);
	}
	
	/**
	 * Returns the ARM ABI version.
	 * @param flags The flags word of the ELF header.
	 * @return The 8 most significant bits of the input, as an unsigned.
	 */
	public static long getArmABIVersion(long flags) {
		// The result is not shifted down, so compare it with EF_ARM_VERSION_5 rather than with 5.
		// For example, 0x05000402 gives 0x05000000. The int mask sign-extends when widened to
		// long, so any bits above 31 would be kept too.
		return flags & EF_ARM_ABIMASK;
	}
	
	/**
	 * Returns the tool architecture name extracted from a binary.
	 * 
	 * @param file The binary file to query.
	 * @return A String containing the architecture name, or <code>null</code> if the
	 *         binary is not an object, shared library or executable.
	 */
	public static String getToolArchName(IBinaryFile file) {
		// Unlike getFlags, this needs a non-null file.
		int type = file.getType();
		if (type!= IBinaryFile.OBJECT && type!=IBinaryFile.SHARED && type!=IBinaryFile.EXECUTABLE) {
			return null;
		} else {
			IBinaryObject obj = (IBinaryObject) file;
			String arch = obj.getCPU();
			if (arch.equalsIgnoreCase("arm")) {
				long armABIVer = 0;
				// If the header cannot be read the version stays 0, and the plain CPU name is
				// returned rather than failing.
				try {
					armABIVer = getArmABIVersion(file);
				} catch (IOException ioe) {
				}
				// Only ABI version 5 adds the suffix, and the CPU string keeps its case: "arm"
				// becomes "armv7".
				if (armABIVer == EF_ARM_VERSION_5) {
					arch = arch + "v7";
				}
			}
			return arch;
		}
	}
}
