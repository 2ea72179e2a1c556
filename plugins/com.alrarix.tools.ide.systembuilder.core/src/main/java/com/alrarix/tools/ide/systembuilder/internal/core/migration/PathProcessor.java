package com.alrarix.tools.ide.systembuilder.internal.core.migration;

import com.google.common.base.Joiner;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

/**
 * Expands the macro segments QNX_TARGET, WORKSPACE, PROJECT, CPU, PLATFORM, IMAGE and *VARIANT in
 * legacy item paths into real paths.
 */
class PathProcessor {
	/* These IPath objects are used as read-only values for macro expansion. */
	IPath workspacePath;
	IPath qnxTargetPath;
	IPath projectPath;
	String image;

	PathProcessor(IProject project, Element image) {
		this.workspacePath = project.getWorkspace().getRoot().getLocation();
		this.qnxTargetPath = new Path(QNXIdePlugin.getQnxTarget(project));
		this.projectPath = project.getLocation();
		this.image = OldModelReader.get(image, "name");
	}

	/**
	 * Backslashes become '/'. This is applied last, so separators added by toOSString and
	 * File.separator are normalized as well.
	 */
	private static String forcePathDelimiter(String path) {
		StringBuffer buf = new StringBuffer(path);
		for (int i = 0; i < buf.length(); i++) {
			if (buf.charAt(i) == '\\') {
				buf.setCharAt(i, '/');
			}
		}
		return buf.toString();
	}

	public String makeRealPath(TargetCPU.Variant cpu, String path) {
		IPath p = new Path(path); // Convert path from an old build file into an IPath 
 
		// Any ".." substring triggers this, even one inside a segment name.
		if (!p.isAbsolute() && (path.indexOf("..") >= 0)) {
			// A relative path containing ".." is taken as relative to the workspace.
			p = new Path("WORKSPACE").append(p);
		}

		String newPath = expandMacrosInPath(
				p,
				qnxTargetPath.toString(),
				workspacePath.toString(),
				projectPath.toString(),
				image,
				cpu,
				false);

		return forcePathDelimiter(newPath.toString());
	}
	
	private static String expandMacrosInPath(
			IPath p,
			String qnxTargetPath,
			String workspacePath,
			String projectPath,
			String imageName,
			TargetCPU.Variant platform,
			boolean ignore_reductions) {
		String newPath = p.toString();
		String first = p.segment(0);
		
		if( first == null ) {
			// An empty path is valid, so it is returned as is.
			return newPath;
		}

		// The only caller passes false, so Reductions and Overrides paths are always rewritten.
		if( !ignore_reductions ) {
			if( first.equals("Reductions") || first.equals( "Overrides" ) )
			{
				// Example: "Reductions/IMAGE/lib" for image "ifs1" gives
				// <project>/Reductions/ifs1/lib.
				IPath path = new Path(projectPath).append(first);
				for( int i = 1; i < p.segmentCount(); ++i ) {
					String segment = p.segment(i);
					if( "IMAGE".equals(segment) ) {
						if( imageName != null ) {
							// without an image name the IMAGE segment is dropped
							path = path.append(imageName);
						}
					} else {
						path = path.append(segment);
					}
				}
				newPath = path.toOSString();
				return newPath;
			}
		}

		newPath = "";
		boolean isQNXTarget = false;
		for( int i = 0; i < p.segmentCount(); ++i ) {
			String segment = p.segment(i);

			if( i == 0 ) {
				/*
				 * QNX_TARGET, WORKSPACE, PROJECT or nothing special
				 * Here we are trying to set the base of the new path to QNX_TARGET, the Eclipse workspace,
				 * the project, or leave the root unchanged.
				 */
				if( "QNX_TARGET".equals( segment ) ) {
					newPath = qnxTargetPath;
					isQNXTarget = true;
				} else if( "WORKSPACE".equals( segment ) ) {
					newPath = workspacePath;
				} else if( "PROJECT".equals( segment ) ) {
					newPath = projectPath;
				} else {
					// same path, so build path up to attach the rest of the segments  
					if( p.isAbsolute() ) {
						// Example: "C:/dir/file" starts as "C:/dir" and "/usr/lib" as "/usr"; a
						// relative path keeps its first segment unchanged.
						newPath = p.getDevice(); // Handle reconstructing windows file paths E.g. C:/dir/file.ext
						if( newPath == null ) {
							newPath = "/";
						} else if( newPath.endsWith(":") ) {
							newPath += '/';
						}
					}
					newPath += segment;
				}
			} else {
				// We handle the special tokens here, replacing them with their respective real data 
				if( "CPU".equals(segment) )
				{
					// under QNX_TARGET the variant key is used, otherwise the plain CPU key
					if( !isQNXTarget ) {
						segment = platform.cpu().key();
					} else {
						segment = platform.key();
					}
				} else if( "PLATFORM".equals(segment) ) {
					segment = platform.key();
				} else if( segment.endsWith( "VARIANT" ) ) {
					// Example: "libVARIANT" with variants "le" and "v7" becomes "lible-v7". With
					// no variants, the suffix is simply dropped.
					segment = segment.substring(0, segment.length() - "VARIANT".length()) +
										 Joiner.on('-').join(platform.variants()); 
				}

				// Append a File.separator to the end of the path if needed
				char last = newPath.charAt( newPath.length()-1 );
				// A separator is added only when the prefix does not already end in one, e.g. a
				// base path ending in a slash.
				if( '\\' != last && '/' != last ) {
					newPath += File.separator;
				}
				
				newPath += segment;
			}
		}

		return newPath;
	}
}
