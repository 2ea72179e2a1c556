/*
 * Reads a text build file that describes a filesystem image and turns it into an image and items
 * inside an IBuilderModel. A caller first sets the model with setModel, and optionally the name,
 * stream name, resource and platform. It then calls importIFS or importEFS, which create the image
 * and run the shared line parser. Each line is normalized by readLine, split by tokenizeLine, and
 * sent to parseDirective when it starts with '[' and to parseFile otherwise; a block opened with
 * '{' is read from the same reader. Attribute settings live in fields, so a bracket-only line
 * carries over to later lines, while an attribute list placed in front of a file name applies to
 * that entry alone. Unsupported attributes become workspace task markers, and host paths that name
 * no existing file are collected for getSuspiciousHostLocations.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.IfsAddrSpaceSpec;
import com.alrarix.tools.ide.builder.internal.core.images.EfsImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.internal.core.items.BaseItem;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class is used for importing XFS files into the layout that are managed
 * by the IFSBuilder.
 */
public final class ImportXFS {
	/**
	 * Name given to the created image unless setName is called before importing.
	 */
	private String imageName = "import"; //$NON-NLS-1$
	/**
	 * Stored as the location attribute of every task marker.
	 */
	private String streamName = ""; //$NON-NLS-1$
	/**
	 * Task markers are created on this resource; it is the workspace root unless setResource
	 * replaces it.
	 */
	private IResource resource;
	/**
	 * Root directory that findTargetDir resolves relative paths under and that toQnxTargetPath
	 * strips from host paths.
	 */
	private IPath qnxTarget;
	/**
	 * Counts lines read by readLine and readBlock; importXFS resets it, and addTaskEntry reports
	 * it as the marker line number.
	 */
	private int lineCount;
	private IBuilderModel builderModel;
	/**
	 * At most one of ifsImage and efsImage is set by the import method that was called, and
	 * directive handlers check which one is non-null to decide which attributes apply.
	 */
	private IfsImage ifsImage = null;
	private EfsImage efsImage = null;
	/**
	 * The image that every item is created in; findTargetDir reads its CPU, so it must be set
	 * before any path is resolved.
	 */
	private IBuilderImage image = null;
	/**
	 * Three states: -1 means not given, 0 means copy and 1 means any other value; parseFile maps 0
	 * to false and 1 to true on the item.
	 */
	private int dataUIP = -1;
	private int codeUIP = -1;
	/**
	 * Permission bits parsed as octal, or -1 when not given.
	 */
	private int perms = -1;
	private boolean raw = false;
	private boolean enableTaskReporting = true;
	/**
	 * Target directory for items that give no directory of their own; a prefix directive replaces
	 * it and always leaves it ending in '/'.
	 */
	private String targetLocation = BaseItem.getDefaultLocation();
	private String platform = null;
	private Vector suspiciousHostLocations = new Vector();

	public ImportXFS() {
		try {
			// If the workspace lookup throws, resource stays null; addTaskEntry then swallows the
			// resulting exception, so no markers appear.
			resource = ResourcesPlugin.getWorkspace().getRoot();

		} catch (Exception e) {
		}
		qnxTarget = QNXIdePlugin.getQnxTargetPath(null);
	}

	public void setName(String name) {
		imageName = name;
	}

	public void setStreamName(String stream) {
		streamName = stream;
	}

	public void setResource(IResource r) {
		if (r != null) {
			if (r instanceof IProject) {
				// A project also brings its own target root, so later path lookups resolve under
				// that project's root.
				qnxTarget = QNXIdePlugin.getQnxTargetPath((IProject) r);
			}
			resource = r;
		}
	}

	public void setEnableTaskReporting(boolean bEnable) {
		enableTaskReporting = bEnable;
	}

	/**
	 * Checks the name first, then the directory, then the file contents. For example, "libc.so.1"
	 * contains "lib" and ".so" and is "shlib", "foo.so" is "dll", and any name containing "fpemu"
	 * is "dll" before the other tests run.
	 */
	private String getFileType(String name, String path) {
		if (name.indexOf("fpemu") != -1) //$NON-NLS-1$ 
			return "dll"; //$NON-NLS-1$
		if (name.indexOf("lib") != -1 && name.indexOf(".so") != -1) { //$NON-NLS-1$ //$NON-NLS-2$ 
			return "shlib"; //$NON-NLS-1$
		}
		if (name.indexOf(".so.") != -1) { //$NON-NLS-1$
			return "shlib"; //$NON-NLS-1$
		}
		if (name.indexOf(".so") != -1) { //$NON-NLS-1$
			return "dll"; //$NON-NLS-1$
		}
		// Any directory string containing "etc", even inside a longer segment, makes the entry a
		// plain file.
		if (path != null && path.indexOf("etc") != -1) { //$NON-NLS-1$
			return "file"; //$NON-NLS-1$
		}
		IPath ppath = null;
		IPath fullPath = null;
		if (path != null) {
			path = expandEnvironmentVariables(path);
			ppath = new Path(path);
			// An existing host directory is used as it is; otherwise the directory is looked up
			// under the target root.
			if (ppath.toFile().exists()) {
				fullPath = ppath.append(name);
			} else {
				IPath targetPath = findTargetDir(ppath);
				if (targetPath != null) {
					fullPath = targetPath.append(name);					
				}
			}
			if (fullPath != null && fullPath.toFile().exists()) {
				try {
					// Opening the file as ELF only probes its format; an IOException marks it as a
					// plain file, while a file that cannot be found falls through to "binary".
					ElfHelper eh = new ElfHelper(fullPath.toString());
					eh.dispose();
				} catch (IOException e) {
					// not an ELF file
					return "file"; //$NON-NLS-1$
				}
			}
		}
		return "binary"; //$NON-NLS-1$
	}

	private boolean isWhiteSpace(char c) {
		if (c == ' ' || c == '\t')
			return true;
		return false;
	}

	private boolean isTokenChar(char c) {
		if (c == ']' || c == '[' || c == '=' || c == '}' || c == '{')
			return true;
		return false;
	}

	/**
	 * Each bracket, brace and '=' is a one-character token, whitespace separates tokens, and other
	 * runs of characters form a token. For example, "[+raw perms=0755] bin/ls" gives "[", "+raw",
	 * "perms", "=", "0755", "]" and "bin/ls". A token that is exactly "#" ends the line as a
	 * comment, but "#x" is kept.
	 */
	private String[] tokenizeLine(char[] line) {
		Vector tokens = new Vector(16);
		for (int i = 0; i < line.length; i++) {
			char c = line[i];
			if (isWhiteSpace(c)) {
				continue;
			}
			if (isTokenChar(c)) {
				StringBuffer tok = new StringBuffer().append(c);
				tokens.add(tok.toString());
				continue;
			}
			StringBuffer tok = new StringBuffer();
			tok.append(c);
			i++;
			while (i < line.length) {
				// Here c still holds the previous character, so "${" begins a reference that is
				// consumed through its matching '}' even if it contains spaces or '#'. For
				// example, "${HOME}/bin" is one token. An unclosed reference takes the rest of the
				// line.
				if('$' == c && i < line.length && '{' == line[i]) {
					// variable reference
					// consume all of it, including '#' characters
					int nBraces = 0;
					while(i < line.length) {
						c = line[i];
						switch(c) {
						case '{':
							++nBraces;
							break;
						case '}':
							--nBraces;
							break;
						default:
							break;
						}
						tok.append(c);
						if(nBraces == 0)
							break;
						++i;
					}
				} else {
					c = line[i];
					if (isWhiteSpace(c) || isTokenChar(c)) {
						// Stepping back leaves the outer loop's increment on the delimiter, so the
						// delimiter is handled as its own token or skipped as whitespace.
						i--;
						break;
					}
					tok.append(c);
				}
				i++;
			}
			String val = tok.toString();
			if(val.equals("#"))
				break;
			tokens.add(val);
		}
		return (String[]) tokens.toArray(new String[0]);
	}

	/**
	 * Returns an empty array only at end of stream. A blank or whitespace-only line becomes "#" so
	 * that callers skip it instead of stopping. Leading spaces and tabs are removed and each run
	 * of whitespace shrinks to its last character, so "  a \t b" becomes "a b".
	 */
	private char[] readLine(BufferedReader reader) throws IOException {
		StringBuffer buffer = new StringBuffer(256);
		String line = reader.readLine();

		lineCount++;
		if (line == null) {
			return new char[0];
		}
		buffer.append(line);
		if (buffer.length() == 0)
			buffer.append('#');
		if (buffer.length() > 0) {
			char c = buffer.charAt(0);
			/* remove all leading whitespace */
			while (buffer.length() > 0 && isWhiteSpace(c)) {
				buffer.deleteCharAt(0);
				if (buffer.length() > 0)
					c = buffer.charAt(0);
			}
			
			for (int i = 0; i < buffer.length() - 1; i++) {
				/* remove all duplicate whitespace */
				if (isWhiteSpace(buffer.charAt(i))
						&& isWhiteSpace(buffer.charAt(i + 1))) {
					// Stepping i back rechecks the same position after the delete, which collapses
					// runs longer than two.
					buffer.deleteCharAt(i--);
				}
			}

			if (buffer.length() == 0)
				buffer.append('#');
		}
		return buffer.toString().toCharArray();
	}

	/**
	 * In the block, the first non-comment line is the startup command with its arguments, the
	 * second is the proc line, and the rest is skipped up to '}' or end of stream. If the block
	 * ends before both lines are found, the image is left unchanged. This works only for an IFS
	 * image.
	 */
	private void parseSystemBlock(BufferedReader reader) throws IOException {
		String startup_line;
		char proc_line[];
		char[] buf;

		if (ifsImage == null)
			return;
		while (true) {
			buf = readLine(reader);
			// readLine has already removed indentation, so an indented closing brace is still seen
			// at index 0.
			if (buf.length == 0 || buf[0] == '}') {
				/* nothing was found */
				return;
			}

			if (buf[0] != '#') {
				startup_line = new String(buf); // First non-comment line is the startup line
				break;
			}

		}

		while (true) {
			buf = readLine(reader);
			if (buf.length == 0 || buf[0] == '}') {
				/* nothing was found */
				return;
			}

			if (buf[0] != '#') {
				proc_line = buf; // Next non-comment line holds the proc info
				break;
			}

		}

		while (true) {
			buf = readLine(reader);
			if (buf.length == 0 || buf[0] == '}') {
				/* end of the block */
				break;
			}
		}

		// The command is split at its first space, so "cmd -a -b" sets startup "cmd" and args "-a
		// -b".
		int space = startup_line.indexOf(' ');

		if (space > 0) {
			ifsImage.setStartup(startup_line.substring(0, space));
			ifsImage.setStartupArgs(startup_line.substring(space + 1));
		} else { // startup_line without any args
			ifsImage.setStartup(startup_line);
		}

		String[] tokens = tokenizeLine(proc_line);
		if (tokens.length > 0) {

			// PATH=value and LD_LIBRARY_PATH=value set the paths; the first token containing
			// "procnto" becomes the proc, and every token after it becomes an argument, each
			// followed by a space.
			for (int i = 0; i < tokens.length; i++) {
				if (tokens[i].equals("PATH")) {
					if ((i + 2 < tokens.length)
							&& tokens[i + 1].charAt(0) == '=') {
						ifsImage.setProcPath(tokens[i + 2]);
						i = i + 2;
					}
				} else if (tokens[i].equals("LD_LIBRARY_PATH")) {
					if ((i + 2 < tokens.length)
							&& tokens[i + 1].charAt(0) == '=') {
						ifsImage.setProcLdPath(tokens[i + 2]);
						i = i + 2;
					}
				} else if (tokens[i].indexOf("procnto") != -1) {
					ifsImage.setProc(tokens[i]);
					if ((i + 1 < tokens.length)) { // the remaining tokens are the proc arguments
						StringBuffer args = new StringBuffer(32);
						for (i = i + 1; i < tokens.length; i++)
							args.append(tokens[i] + " "); //$NON-NLS-1$
						ifsImage.setProcArgs(args.toString());
					}
				}
			}
		}
	}

	/**
	 * Reads raw lines, without readLine's normalization, up to one that contains '}' anywhere;
	 * that closing line is consumed and dropped. Each kept line gets "\n" appended.
	 */
	private String[] readBlock(BufferedReader reader) throws IOException {

		Vector lines = new Vector(16);
		while (true) {
			String text = reader.readLine();
			lineCount++;
			if (text == null) {
				break;
			}
			String line = text + "\n"; //$NON-NLS-1$
			if (line.length() <= 0 || line.indexOf("}") != -1) { //$NON-NLS-1$
				break;
			}
			lines.add(line);
		}
		return (String[]) lines.toArray(new String[0]);
	}

	/**
	 * Trims every line of the block and stores the joined text as an inline boot script on the IFS
	 * image.
	 */
	private void parseScriptBlock(BufferedReader reader) throws IOException {
		StringBuffer buf = new StringBuffer();
		if (ifsImage == null)
			return;
		String[] lines = readBlock(reader);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			buf.append(line);
			buf.append("\n"); //$NON-NLS-1$
		}
		ifsImage.setBootScriptInline(true);
		ifsImage.setBootScript(buf.toString());
	}

	/**
	 * Creates a task marker with priority 2 only when reporting is enabled; any failure is ignored
	 * so the import continues.
	 */
	private void addTaskEntry(String message) {
		if(enableTaskReporting) {
			try {
				IMarker marker = resource
						.createMarker("org.eclipse.core.resources.taskmarker"); //$NON-NLS-1$
				marker.setAttribute("message", message); //$NON-NLS-1$
				marker.setAttribute("priority", 2); //$NON-NLS-1$
				marker.setAttribute("location", streamName); //$NON-NLS-1$
				marker.setAttribute("lineNumber", lineCount); //$NON-NLS-1$
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Tries root/path and then root/cpu/path, accepting only an existing directory. For "usr/lib"
	 * with cpu "c", it checks root/usr/lib and then root/c/usr/lib.
	 */
	private IPath findTargetDir(IPath path) {
		String cpu = image.getCpuArch();
		IPath guess = qnxTarget.append(path);
		if (guess.toFile().exists() && guess.toFile().isDirectory()) {
			return guess;
		}
		guess = qnxTarget.append(cpu).append(path);
		if (guess.toFile().exists() && guess.toFile().isDirectory()) {
			return guess;
		}
		return null;
	}

	/**
	 * When the path shares its first segment with the target root, the root's segment count is
	 * removed from the front and "QNX_TARGET/" is prefixed. For example, with root /opt/t,
	 * "/opt/t/c/lib/a.so" becomes "QNX_TARGET/c/lib/a.so".
	 */
	private String toQnxTargetPath(String path) {
		IPath ppath = new Path(path);
		if (ppath.matchingFirstSegments(qnxTarget) > 0) {
			ppath = ppath.removeFirstSegments(qnxTarget.segmentCount());
			return new Path("QNX_TARGET/").append(ppath).toString(); //$NON-NLS-1$
		}
		return path;
	}

	/**
	 * Requires findTargetDir(hostPath) to be non-null, which parseFile checks. Walks the tree
	 * breadth first, using the vector as a queue, and creates one item per regular file. Each
	 * item's target location is hostPath plus the file's subdirectory below realPath, so
	 * root/c/lib/x/a.so found under hostPath "lib" goes to "lib/x".
	 */
	private void addAllFromDir(IPath hostPath) {
		File[] entries;
		String type;
		IBuilderItem item;
		IPath location;
		IPath realPath = findTargetDir(hostPath);
		File path;
		Vector dir = new Vector();
		dir.add(realPath.toFile());
		while (!dir.isEmpty()) {
			path = (File) dir.remove(0);
			entries = path.listFiles();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].isDirectory()) {
					dir.add(entries[i]);
				} else {
					type = getFileType(entries[i].getName(), entries[i]
							.getParent());
					item = builderModel.createItem(type, image);
					item.setName(entries[i].getName());
					location = new Path(entries[i].getParent());
					location = location.removeFirstSegments(realPath
							.segmentCount());
					item.setTargetLocation(hostPath.append(location).toString());
					item.setBuildPath(toQnxTargetPath(entries[i].getPath()));
					builderModel.addItem(item);
				}
			}
		}
	}

	/**
	 * tokens starts either with a file name or with '[' followed by an attribute list, ']' and the
	 * name. The field values are saved first and restored in the finally block, so a list given
	 * with a name affects only this entry. Ownership values stay local to this entry.
	 */
	private void parseFile(String[] tokens, BufferedReader reader)
			throws IOException {
		IBuilderItem item;
		String[] lines = null;
		String type = null;
		int first_tok = 0;
		int gid = -1;
		int uid = -1;
		boolean bOldRaw = raw;
		int nOldDataUip = dataUIP;
		int nOldCodeUip = codeUIP;
		int nOldPerms = perms;
		if (tokens[first_tok].charAt(0) == '[') {
			int i;
			for (i = first_tok + 1; i < tokens.length; i++) {
				String tok = tokens[i];
				if (tok.charAt(0) == ']')
					break;
				if (tok.indexOf("raw") != -1) { //$NON-NLS-1$
					if (tok.charAt(0) == '+') {
						raw = true;
					} else {
						raw = false;
					}
				} else {
					if (i + 2 >= tokens.length) {
						addTaskEntry("Unsupported attribute: \"" + tokens[i] + "\""); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (tokens[i + 1].charAt(0) != '=') {
						addTaskEntry("Unsupported attribute: \"" + tokens[i] + "\""); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						String value = tokens[i + 2];
						i += 2;
						if (tok.equals("type")) { //$NON-NLS-1$
							if (value.equals("link")) { //$NON-NLS-1$
								type = "symlink"; //$NON-NLS-1$
							}
						} else if (tok.equals("gid")) { //$NON-NLS-1$
								try {
									gid = Integer.parseInt(value);
								} catch (Exception e) {

								}
						} else if (tok.equals("uid")) { //$NON-NLS-1$
							try {
								uid = Integer.parseInt(value);
							} catch (Exception e) {

							}
						} else if (tok.equals("perms")) { //$NON-NLS-1$
							try {
								// Parsed in base 8, so "0755" becomes 493.
								perms = Integer.parseInt(value, 8);
							} catch (Exception e) {

							}
						} else if (tok.equals("data") || tok.equals("code")){ //$NON-NLS-1$ //$NON-NLS-2$
							if (i + 2 < tokens.length) {
								int uip;
								if (value.equals("c") //$NON-NLS-1$
										|| value.equals("copy")) {
									uip = 0;
								} else {
									uip = 1;
								}

								if (tok.indexOf("data") != -1) { //$NON-NLS-1$
									dataUIP = uip;
								} else {
									codeUIP = uip;
								}
							}
						} else {
							addTaskEntry("Unsupported attribute: \"" + tok + "\""); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
			// an attribute list without a file name keeps its settings
			if (i + 1 >= tokens.length)
				return;
			first_tok = i + 1;
		}
		try {
			Path path = new Path(tokens[first_tok]);
			// When the name resolves to a directory under the target root and no type was forced,
			// the whole directory is imported in its place.
			IPath targetDir = findTargetDir(path);
			if (targetDir != null && type == null) { 
				addAllFromDir(path);
				return;
			}
			String item_name = path.lastSegment();
			String item_path = path.removeLastSegments(1).toString();
			if (item_path.equals("."))  //$NON-NLS-1$
			{
				int nPos = 1;
				if(item_path.startsWith("./") || item_path.startsWith(".\\"))
					nPos = 2;
				item_path = item_path.substring(nPos);
			}
			if (item_path.length() == 0)
				item_path = null;
			String build_path = null;
			if (type == null)
				type = getFileType(item_name, item_path);
	
			// The "name = source" form. "= {" makes an inline file from the following block; for a
			// symlink, the right side is the link target.
			if (first_tok + 2 < tokens.length) {
				if (tokens[first_tok + 1].charAt(0) == '=') {
					if (tokens[first_tok + 2].charAt(0) == '{') {
						type = "file"; //$NON-NLS-1$
						lines = readBlock(reader);
					} else if (type.equals("symlink")) { //$NON-NLS-1$ 
						build_path = tokens[first_tok + 2];
					} else {
						path = new Path(tokens[first_tok + 2]);
						// When the host file's name differs, a symlink with the requested name is
						// added, and the main item takes the host name. The symlink's build path
						// is the host path when it starts with '/' or has a drive colon, and
						// otherwise targetLocation plus the host name.
						if (!path.lastSegment().equals(item_name)) {
							item = builderModel.createItem("symlink", image); //$NON-NLS-1$
							if (item_path != null)
								item.setTargetLocation(item_path);
							item.setName(item_name);
							
							item_name = path.lastSegment();
							
							if ((tokens[first_tok + 2].charAt(0) == '/') ||
								(tokens[first_tok + 2].length() > 1 && tokens[first_tok + 2].charAt(1) == ':')) { // fully qualified
								item.setBuildPath(tokens[first_tok + 2]);
								item_path = path.removeLastSegments(1).toString();
							} else { // just assume relative path
								item.setBuildPath(targetLocation + item_name);
								item_path = null; // default targetLocation
							}
							builderModel.addItem(item);
						} else if (isAbsolutePath(tokens[first_tok + 2])) {
							build_path = tokens[first_tok + 2];
						}						
					}
				}
			} else {
				// A lone name is treated as a host path: "bin/ls" has build path "bin/ls" and name
				// "ls", and it goes to the default targetLocation.
				if (item_path != null) {
					build_path = item_path + '/' + item_name;
				}
				item_path = null;				
			}
			item = builderModel.createItem(type, image);
			if (item != null) {
				// lines is set only on the '{' branch, which forced type "file", so the item is
				// expected to be a FileItem.
				if (lines != null) {
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < lines.length; i++)
						buf.append(lines[i]);
					((FileItem) item).setInlineData(buf.toString());
				}
				item.setRaw(raw);
				if (item_name != null) {
					item.setName(item_name);
				}
				if (item_path != null) {
					item.setTargetLocation(item_path);
				} else {
					item.setTargetLocation(targetLocation);
				}
				if (build_path != null) {
					item.setBuildPath(build_path);
					// The build path is expanded before the existence check, so "${VAR}/x" is
					// checked against the real directory; the unexpanded string is what gets
					// recorded.
					if (!type.equals("symlink") && !new File(expandEnvironmentVariables(build_path)).exists()) //$NON-NLS-1$
						suspiciousHostLocations.add(build_path);
				}
				if (gid != -1) {
					item.setGID(gid);
				}
				if (uid != -1) {
					item.setUID(uid);
				}
				if (perms != -1) {
					item.setFilePerms(perms);
				}

				if (codeUIP != -1) {
					if (codeUIP == 0)
						item.setCodeUIP(false);
					else
						item.setCodeUIP(true);
				}
				if (dataUIP != -1) {
					if (dataUIP == 0)
						item.setDataUIP(false);
					else
						item.setDataUIP(true);
				}
				builderModel.addItem(item);
			} else {
				System.out
						.println("Unable to create new item of type: " + type); //$NON-NLS-1$
			}
		} finally {
			raw = bOldRaw;
			dataUIP = nOldDataUip;
			codeUIP = nOldCodeUip;
			perms = nOldPerms;
		}
	}
	
	/**
	 * True when the path contains '/' or '\' anywhere, so "a/b" also counts.
	 */
	private static boolean isAbsolutePath(String path) {
		if(path.indexOf('\\') < 0 && path.indexOf('/') < 0)
			return false;
		return true;
	}
	
	/**
	 * Replaces the leftmost ${NAME} with EnvironmentReader.getEnvVar(NAME) and scans again from
	 * the start until no reference remains. For example, "${HOME}/x" with HOME=/h gives "/h/x". A
	 * nested reference such as ${A_${B}} has its inner name expanded first, and then the result is
	 * looked up.
	 */
	static String expandEnvironmentVariables(String text) {
		int nPos;
	
		// do variable substitution
		while((nPos = text.indexOf("${")) >= 0) {
			int nBraces = 1;
			boolean		hasEmbeddedVars = false;
			boolean closed = false;
			for(int i = nPos + 2; i < text.length(); ++i) {
				if('$' == text.charAt(i)) {
					if(i + 1 < text.length() && '{' == text.charAt(i + 1)) {
						++nBraces;
						hasEmbeddedVars = true;
					}
				} else if('}' == text.charAt(i))
					--nBraces;
				if(nBraces == 0) {
					String subst;
					if(hasEmbeddedVars) {
						subst = EnvironmentReader.getEnvVar(expandEnvironmentVariables(text.substring(nPos + 2, i)));
					} else {
						subst = EnvironmentReader.getEnvVar(text.substring(nPos + 2, i));
					}
					text = new StringBuffer(text.substring(0, nPos)).append(subst).append(text.substring(i + 1)).toString();
					closed = true;
					break;
				}
			}
			// an unterminated reference is left as it is
			if(!closed)
				break;
		}
		return text;
	}
	
	/**
	 * tokens[0] is "[". Attributes are read up to "]"; image attributes apply only when the
	 * matching image type was created, while data, code and prefix change fields that persist for
	 * later lines. If a token is not recognized and the line is not a script or virtual directive,
	 * the whole line is passed to parseFile, which reads the attribute list again itself.
	 */
	private void parseDirective(String[] tokens, BufferedReader reader)
			throws IOException {
		boolean is_script = false;
		boolean is_bootstrap = false;
		String tok = null;

		for (int i = 1; i < tokens.length; i++) {
			tok = tokens[i];
			if (tok.equals("]")) { //$NON-NLS-1$
				break;
			}
			if (isTokenChar(tok.charAt(0))) {
				continue;
			}
			if (tok.indexOf("script") != -1) { //$NON-NLS-1$
				is_script = true;
			} else if (ifsImage != null && tok.equals("virtual")) { //$NON-NLS-1$
				is_bootstrap = true;
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					// The value is split at the first ',' or, if there is none, at the first '/':
					// "a,b" sets CPU "a" and boot "b". A value with neither, or that starts with
					// the separator, sets nothing.
					int comma = tokens[i + 2].indexOf(',');
					if (comma < 0) {
						comma = tokens[i + 2].indexOf('/');
					}
					if (comma > 0) {
						ifsImage.setCpuArch(tokens[i + 2].substring(0, comma));
						ifsImage.setBoot(tokens[i + 2].substring(comma + 1));
					}
					i = i + 2;
				}
			} else if (efsImage != null && tok.equals("spare_blocks")) { //$NON-NLS-1$
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					efsImage.setSpareBlocks(tokens[i + 2]);
					i = i + 2;
				}
			} else if (efsImage != null && tok.equals("block_size")) { //$NON-NLS-1$
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					efsImage.setBlockSize(tokens[i + 2]);
					i = i + 2;
				}
			} else if (efsImage != null && tok.equals("max_size")) { //$NON-NLS-1$
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					efsImage.setMaxSize(tokens[i + 2]);
					i = i + 2;
				}
			} else if (efsImage != null && tok.equals("min_size")) { //$NON-NLS-1$
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					efsImage.setMinSize(tokens[i + 2]);
					i = i + 2;
				}
			} else if (efsImage != null && tok.equals("filter")) { //$NON-NLS-1$
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					efsImage.setFilter(tokens[i + 2]);
					i = i + 2;
				}

			} else if(ifsImage != null && tok.indexOf("compress") != -1) { //$NON-NLS-1$
				int nCompressionType;
				// A leading '+' selects compression type 3; otherwise it is 0 unless the token
				// is followed by "=N".
				if(tok.charAt(0) == '+') {
					nCompressionType = 3;
				} else {
					nCompressionType = 0;
					if(i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
						try {
							nCompressionType = Integer.parseInt(tokens[i + 2]);
						} catch(NumberFormatException ex){}
						i = i + 2;
					}
					ifsImage.setCompressionType(3);
				}	
				ifsImage.setCompressionType(nCompressionType);
				
			} else if (ifsImage != null && tok.equals("image")) { //$NON-NLS-1$
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					ifsImage.setImageAddr(new IfsAddrSpaceSpec(tokens[i + 2]));
					i = i + 2;
				}
			} else if(tok.equals("data") || tok.equals("code")) { //$NON-NLS-1$ //$NON-NLS-2$ 
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					// Any value starting with 'c' means copy (0); anything else means 1.
					int uip = tokens[i + 2].charAt(0) == 'c' ? 0 : 1;
					if (tok.indexOf("data") != -1) { //$NON-NLS-1$
						dataUIP = uip;
					} else {
						codeUIP = uip;
					}
					i = i + 2;
				}
			} else if (tok.equals("ram")) { //$NON-NLS-1$ 
				// ignored
			} else if (tok.equals("prefix")) { //$NON-NLS-1$
				if (i + 2 < tokens.length && tokens[i + 1].charAt(0) == '=') {
					targetLocation = tokens[i + 2];
					i = i + 2;
					if(targetLocation.charAt(targetLocation.length() - 1) != '/') {
						targetLocation = new StringBuffer(targetLocation).append('/').toString();
					}
				}
			} else {
				if(!is_script && !is_bootstrap) {
					parseFile(tokens, reader);
					return;
				}
			}
		}

		// The block is read only when the line ends in '{'; otherwise the directive sets flags
		// only.
		if (is_script) {
			if (tokens[tokens.length - 1].charAt(0) == '{') {
				parseScriptBlock(reader);
			}
		} else if (is_bootstrap) {
			if (tokens[tokens.length - 1].charAt(0) == '{') {
				parseSystemBlock(reader);
			}
		}
	}

	/**
	 * The loop ends only at end of stream, because readLine turns blank lines into "#" rather than
	 * returning an empty array.
	 */
	private void importXFS(InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		char[] line;
		lineCount = 0;
		for (line = readLine(reader); line.length > 0; line = readLine(reader)) {
			String[] tokens;
			if (line[0] == '#' || line[0] == '\n' || line[0] == '\r')
				continue;
			tokens = tokenizeLine(line);
			if (tokens.length > 0) {
				if (tokens[0].equals("[")) { //$NON-NLS-1$
					parseDirective(tokens, reader);
				} else {
					parseFile(tokens, reader);
				}
			}

		}
	}

	public void importIFS(InputStream stream) throws IOException {
		// setModel must be called first. The model's "ifs" image is cast to IfsImage and becomes
		// the target for every item.
		ifsImage = (IfsImage) builderModel.createImage("ifs"); //$NON-NLS-1$
		ifsImage.setName(imageName);
		image = ifsImage;
		importXFS(stream);
	}

	public void importEFS(InputStream stream) throws IOException {
		efsImage = (EfsImage) builderModel.createImage("efs"); //$NON-NLS-1$
		efsImage.setName(imageName);
		// EFS build files do not name a CPU, so the one from setPlatform is applied before
		// parsing, because findTargetDir reads it.
		if (platform != null)
			efsImage.setCpuArch(platform);
		image = efsImage;
		importXFS(stream);
	}

	/**
	 * CPU of an imported EFS image; an EFS build file does not name one.
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Host paths given in the imported file that name no existing file.
	 */
	public String[] getSuspiciousHostLocations() {
		// Returns a new array, so later imports do not change a result that was already returned.
		return (String[]) suspiciousHostLocations.toArray(new String[0]);
	}

	public void setModel(IBuilderModel model) {
		builderModel = model;
	}

	public IBuilderModel getModel() {
		return builderModel;
	}

}
