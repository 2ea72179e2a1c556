/*
 * Image subtype holding image and RAM address spaces, a CPU variant, a boot file name, filter
 * arguments and a bootstrap File. Most attributes are unsettable; bootstrap has only get and set,
 * and filterArg is a list with unset and isSet but no setter.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.AddressSpaceSpec;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.Collections;
import java.util.Set;

import org.eclipse.emf.common.util.EList;

public interface IFSImage extends Image {
	public static final String	BOOT_SREC		= "srec";
	public static final String	BOOT_ELF		= "elf";
	public static final String	BOOT_OPENBIOS	= "openbios";
	/**
	 * Unmodifiable view over a Guava HashSet of the three boot kinds, so add or remove throws
	 * UnsupportedOperationException and iteration order is not defined; contains("elf") returns
	 * true.
	 */
	public static final Set<String>	BOOT_FILE_KINDS	= Collections.unmodifiableSet(Sets.newHashSet(BOOT_ELF, BOOT_SREC, BOOT_OPENBIOS));

	AddressSpaceSpec getImage();

	void setImage(AddressSpaceSpec value);

	void unsetImage();

	boolean isSetImage();

	AddressSpaceSpec getRam();

	void setRam(AddressSpaceSpec value);

	void unsetRam();

	boolean isSetRam();

	/**
	 * The CPU is stored as the nested TargetCPU.Variant type rather than the TargetCPU that
	 * Objcopy stores.
	 */
	TargetCPU.Variant getCpu();

	void setCpu(TargetCPU.Variant value);

	void unsetCpu();

	boolean isSetCpu();

	String getBootFileName();

	void setBootFileName(String value);

	void unsetBootFileName();

	boolean isSetBootFileName();

	EList<String> getFilterArg();

	void unsetFilterArg();

	boolean isSetFilterArg();

	File getBootstrap();

	void setBootstrap(File value);
}
