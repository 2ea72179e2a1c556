/*
 * Stores per-resource address-translation settings as three string persistent properties under one
 * qualifier, and parses them back. The enabled flag falls back to the plugin preference
 * "translationEnabled". Lookup folders are stored as workspace paths joined by ";". Signatures are
 * stored as ";"-separated entries, each holding its serialized blocks joined by "/" with the
 * executable first. Every property read and write swallows exceptions, so a failed read looks like
 * an absent value and a failed write is lost without notice. Helpers also match trace processes to
 * signatures by the last segment of their names.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.SPAddressTranslatorPlugin;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

public class AddressTranslationUtil {

	/**
	 * Separates folder paths and whole signatures; MAP_ENTRY_SEP separates blocks within one
	 * signature. A stored path or serialized block must not contain either character, or the
	 * tokenizers will split it.
	 */
	static final String BIN_PATH_SEP = ";";
	static final String MAP_ENTRY_SEP = "/";

	static final String QUALIFIER = "com.alrarix.tools.ide.SP.addressxlator"; //$NON-NLS-1$
	static final QualifiedName LOOKUP_DIRS = new QualifiedName(QUALIFIER, "binaryLocations"); //$NON-NLS-1$
	static final QualifiedName LOOKUP_ENABLED = new QualifiedName(QUALIFIER, "xlationEnabled"); //$NON-NLS-1$
	static final QualifiedName BIN_ADDRS = new QualifiedName(QUALIFIER, "binaryMaps"); //$NON-NLS-1$

	public AddressTranslationUtil() {
		super();
	}

	/**
	 * A null resource, or a property that is missing or cannot be read, gives the workspace-wide
	 * preference value.
	 */
	public static boolean getAddressTranslationEnabled(IResource resourceOrNull) {
		if (resourceOrNull == null)
			return SPAddressTranslatorPlugin.getDefault().getPreferenceStore().getBoolean("translationEnabled"); //$NON-NLS-1$

		String result = null;
		try {result = resourceOrNull.getPersistentProperty(LOOKUP_ENABLED);} catch (Exception e){}
		if (result == null)
			return SPAddressTranslatorPlugin.getDefault().getPreferenceStore().getBoolean("translationEnabled"); //$NON-NLS-1$

		// new Boolean(String) yields true only for "true", ignoring case; any other text reads as
		// false.
		return new Boolean(result).booleanValue();
	}

	public static void setAddressTranslationEnabled(IResource resource, boolean enabled) {
		Boolean value = new Boolean(enabled);
		try {resource.setPersistentProperty(LOOKUP_ENABLED, value.toString());} catch (Exception e){}
	}

	public static IContainer[] getBinaryContainerLocations(IResource resourceOrNull) {
		String dirString = null;
		// With a null resource the call throws, the catch swallows it, and the method returns an
		// empty array.
		try {dirString = resourceOrNull.getPersistentProperty(LOOKUP_DIRS);} catch (Exception e){}
		if (dirString == null)
			return new IContainer[0];

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		ArrayList dirs = new ArrayList();
		StringTokenizer tok = new StringTokenizer(dirString, BIN_PATH_SEP);
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken();
			// findMember returns null for paths no longer in the workspace. Those paths and any
			// non-container resources are dropped, so the result can be shorter than the stored
			// list.
			IResource res = root.findMember(new Path(s));
			if (res != null && res instanceof IContainer)
				dirs.add(res);
		}

		return (IContainer[])dirs.toArray(new IContainer[dirs.size()]);
	}

	public static void storeBinaryContainerLocations(IResource resource, IContainer[] containers) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < containers.length; ++i) {
			if (i != 0)
				buf.append(BIN_PATH_SEP);

			// For example, folders /p/a and /p/b are stored as "/p/a;/p/b", written with the
			// platform's separator by toOSString.
			buf.append(containers[i].getFullPath().toOSString());
		}

		try {resource.setPersistentProperty(LOOKUP_DIRS, buf.toString());} catch (Exception e){}
	}

	public static ExecutionSignature[] getExecutionSignatures(IResource resourceOrNull) {
		// signatures are separated by BIN_PATH_SEP, the blocks of one signature by MAP_ENTRY_SEP

		String result = null;
		// A null resource or a missing property gives an empty array.
		try {result = resourceOrNull.getPersistentProperty(BIN_ADDRS);} catch (Exception e){}
		if (result == null)
			return new ExecutionSignature[0];

		ArrayList execs = new ArrayList();
		StringTokenizer tok = new StringTokenizer(result, BIN_PATH_SEP);
		while (tok.hasMoreTokens()) {
			String sig = tok.nextToken();
			ExecutionSignature addr = getUnserializedExecutionSignature(sig);
			// An entry in which no block inflates gives null and is left out.
			if (addr != null)
				execs.add(addr);
		}

		return (ExecutionSignature[])execs.toArray(new ExecutionSignature[execs.size()]);
	}

	public static void storeExecutionSignatures(IResource resource, ExecutionSignature[] addresses) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < addresses.length; ++i) {
			if (i != 0)
				buf.append(BIN_PATH_SEP);
			// Libraries are always included so that a store followed by a read keeps them.
			buf.append(getSerializedExecutionSignature(addresses[i], true));
		}

		try {resource.setPersistentProperty(BIN_ADDRS, buf.toString());} catch (Exception e){}
	}

	/**
	 * Executable block first, then each library after a "/". For example, an executable E with
	 * libraries L1 and L2 gives "E/L1/L2"; with includeLibraries false it gives just "E".
	 */
	public static String getSerializedExecutionSignature(ExecutionSignature addr, boolean includeLibraries) {
		StringBuffer buf = new StringBuffer();
		buf.append(addr.getExecutable().serialize());

		if (includeLibraries) {
			BinaryBlock[] libs = addr.getLibraries();
			for (int i = 0; i < libs.length; ++i) {
				buf.append(MAP_ENTRY_SEP);
				buf.append(libs[i].serialize());
			}
		}

		return buf.toString();
	}

	public static ExecutionSignature getUnserializedExecutionSignature(String string) {
		ExecutionSignature addr = null;
		StringTokenizer tok = new StringTokenizer(string, MAP_ENTRY_SEP);
		while (tok.hasMoreTokens()) {
			String addrstr = tok.nextToken();
			BinaryBlock block = BinaryBlock.inflate(addrstr);
			// A block that does not inflate is skipped. The first block that does inflate becomes
			// the executable, so if the executable's block cannot be read, the first library takes
			// its place.
			if (block == null)
				continue;

			if (addr == null)
				addr = new ExecutionSignature(block.getName(), block.getProcess());
			else
				addr.addLibrary(block);
		}

		// Null when the string has no blocks or none of them inflate.
		return addr;
	}

	/**
	 * Fills the block from the settings stored on the resource (null gives the defaults).
	 */
	public static void initializeAddressTranslationBlockFromResource(AddressTranslationBlock block, IResource resourceOrNull) {
		// Follows the same steps as the property page's initializeContents; empty stored lists
		// leave the block's defaults untouched.
		block.setAddressTranslationEnabled(getAddressTranslationEnabled(resourceOrNull));
		IContainer[] containers = getBinaryContainerLocations(resourceOrNull);
		if (containers != null && containers.length > 0)
			block.setBinaryLookupLocations(Arrays.asList(containers));
		ExecutionSignature[] executionSignatures = getExecutionSignatures(resourceOrNull);
		if (executionSignatures != null && executionSignatures.length > 0)
			block.getBinaryLoadMapping().setExecutionSignatures(executionSignatures);
	}

	/**
	 * Stores the block's settings on the resource.
	 */
	public static void persistAddressTranslationBlockContentsToResource(AddressTranslationBlock block, IResource resource) {
		setAddressTranslationEnabled(resource, block.isAddressTranslationEnabled());
		// Folders are written in the block's list order, which is also the order the property page
		// compares against.
		storeBinaryContainerLocations(resource, (IContainer[])block.getBinaryLookupLocations().toArray(new IContainer[block.getBinaryLookupLocations().size()]));
		storeExecutionSignatures(resource, block.getBinaryLoadMapping().getExecutionSignatures());
	}

	/**
	 * The first process of the trace whose program has the binary's file name, or null.
	 */
	public static ITraceElement getProcessFromTranslationFile(ITraceEventProvider provider, IPath binary) {
		for (ITraceElement element : provider.getTraceElementManager().getAllElements()) {
			// Only the last path segment is compared, so /bin/foo and /usr/foo both match a binary
			// named foo. The first match in the element manager's order is returned.
			if (element instanceof TraceProcessElement && binary.lastSegment().equals(new Path(((TraceProcessElement) element).getName()).lastSegment()))
				return element;
		}
		return null;
	}

	/**
	 * The first signature whose executable has the process's program name, or null.
	 */
	public static ExecutionSignature getMatchingExecutionSignature(TraceProcessElement process, ExecutionSignature[] signatures) {
		String name = new Path(process.getName()).lastSegment();
		for (ExecutionSignature signature : signatures) {
			// Signatures with no executable are skipped; like the process lookup, the match uses
			// the last path segment only.
			if (signature.getExecutable() != null && new Path(signature.getExecutable().getName()).lastSegment().equals(name))
				return signature;
		}
		return null;
	}
}
