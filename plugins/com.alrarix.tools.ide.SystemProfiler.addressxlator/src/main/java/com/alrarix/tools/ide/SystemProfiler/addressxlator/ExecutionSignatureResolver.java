package com.alrarix.tools.ide.SystemProfiler.addressxlator;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Convenience class to resolve an execution signature
 */
public class ExecutionSignatureResolver {

	ExecutionSignature fSignature;
	IContainer[] fContainerList;

	public ExecutionSignatureResolver(ExecutionSignature signature,
			IContainer[] containerList) {
		fSignature = signature;
		fContainerList = containerList;
	}

	/**
	 * Returns the names of the executable and library mappings that no container holds as a
	 * file. Null mappings are skipped, and an empty list means every mapping was found.
	 */
	public List<String> resolve() {
		boolean resolved = false;

		List<String> unreslovedFiles = Lists.newArrayList();
		List<BinaryBlock> mappingList = Lists.newArrayList();
		mappingList.add(fSignature.getExecutable());
		mappingList
				.addAll(Arrays.asList(fSignature.getLibraries()));
		IFile target = null;

		
		for(BinaryBlock mapping : mappingList){
			
			if(mapping == null){
				continue;
			}
			// Reset for each mapping so a hit for an earlier mapping cannot mark this one as
			// found.
			resolved = false;
			
			String mappingName = mapping.getName();
			/* Look through each container region */
			for (int i = 0; i < fContainerList.length; i++) {

				// Containers are searched in array order and the first match wins.
				IResource member = fContainerList[i].findMember(mappingName);
				target = member instanceof IFile ? (IFile) member : null;

				if (target != null) {
					/* File resolution successful */
					resolved = true;
					break;
				}

			}

			/* Here we were not able to resolve the file, store it in a list */
			if (!resolved) {
				unreslovedFiles.add(mappingName);
			}
		}
		
		return unreslovedFiles;
	}
}
