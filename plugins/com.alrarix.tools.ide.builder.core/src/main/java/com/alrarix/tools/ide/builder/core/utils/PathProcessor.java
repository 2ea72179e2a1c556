/*
 * Converts file paths between absolute locations and a variable form in which a leading
 * QNX_TARGET, QNX_TARGET/CPU, WORKSPACE or PROJECT stands for the target directory, the workspace
 * root or the project directory. Both constructors read these three locations once from the
 * project. The image constructor also takes the CPU that makeRealPath puts in place of
 * QNX_TARGET/CPU, and setCpuType can change it later. makeVariablePath and makeRealPath each
 * rewrite at most one prefix, and both then turn every backslash into a forward slash.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import org.eclipse.core.resources.IProject;

public class PathProcessor {
	public static final String QNX_TARGET = "QNX_TARGET";
	public static final String QNX_TARGET_CPU = QNX_TARGET + "/CPU";
	public static final String WORKSPACE = "WORKSPACE";
	public static final String PROJECT = "PROJECT";
	

	String workspacePath;
	String qnxTargetPath;
	String projectPath;
	/**
	 * Null until the image constructor or setCpuType sets it.
	 */
	String cpuType = null;
	
	public PathProcessor(IProject project) {
		workspacePath = BuilderCorePlugin.getWorkspace().getRoot().getLocation().toString();
		qnxTargetPath = QNXIdePlugin.getQnxTarget(project);	
		projectPath = project.getLocation().toString();
	}

	public PathProcessor(IBuilderImage image) {
		this(image.getModel().getProject());
		cpuType = image.getCpuArch();
	}
	
	/**
	 * Replaces every backslash in the path with a forward slash.
	 * @param path
	 * @return String
	 */
	public static String forcePathDelimiter(String path) {
		StringBuffer buf = new StringBuffer(path);
		for (int i=0; i < buf.length(); i++) {
			if (buf.charAt(i) == '\\') {
				buf.setCharAt(i, '/');
			}
		}
		return buf.toString();
	}

	/**
	 * @param cpu
	 */
	public void setCpuType(String cpu) {
		cpuType = cpu;
	}

	/**
	 * Replaces a known leading location with its variable name.
	 * @param path
	 * @return String
	 */
	public String makeVariablePath(String path) {
		StringBuffer newpath = new StringBuffer(path);
		// Only the first matching prefix is replaced, in this order, so a project directory inside
		// the workspace comes out as WORKSPACE/... rather than PROJECT/...
		if (path.startsWith(qnxTargetPath)) {
			newpath.replace(0, qnxTargetPath.length(), QNX_TARGET );
		} else if (path.startsWith(workspacePath)) {
			newpath.replace(0, workspacePath.length(), WORKSPACE);
		} else if (path.startsWith(projectPath)) {
			newpath.replace(0, projectPath.length(), PROJECT);
		}
		return forcePathDelimiter(newpath.toString());
	}

	/**
	 * Replaces a leading variable name with the location it stands for.
	 * @param path
	 * @return String
	 */
	public String makeRealPath(String path) {
		StringBuffer newpath = new StringBuffer(path);
		// Tested before QNX_TARGET, which is its own prefix; with target /opt/t and cpu x86,
		// QNX_TARGET/CPU/usr/lib becomes /opt/t/x86/usr/lib, not /opt/t/CPU/usr/lib.
		if (path.startsWith(QNX_TARGET_CPU)) {
			newpath.replace(0, QNX_TARGET_CPU.length(), qnxTargetPath + "/" + cpuType);
		} else if (path.startsWith(QNX_TARGET)) {
			newpath.replace(0, QNX_TARGET.length(), qnxTargetPath);
		} else if (path.startsWith(WORKSPACE)) {
			newpath.replace(0, WORKSPACE.length(), workspacePath);
		} else if (path.startsWith(PROJECT)) {
			newpath.replace(0, PROJECT.length(), projectPath);
		}
		return forcePathDelimiter(newpath.toString());
	}
	
}
