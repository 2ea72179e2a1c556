/*
 * Converts one image of an old System Builder model into build-script text and returns it as a
 * byte stream. The constructor opens the model and fills host-dependent attribute defaults.
 * toBuildScript picks an attribute manager by image kind, writes the header, search path, image
 * attributes, IFS bootstrap and script or EFS settings, and directory defaults, then feeds each
 * enabled item to processItem. Plain files are gathered into a group while their attributes match
 * and are flushed by outputElements; the manager's current and global attribute maps decide which
 * bracketed attributes each group or item needs.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.migration;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;

/**
 * Converts the images of an old System Builder project to build scripts.
 *
 */
class ExportXFS {
	/**
	 * Source of images, items, metadata and the project, read once in the constructor and shared
	 * by every later call.
	 */
	private OldModelReader model;
	/**
	 * Pending group of file items sharing one attribute set; init clears it at the start of each
	 * conversion and outputElements empties it as it writes.
	 */
	private List<Element> elements = Lists.newArrayList();
	/**
	 * Group-size threshold used by shouldOutputAttributes: once a global value exists, a group of
	 * three or fewer items gets no shared attribute line.
	 */
	private final static int MIN_ELEMENTS = 3;

	/**
	 * Constructs a new project export.
	 * @param srcProject source IDE project that contains build script
	 */
	public ExportXFS(IProject srcProject) throws CoreException {
		// The defaults below stop an attribute from being written while no value has been emitted
		// for it yet, e.g. off Windows an item uid of "*" with no global uid produces nothing.
		model = new OldModelReader(srcProject);
		// On Windows perms get no default, so any item permission is written; uid and gid default
		// to "0" instead of the wildcard.
		if ("win32".equals(Platform.getOS())) {
			defaultValues.put(ATTR_PERMS, null);
			defaultValues.put(ATTR_UID, "0");
			defaultValues.put(ATTR_GID, "0");
		} else {
			defaultValues.put(ATTR_PERMS, "*");
			defaultValues.put(ATTR_UID, "*");
			defaultValues.put(ATTR_GID, "*");
		}
		// Data and code default to "uip"; the IFS attribute manager later overwrites the data
		// default depending on the image's ram setting.
		defaultValues.put(ATTR_DATA,"uip");
		defaultValues.put(ATTR_CODE,"uip");
	}

	public Iterable<String> getImageNames() {
		return model.getImageNames();
	}

	/**
	 * Returns a list of "inferred" image combinations.
	 * @return a Iterable
	 */
	public Iterable<ImageCombineProperties> getImageCombinations() {
		// Expected size 1, since most projects are assumed to infer at most one combination.
		List<ImageCombineProperties> result = Lists.newArrayListWithExpectedSize(1);
		for (String next : getImageNames()) {
			ImageCombineProperties combo = model.getImageCombination(next);
			// Images without a combination, or with an empty one, are left out of the result.
			if (combo != null && !combo.isEmpty()) {
				result.add(combo);
			}
		}
		return result;
	}

	/**
	 * Converts the specified image to an equivalent build script.
	 * @param imageName the name of the image
	 * @param progress progress monitor to update with progress
	 * @throws CoreException if the export failed
	 */
	public InputStream toBuildScript(String imageName, IProgressMonitor progress) throws CoreException {
		Element image = null;
		Element ifs = null;
		Element efs = null;
		// Clearing the pending group here keeps items left over from an earlier conversion out of
		// this script.
		init();
		image = model.getImage(imageName);
		ImageKind imageKind = model.getImageKind(image);
		// An image that is neither IFS nor EFS, as reported by the reader, ends the conversion
		// with an error.
		if (imageKind == null) {
			throw new CoreException(CorePlugin.error("No IFS or EFS images in project.", null));
		}
		switch (imageKind) {
		case IFS:
			ifs = image;
			// Building the IFS manager also rewrites the shared data default in defaultValues.
			attrMgr = new IFSFileAttributeManager(ifs, defaultValues);
			break;
		case EFS:
			efs = image;
			attrMgr = new EFSFileAttributeManager(efs, defaultValues);
			break;
		// Neither ifs nor efs is set here, so no image-specific section is written below and the
		// manager from a previous call stays in place.
		default:
			break;
		}

		// The whole script is built in memory and only turned into bytes at the end.
		StringWriter buf = new StringWriter(4096);
		PrintWriter out = new PrintWriter(buf);
		out.println("#"); //$NON-NLS-1$
		out.println("# GENERATED FILE - QNX System Builder Project Migration"); //$NON-NLS-1$
		out.println("#   Image Type:     " + OldModelReader.get(image, "type")); //$NON-NLS-1$ //$NON-NLS-2$
		// A missing subtype prints as an empty string, while a missing type prints as whatever the
		// reader returns.
		out.println("#   Image Sub-type: " + OldModelReader.get(image, "subType", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		out.println("#"); //$NON-NLS-1$
		// The search line comes first so that every following host path is resolved against it.
		generateSearchPaths(out, image);
		out.println();

		if (OldModelReader.is(image, "pageAligned", false)) { //$NON-NLS-1$
			out.println("[+page_align]"); //$NON-NLS-1$
		}
		String prefix = OldModelReader.get(image, "prefix"); //$NON-NLS-1$
		// The prefix attribute is written only when the image defines one.
		if (prefix != null) {
			out.print("[prefix="); //$NON-NLS-1$
			out.print(prefix);
			out.println("]"); //$NON-NLS-1$
		}

		/* IFS Image */
		if (ifs != null) {
			Element proc = OldModelReader.child(ifs, "proc"); //$NON-NLS-1$
			String procName = (proc == null) ? null : OldModelReader.get(proc, "name"); //$NON-NLS-1$
			// The IFS header, bootstrap and start-up script are written only when proc has a
			// non-blank name; otherwise the IFS image gets just the directory defaults and
			// components.
			if (!StringUtil.isBlank(procName)) {
				if (OldModelReader.get(ifs, "addr") != null) { //$NON-NLS-1$
					out.println("[image=" + OldModelReader.get(ifs, "addr") + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				if (OldModelReader.get(ifs, "ram") != null) { //$NON-NLS-1$
					out.println("[ram=" + OldModelReader.get(ifs, "ram") + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				// A positive compressed value is written back as its original text, e.g. "2"
				// becomes [compress=2]; zero writes nothing.
				int nCompressionType = OldModelReader.getInt(ifs, "compressed"); //$NON-NLS-1$
				if (nCompressionType > 0) {
					out.print("[compress="); //$NON-NLS-1$
					out.print(OldModelReader.get(ifs, "compressed")); //$NON-NLS-1$
					out.println("]"); //$NON-NLS-1$
				}
				// autolink defaults to true, so only its disabling is written.
				if (!OldModelReader.is(ifs, "autolink", true)) { //$NON-NLS-1$
					out.println("[-autolink]"); //$NON-NLS-1$
				}
				Element boot = OldModelReader.child(ifs, "boot"); //$NON-NLS-1$
				TargetCPU.Variant cpu = getCPU(ifs);
				// Produces a line such as [type=cpukey,name] .bootstrap = {, using the variant key
				// from getCPU.
				out.println("[" + OldModelReader.get(boot, "type") + "=" + cpu.key() + "," + //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						OldModelReader.get(boot, "name") + "] .bootstrap = {"); //$NON-NLS-1$ //$NON-NLS-2$
				// Each bootstrap entry is indented four spaces; without a startup element this
				// indent is followed directly by the proc line's own indent.
				out.print("    "); //$NON-NLS-1$
				if (OldModelReader.is(ifs, "keepLinkedStartup", false)) { //$NON-NLS-1$
					out.print("[+keeplinked] "); //$NON-NLS-1$
				}
				Element startup = OldModelReader.child(ifs, "startup"); //$NON-NLS-1$
				if (startup != null) {
					out.print(OldModelReader.get(startup, "name")); //$NON-NLS-1$
					if (!StringUtil.isBlank(OldModelReader.get(startup, "args"))) { //$NON-NLS-1$
						out.println(" " + OldModelReader.get(startup, "args")); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						out.println();
					}
				}
				out.print("    "); //$NON-NLS-1$
				// Tracks whether an attribute bracket is already open so keeplinked and APS share
				// one bracket, e.g. both give "[+keeplinked module=aps]" and APS alone gives
				// "[module=aps]".
				boolean braceOpened = false;
				if (OldModelReader.is(ifs, "keepLinkedProc", false)) { //$NON-NLS-1$
					out.print("[+keeplinked"); //$NON-NLS-1$
					braceOpened = true;
				}
				if (OldModelReader.is(proc, "useAPS", false)) { //$NON-NLS-1$
					if (!braceOpened) {
						out.print('[');
					} else {
						out.print(' ');
					}
					out.print("module=aps"); //$NON-NLS-1$
					braceOpened = true;
				}
				if (braceOpened) {
					out.print(']');
				}
				String procPath = OldModelReader.get(proc, "path"); //$NON-NLS-1$
				// Path values of one character or fewer are left out.
				if (procPath != null && procPath.length() > 1) {
					out.print(" PATH=" + procPath); //$NON-NLS-1$
				}
				String procLD = OldModelReader.get(proc, "ldpath"); //$NON-NLS-1$
				if (procLD != null && procLD.length() > 1) {
					out.print(" LD_LIBRARY_PATH=" + procLD); //$NON-NLS-1$
				}
				out.print(" " + procName); //$NON-NLS-1$
				String procArgs = OldModelReader.get(proc, "args"); //$NON-NLS-1$
				if (!StringUtil.isBlank(procArgs)) {
					out.print(" " + procArgs); //$NON-NLS-1$
				}
				out.println();
				out.println("}"); //$NON-NLS-1$
				out.println();

				Element bootscript = OldModelReader.child(ifs, "bootscript"); //$NON-NLS-1$
				out.println("# Start-up script"); //$NON-NLS-1$
				out.println("[+script] .script = {"); //$NON-NLS-1$
				// Inline script text is copied as is; otherwise the script is read from the
				// project file the reader resolves.
				if (OldModelReader.is(bootscript, "inline", false)) { //$NON-NLS-1$
					out.print(OldModelReader.text(bootscript));
				} else {
					IFile file = model.bootscript(bootscript);
					BufferedReader in = null;
					try {
						in = new BufferedReader(new InputStreamReader(file.getContents()));
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							out.println(line);
						}
					} catch (IOException e) {
						// Read errors become a CoreException naming the file; errors while closing
						// are ignored in the finally block.
						throw new CoreException(CorePlugin.error("Error reading bootscript " + file.getName(), e));
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
					}
				}
				out.println("}"); //$NON-NLS-1$
			}

			/* EFS Image */
		} else if (efs != null) {
			// EFS settings go into one bracket, with +bigendian added only for big-endian CPUs;
			// without it the bracket starts with a space.
			TargetCPU.Variant cpu = getCPU(efs);
			out.print("["); //$NON-NLS-1$
			if (cpu.endian() == TargetCPU.Endian.BIG) {
				out.print("+bigendian"); //$NON-NLS-1$
			}
			out.print(" block_size=" + OldModelReader.get(efs, "blocksize")); //$NON-NLS-1$ //$NON-NLS-2$
			out.print(" spare_blocks=" + OldModelReader.get(efs, "spareblocks")); //$NON-NLS-1$ //$NON-NLS-2$
			out.print(" max_size=" + OldModelReader.get(efs, "maxsize")); //$NON-NLS-1$ //$NON-NLS-2$
			out.print(" min_size=" + OldModelReader.get(efs, "minsize")); //$NON-NLS-1$ //$NON-NLS-2$
			String value = OldModelReader.get(efs, "mountpoint"); //$NON-NLS-1$
			if (!StringUtil.isBlank(value)) {
				out.print(" mount=" + value); //$NON-NLS-1$
			}
			value = OldModelReader.get(efs, "filter"); //$NON-NLS-1$
			if (!StringUtil.isBlank(value)) {
				out.print(" filter=\"" + value + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			out.println("]"); //$NON-NLS-1$
		}

		// Image-level directory defaults (0777, 0, 0 when absent); processItem compares each
		// directory against these same values so only differing ones are written per directory.
		out.print("[dperms=" + OldModelReader.get(image, "dirPerms", "0777")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		out.print(" uid=" + OldModelReader.get(image, "dirUID", "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		out.print(" gid=" + OldModelReader.get(image, "dirGID", "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		out.println("]"); //$NON-NLS-1$
		out.println();
		// Items with enabled missing count as enabled; the final outputElements writes the last
		// group, since processItem flushes only on a mismatch or before a directory or link.
		List<Element> items = model.getItems(imageName);
		out.println("# Components"); //$NON-NLS-1$
		if (items != null) {
			for (Element next : items) {
				if (OldModelReader.is(next, "enabled", true)) { //$NON-NLS-1$
					processItem(out, next, image, progress);
				}
			}
			outputElements(out, progress);
		}
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(buf.toString().getBytes());
	}

	/**
	 * Deletes the source model passed in the constructor.
	 * @param prompter user interaction prompter
	 * @throws CoreException if deletion failed
	 */
	void deleteSourceModel(IDeletePrompter prompter) throws CoreException {
		model.delete(prompter);
	}

	private void init() {
		elements.clear();
	}

	/**
	 * The CPU of the named image; the null variant when the project has no such image.
	 */
	TargetCPU.Variant getCPU(String imageName) {
		// A missing image gives the variant for a null key rather than an exception.
		Element image = model.getImage(imageName);
		return (image == null) ? TargetCPU.variantForKey(null) : getCPU(image);
	}

	static TargetCPU.Variant getCPU(Element image) {
		String cpuStr = OldModelReader.get(image, "cpu"); //$NON-NLS-1$
		// The old "ppcspe" key is renamed to "ppcbe-spe" before lookup.
		if ("ppcspe".equals(cpuStr)) { //$NON-NLS-1$
			cpuStr = "ppcbe-spe"; //$NON-NLS-1$
		}
		return TargetCPU.variantForKey(cpuStr);
	}

	private void generateSearchPaths(PrintWriter out, Element image) {
		PathProcessor pp = new PathProcessor(model.getProject(), image);
		TargetCPU.Variant platform = getCPU(image);
		TargetCPU.Variant alternateSystemPlatform = null;
		// A PPC image with the SPE variant also gets the big-endian PPC paths of path type 5.
		if (platform.cpu() == TargetCPU.PPC) {
			if (platform.variants().contains(TargetCPU.CPUVariant.SPE)) {
				alternateSystemPlatform = TargetCPU.PPC.be();
			}
		}
		out.print("[search="); //$NON-NLS-1$
		boolean first = true;
		BuilderProperties props = model.getMetadata();
		// Path types are visited in this fixed order, which becomes the order of directories in
		// the search line.
		final int[] pathTypes = {1, 2, 3, 4, 5};
		for (int i = 0; i < pathTypes.length; i++) {
			String[] entries = props.getSearchPath(pathTypes[i]);
			for (int x = 0; x < entries.length; x++) {
				String realPath = pp.makeRealPath(platform, entries[x]);
				// Entries that makeRealPath returns unchanged are skipped; the rest are joined
				// with File.pathSeparator, ';' on Windows and ':' elsewhere.
				if (!realPath.equals(entries[x])) {
					File file = new File(realPath);
					if (first) {
						first = false;
					} else {
						out.print(File.pathSeparator);
					}
					// Passing the path through File normalises its separators for the host.
					out.print(file.toString());
				}
			}
			// The last path type also gets the alternate platform's entries
			if (alternateSystemPlatform != null && pathTypes[i] == 5) {
				for (int x = 0; x < entries.length; x++) {
					String realPath = pp.makeRealPath(alternateSystemPlatform, entries[x]);
					if (!realPath.equals(entries[x])) {
						File file = new File(realPath);
						if (first) {
							first = false;
						} else {
							out.print(File.pathSeparator);
						}
						out.print(file.toString());
					}
				}
			}
		}
		out.println("]"); //$NON-NLS-1$
	}

	private void generatePath(PrintWriter out, Element buildItem, IProgressMonitor progress) {
		// The target path is location joined with name, e.g. "/usr/bin" and "ls" give
		// "/usr/bin/ls"; when location is absent, name alone is used as the left side below.
		Path targetPath = Path.newTargetPath(OldModelReader.get(buildItem, "location", "")); //$NON-NLS-1$ //$NON-NLS-2$
		targetPath = targetPath.append(Path.newTargetPath(OldModelReader.get(buildItem, "name"))); //$NON-NLS-1$
		String targetName = targetPath.toString();
		String name = OldModelReader.get(buildItem, "location") == null ? OldModelReader.get(buildItem, "name") : targetName; //$NON-NLS-1$ //$NON-NLS-2$
		// Directories write only their target path, with no host side.
		if (OldModelReader.fileType(buildItem) == TypeKind.DIR) {
			out.print(targetName);
			return;
		}

		/* Get file contents, write inline if present */
		String inlineContents = OldModelReader.text(buildItem);
		// Non-blank inline text becomes a "name = { ... }" block, with a newline added before the
		// closing brace when the text lacks one.
		if (!StringUtil.isBlank(inlineContents)) {
			out.print(name);
			out.println(" = {"); //$NON-NLS-1$
			out.print(inlineContents);
			if (!inlineContents.endsWith("\n")) { //$NON-NLS-1$
				out.println();
			}
			out.println("}"); //$NON-NLS-1$
			return;
		}

		/* No inline file, so generate path to copy file */
		String hostName = OldModelReader.get(buildItem, "hostName", OldModelReader.get(buildItem, "name")); //$NON-NLS-1$ //$NON-NLS-2$
		String absPath = (OldModelReader.fileType(buildItem) == TypeKind.LINK) ? OldModelReader.get(buildItem, "link") : OldModelReader.get(buildItem, "buildpath"); //$NON-NLS-1$ //$NON-NLS-2$

		// A buildpath is joined with hostName, e.g. "/opt/x" and "ls" give "/opt/x/ls", except for
		// links and host directories; values of one character or fewer fall back to hostName
		// alone.
		if (absPath != null && absPath.length() > 1) {
			if (OldModelReader.fileType(buildItem) != TypeKind.LINK && !OldModelReader.isHostDirectory(buildItem)) {
				Path buildPath = Path.newTargetPath(absPath);
				buildPath = buildPath.append(hostName);
				absPath = buildPath.toString();
			}
			generatePath(out, name, absPath);
		} else {
			generatePath(out, name, hostName);
		}
	}

	/**
	 * Writes name and adds "= host" only when the host side differs; the host side is quoted when
	 * it contains a space after its first character.
	 */
	private void generatePath(PrintWriter out, String name, String hostName) {
		out.print(name);
		if (!hostName.equals(name)) {
			out.print(" = "); //$NON-NLS-1$
			String path = hostName;
			if (path.indexOf(' ') > 0) {
				out.print("\"" + path + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				out.print(path);
			}
		}
	}

	/**
	 * Directories and links are written at once with a type attribute; all other items go into the
	 * grouping logic.
	 */
	private void processItem(PrintWriter out, Element buildItem, Element image, IProgressMonitor progress) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		switch (OldModelReader.fileType(buildItem)) {
		case DIR:
			attributes.put("type", "dir"); //$NON-NLS-1$ //$NON-NLS-2$

			// Put out non-default permissions, owners as explicit attributes
			String perms = OldModelReader.get(buildItem, ATTR_PERMS, "0777"); //$NON-NLS-1$
			// Directory permissions are compared with the image default and written under the
			// dperms key, while uid and gid keep their own keys.
			if (!perms.equals(OldModelReader.get(image, "dirPerms", "0777"))) { //$NON-NLS-1$ //$NON-NLS-2$
				attributes.put("dperms", perms); //$NON-NLS-1$
			}
			String uid = OldModelReader.get(buildItem, ATTR_UID, "0"); //$NON-NLS-1$
			if (!uid.equals(OldModelReader.get(image, "dirUID", "0"))) { //$NON-NLS-1$ //$NON-NLS-2$
				attributes.put(ATTR_UID, uid);
			}
			String gid = OldModelReader.get(buildItem, ATTR_GID, "0"); //$NON-NLS-1$
			if (!gid.equals(OldModelReader.get(image, "dirGID", "0"))) { //$NON-NLS-1$ //$NON-NLS-2$
				attributes.put(ATTR_GID, gid);
			}
			break;

		case LINK:
			attributes.put("type", "link"); //$NON-NLS-1$ //$NON-NLS-2$
			break;

		default:
			/*
			 * Collect files whose attributes match the current group; on a
			 * mismatch, flush the group and start a new one with this item
			 */
			attrMgr.updateAttributes(buildItem);
			// updateAttributes loads the group's values only from the first item after a reset, so
			// the first item always matches its own values.
			if (attrMgr.compareAttributes(buildItem, image)) {
				elements.add(buildItem);
				return;
			} else {
				/* List stream is incompatible... flush what we have so far */
				outputElements(out, progress);
				attrMgr.resetAttributes();
				processItem(out, buildItem, image, progress);
				return;
			}
		}

		/* Generate item... this only works for directories and symbolic links */
		if (outputElements(out, progress)) {
			out.println();
		}
		// The attribute bracket and the path end up on the same line.
		generateAttributes(out, attributes);
		generatePath(out, buildItem, progress);
		out.println();
	}

	/**
	 * Returns false and writes nothing for an empty group; otherwise it writes an optional shared
	 * attribute line, then each item with the attributes that differ from the global values.
	 */
	private boolean outputElements(PrintWriter out, IProgressMonitor progress) {
		if (elements.isEmpty()) {
			return false;
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		// outputAttributes(map) also records the written values as global, so the per-item pass
		// below omits anything already covered by the shared line.
		if (attrMgr.shouldOutputAttributes(elements)) {
			attrMgr.outputAttributes(attributes);
			if ( attributes.size() > 0) {
				out.println();
				generateAttributes(out, attributes);
				out.println();
				out.println();
			}
		}

		/* Output items including per-item attributes */
		for (Iterator<Element> i = elements.iterator(); i.hasNext();) {
			attributes.clear();
			Element item = i.next();
			attrMgr.outputAttributes(attributes, item);
			// optional defaults to true and is written only as -optional; raw defaults to false
			// and is written only as +raw.
			if (!OldModelReader.is(item, ATTR_OPTIONAL, true)) {
				attributes.put("optional", Boolean.FALSE); //$NON-NLS-1$
			}
			if (OldModelReader.is(item, ATTR_RAW, false)) {
				attributes.put("raw", Boolean.TRUE); //$NON-NLS-1$
			}
			String search = OldModelReader.get(item, "search"); //$NON-NLS-1$
			if (!StringUtil.isBlank(search)) {
				attributes.put("search", search); //$NON-NLS-1$
			}
			if (!attributes.isEmpty()) {
				generateAttributes(out, attributes);
			}
			generatePath(out, item, progress);
			// Removing each written item leaves the group empty for the next round.
			i.remove();
			out.println();
		}
		return true;
	}

	/* Some properties for calculating attributes */
	public static final String ATTR_PERMS = "perms"; //$NON-NLS-1$
	public static final String ATTR_UID = "uid"; //$NON-NLS-1$
	public static final String ATTR_GID = "gid"; //$NON-NLS-1$
	public static final String ATTR_RAW = "raw"; //$NON-NLS-1$
	public static final String ATTR_OPTIONAL = "optional"; //$NON-NLS-1$
	public static final String ATTR_DATA = "data"; //$NON-NLS-1$
	public static final String ATTR_CODE = "code"; //$NON-NLS-1$

	/**
	 * Passed by reference to each attribute manager, so changes made by the IFS manager are seen
	 * by the export and by later managers.
	 */
	private Map<String, String> defaultValues = new HashMap<String, String>();
	/**
	 * Replaced in toBuildScript for IFS and EFS images and used by processItem and outputElements.
	 */
	private FileAttributeManager attrMgr;

	/**
	 * Maps a use-in-place flag to its attribute value: true gives "uip", false gives "copy".
	 */
	private static String getUIPAttribute(boolean b) {
		if (b) {
			return "uip"; //$NON-NLS-1$
		} else {
			return "copy"; //$NON-NLS-1$
		}
	}

	/**
	 * Compares case-insensitively, so "UIP" also counts as use-in-place.
	 */
	private static boolean isUIP(String memoryKind) {
		return "uip".equalsIgnoreCase(memoryKind); //$NON-NLS-1$
	}

	/**
	 * Booleans print as +name or -name and other values as name=value, separated by spaces; order
	 * follows HashMap iteration, so it is not fixed. The trailing "] " leaves room for the path.
	 */
	private void generateAttributes(PrintWriter out, Map<String, Object> attributes) {
		if (attributes.isEmpty()) {
			return;
		}
		out.print("["); //$NON-NLS-1$
		for (Iterator<String> iterator = attributes.keySet().iterator(); iterator.hasNext();) {
			String name = iterator.next();
			Object value = attributes.get(name);
			if (value instanceof Boolean) {
				Boolean b = (Boolean) value;
				if (b) {
					out.print("+"); //$NON-NLS-1$
				} else {
					out.print("-"); //$NON-NLS-1$
				}
				out.print(name);
			} else {
				out.print(name);
				out.print("="); //$NON-NLS-1$
				out.print(value);
			}
			if (iterator.hasNext()) {
				out.print(" "); //$NON-NLS-1$
			}
		}
		out.print("] "); //$NON-NLS-1$
	}

	/**
	 * currentAttributes holds the values of the group being collected; globalAttributes holds the
	 * values last written on a shared line and lasts for the whole script. attrIds lists perms,
	 * uid and gid plus any subclass extras.
	 */
	private static abstract class FileAttributeManager {
		private final static String[] BASE_ATTRIBUTES = new String[] { ATTR_PERMS, ATTR_UID, ATTR_GID };
		private final String[] attrIds;
		Map<String, Object> currentAttributes = new HashMap<String, Object>();
		Map<String, Object> globalAttributes = new HashMap<String, Object>();
		final Map<String, String> defaultValues;

		protected FileAttributeManager(Map<String, String> defaultValues) {
			this.attrIds = new String[BASE_ATTRIBUTES.length];
			this.defaultValues = defaultValues;
			System.arraycopy(BASE_ATTRIBUTES, 0, attrIds, 0, BASE_ATTRIBUTES.length);
		}

		protected FileAttributeManager(Map<String, String> defaultValues, String[] attributes) {
			this.attrIds = new String[BASE_ATTRIBUTES.length + attributes.length];
			System.arraycopy(BASE_ATTRIBUTES, 0, attrIds, 0, BASE_ATTRIBUTES.length);
			if (attributes.length > 0) {
				System.arraycopy(attributes, 0, attrIds, BASE_ATTRIBUTES.length, attributes.length);
			}
			this.defaultValues = defaultValues;
		}

		boolean shouldOutputAttributes(List<? extends Element> elements) {
			// With no global values yet, a shared line is always allowed; otherwise only groups
			// above MIN_ELEMENTS get one, e.g. three items give false and four give true.
			if (globalAttributes.size() != 0 && elements.size() <= MIN_ELEMENTS) {
				return false;
			}
			return true;
		}

		/**
		 * Each current value that differs from the global one is written and becomes global,
		 * unless no global exists and it equals the default, e.g. off Windows uid "*" is skipped
		 * and uid "0" is written.
		 */
		void outputAttributes(Map<String,Object> attributes) {
			for (int i = 0; i < attrIds.length; i++) {
				String attrId = attrIds[i];
				String currAttr = (String) currentAttributes.get(attrId);
				String glbAttr = (String) globalAttributes.get(attrId);
				if (currAttr != null && !currAttr.equals(glbAttr)) {
					if (glbAttr == null && currAttr.equals(defaultValues.get(attrId))) {
						continue;
					}
					attributes.put(attrId, currAttr);
					globalAttributes.put(attrId, currAttr);
				}
			}
		}

		/**
		 * Values are loaded only when empty, which after resetAttributes means from the first item
		 * of a new group.
		 */
		void updateAttributes(Element item) {
			if (currentAttributes.isEmpty()) {
				doUpdateAttributes(item);
			}
		}

		protected void doUpdateAttributes(Element item) {
			currentAttributes.put(ATTR_PERMS, OldModelReader.get(item, ATTR_PERMS));
			currentAttributes.put(ATTR_UID, OldModelReader.get(item, ATTR_UID));
			currentAttributes.put(ATTR_GID, OldModelReader.get(item, ATTR_GID));
		}


		void resetAttributes() {
			currentAttributes.clear();
		}

		/**
		 * Files stay in the group only while perms, uid and gid all match the group's values.
		 */
		boolean compareAttributes(Element item, Element image) {
			// Compare Permissions
			String currAttr = (String) currentAttributes.get(ATTR_PERMS);
			if (isDifferentFromCurrentNonWildcard(currAttr, OldModelReader.get(item, ATTR_PERMS))) {
				return false;
			}

			// Compare Owner/Group
			currAttr = (String) currentAttributes.get(ATTR_UID);
			if (isDifferentFromCurrentNonWildcard(currAttr, OldModelReader.get(item, ATTR_UID))) {
				return false;
			}
			currAttr = (String) currentAttributes.get(ATTR_GID);
			if (isDifferentFromCurrentNonWildcard(currAttr, OldModelReader.get(item, ATTR_GID))) {
				return false;
			}
			return true;
		}

		private boolean isDifferentFromCurrentNonWildcard(String currentOwnerOrPerm, String newValue) {
			// A current value of "*" matches any item value. A null current value only matches
			// an item that also has no value.
			if (!"*".equals(currentOwnerOrPerm) && (currentOwnerOrPerm == null ? newValue != null : !currentOwnerOrPerm.equals(newValue))) { //$NON-NLS-1$
				return true;
			}
			return false;
		}


		/**
		 * An item value is written when it differs from the global value, except when no global
		 * exists and it equals the default.
		 */
		void outputAttributes(Map<String,Object> attributes, Element item) {
			String attr = OldModelReader.get(item, ATTR_PERMS);
			String currAttr = (String) globalAttributes.get(ATTR_PERMS);
			if (attr != null && (currAttr == null || !currAttr.equals(attr))
					&& !(currAttr == null && attr.equals(defaultValues.get(ATTR_PERMS)))) {
				attributes.put(ATTR_PERMS, attr);
			}
			attr = OldModelReader.get(item, ATTR_UID);
			currAttr = (String) globalAttributes.get(ATTR_UID);
			if (attr != null && (currAttr == null || !currAttr.equals(attr))
					&& !(currAttr == null && attr.equals(defaultValues.get(ATTR_UID)))) {
				attributes.put(ATTR_UID, attr);
			}
			attr = OldModelReader.get(item, ATTR_GID);
			currAttr = (String) globalAttributes.get(ATTR_GID);
			if (attr != null && (currAttr == null || !currAttr.equals(attr))
					&& !(currAttr == null && attr.equals(defaultValues.get(ATTR_GID)))) {
				attributes.put(ATTR_GID, attr);
			}
		}

	}

	private static final class IFSFileAttributeManager extends FileAttributeManager {

		/**
		 * IFS images also track data and code; an image with a ram setting changes the data
		 * default to "copy", otherwise "uip".
		 */
		public IFSFileAttributeManager(Element image, Map<String, String> defaultValues) {
			super(defaultValues, new String[]{ATTR_DATA, ATTR_CODE});
			if (OldModelReader.get(image, "ram") != null) { //$NON-NLS-1$
				// This writes into the map passed by the export, so the data default is set
				// again for every IFS image converted by the same export instance.
				defaultValues.put(ATTR_DATA,"copy");
			} else {
				defaultValues.put(ATTR_DATA,"uip");
			}
		}


		@Override
		protected void doUpdateAttributes(Element item) {
			super.doUpdateAttributes(item);
			// data_uip and code_uip default to true, so missing flags mean "uip".
			currentAttributes.put(ATTR_DATA, getUIPAttribute(OldModelReader.is(item, "data_uip", true))); //$NON-NLS-1$
			currentAttributes.put(ATTR_CODE, getUIPAttribute(OldModelReader.is(item, "code_uip", true))); //$NON-NLS-1$
		}

		@Override
		boolean compareAttributes(Element item, Element image) {
			if (!super.compareAttributes(item, image)) {
				return false;
			}
			String currAttr = (String) currentAttributes.get(ATTR_DATA);
			// A missing current value or a different data or code mode ends the group.
			if (currAttr == null || !getUIPAttribute(OldModelReader.is(item, "data_uip", true)).equals(currAttr)) { //$NON-NLS-1$
				return false;
			}
			currAttr = (String) currentAttributes.get(ATTR_CODE);
			if (currAttr == null || !getUIPAttribute(OldModelReader.is(item, "code_uip", true)).equals(currAttr)) { //$NON-NLS-1$
				return false;
			}
			return true;
		}

		@Override
		void outputAttributes(Map<String,Object> attributes, Element item) {
			super.outputAttributes(attributes, item);
			String currAttr;
			currAttr = (String) globalAttributes.get(ATTR_DATA);
			// Data and code are written when the item's mode differs from the global one, e.g. in
			// a ram image with no global data, data_uip true gives "uip", which differs from the
			// default "copy" and is written.
			if ((currAttr == null || OldModelReader.is(item, "data_uip", true) != isUIP(currAttr))) { //$NON-NLS-1$
				String value = getUIPAttribute(OldModelReader.is(item, "data_uip", true)); //$NON-NLS-1$
				if (!(currAttr == null && value.equals(defaultValues.get(ATTR_DATA)))) {
					attributes.put(ATTR_DATA, value);
				}
			}
			currAttr = (String) globalAttributes.get(ATTR_CODE);
			if ((currAttr == null || OldModelReader.is(item, "code_uip", true) != isUIP(currAttr))) { //$NON-NLS-1$
				String value = getUIPAttribute(OldModelReader.is(item, "code_uip", true)); //$NON-NLS-1$
				if (!(currAttr == null && value.equals(defaultValues.get(ATTR_CODE)))) {
					attributes.put(ATTR_CODE, value);
				}
			}
		}
	}

	/**
	 * EFS images compare and write only the base perms, uid and gid.
	 */
	@SuppressWarnings("unused")
	private static final class EFSFileAttributeManager extends FileAttributeManager {

		public EFSFileAttributeManager(Element image, Map<String, String> defaultValues) {
			super(defaultValues);
		}

	}

}
