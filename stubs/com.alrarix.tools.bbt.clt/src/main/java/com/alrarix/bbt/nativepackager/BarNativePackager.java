/*
 * Stand-in for the tablet SDK's native packager (blackberry-nativepackager), run by the IDE as a
 * main class in a child JVM. It writes a BAR: a zip with META-INF/MANIFEST.MF, made from the
 * application descriptor (bar-descriptor.xml: id, name, versionNumber, buildId, author, authorId and
 * its asset elements, those of the -configuration too) and the files named on the command line
 * (bare names, "-e local target", "-C folder files..."). The descriptor's env elements (var, value;
 * those of the -configuration too) go into the manifest as "Entry-Point-Env-<var>: value", the
 * environment the device starts the entry point with. "@file" reads the arguments from a file,
 * one a line. -listManifest prints a BAR's manifest, -targetFileMap prints the files' places in the
 * package. Options the stand-in has no use for (-debugHost, -env, -arg, -runtimeWrapper,
 * -platformVersion) are accepted and not recorded.
 */
package com.alrarix.bbt.nativepackager;

import com.alrarix.bbt.packager.AbstractPackager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BarNativePackager extends AbstractPackager {

	public static final String VERSION = "1.0.0";

	public static void main(String[] args) {
		System.exit(new BarNativePackager().run(args, System.out));
	}

	public int run(String[] args, PrintStream out) {
		try {
			List<String> a = new ArrayList<String>();
			for (String arg : args) {
				if (arg.startsWith("@"))
					a.addAll(Files.readAllLines(new File(arg.substring(1)).toPath(), StandardCharsets.UTF_8));
				else
					a.add(arg);
			}
			if (a.contains("-version")) {
				out.println("BarNativePackager version " + VERSION);
				return 0;
			}
			if (a.get(0).equals("-listManifest")) {
				printManifest(readManifest(new File(a.get(1))), out);
				return 0;
			}
			return packageBar(a, out);
		} catch (Exception e) {
			out.println("Error: " + e.getMessage());
			return 1;
		}
	}

	private int packageBar(List<String> a, PrintStream out) throws Exception {
		boolean map = a.contains("-targetFileMap");
		boolean printManifest = a.contains("-packageManifest");
		String bar = null, configuration = null, target = "bar", architecture = null, token = null, descriptor = null;
		boolean devMode = false;
		// package path -> local file
		Map<String, File> assets = new LinkedHashMap<String, File>();
		File folder = new File(System.getProperty("user.dir"));
		for (int i = 0; i < a.size(); i++) {
			String arg = a.get(i);
			switch (arg) {
			case "-package":
			case "-targetFileMap":
				bar = a.get(++i).equals("-packageManifest") ? a.get(++i) : a.get(i);
				break;
			case "-configuration":
				configuration = a.get(++i);
				break;
			case "-target":
				target = a.get(++i);
				break;
			case "-platformArchitecture":
				architecture = a.get(++i);
				break;
			case "-debugToken":
				token = a.get(++i);
				break;
			case "-devMode":
				devMode = true;
				break;
			case "-debugHost":
			case "-env":
			case "-arg":
			case "-runtimeWrapper":
			case "-platformVersion":
				i++;
				break;
			case "-e":
				assets.put(a.get(i + 2), new File(a.get(i + 1)));
				i += 2;
				break;
			case "-C":
				folder = new File(a.get(++i));
				break;
			default:
				if (descriptor == null && arg.endsWith(".xml"))
					descriptor = arg;
				else
					assets.put(arg, new File(folder, arg));
			}
		}
		if (descriptor == null)
			throw new IOException("No application descriptor given");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(descriptor));
		Element root = doc.getDocumentElement();
		String id = text(root, "id");
		if (id == null)
			throw new IOException(descriptor + ": the package id is not set");
		String entryPoint = null;
		for (Element asset : elements(root, "asset")) {
			if (!inConfiguration(asset, configuration))
				continue;
			String dest = asset.getTextContent().trim();
			assets.put(dest, new File(asset.getAttribute("path")));
			if ("true".equals(asset.getAttribute("entry")))
				entryPoint = dest;
		}

		Map<String, String> manifest = new LinkedHashMap<String, String>();
		manifest.put("Archive-Manifest-Version", "1.5");
		manifest.put("Archive-Created-By", "BarNativePackager " + VERSION);
		String author = text(root, "author"), authorId = text(root, "authorId");
		if (devMode && token != null) {
			Map<String, String> t = readManifest(new File(token));
			author = t.get("Package-Author");
			authorId = t.get("Package-Author-Id");
		}
		manifest.put("Package-Author", author);
		manifest.put("Package-Author-Id", authorId);
		manifest.put("Package-Name", id);
		String build = text(root, "buildId");
		manifest.put("Package-Version", text(root, "versionNumber") + (build != null ? "." + build : ""));
		manifest.put("Package-Type", "application");
		manifest.put("Package-Id", generatePackageId(id, target.equals("bar-debug")));
		if (architecture != null)
			manifest.put("Package-Architecture", architecture);
		manifest.put("Application-Name", text(root, "name"));
		manifest.put("Application-Development-Mode", Boolean.toString(devMode));
		if (entryPoint != null) {
			manifest.put("Entry-Point-Type", "Qnx/Elf");
			manifest.put("Entry-Point", entryPoint);
		}
		for (Element env : elements(root, "env"))
			if (inConfiguration(env, configuration))
				manifest.put("Entry-Point-Env-" + env.getAttribute("var"), env.getAttribute("value"));
		manifest.values().removeIf(v -> v == null);

		if (map || printManifest) {
			if (map)
				for (Map.Entry<String, File> e : assets.entrySet())
					out.println("target_map:" + e.getKey() + "=" + e.getValue().getAbsolutePath());
			if (printManifest)
				printManifest(manifest, out);
			return 0;
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bar))) {
			zip.putNextEntry(new ZipEntry(MANIFEST));
			PrintStream m = new PrintStream(zip, false, "UTF-8");
			printManifest(manifest, m);
			m.flush();
			zip.closeEntry();
			for (Map.Entry<String, File> e : assets.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(Files.readAllBytes(e.getValue().toPath()));
				zip.closeEntry();
			}
		}
		out.println("Info: Package created: " + bar);
		return 0;
	}

	private static List<Element> elements(Element root, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = root.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			result.add((Element) nodes.item(i));
		return result;
	}

	/** Whether the element is the descriptor's own or one of the configuration's. */
	private static boolean inConfiguration(Element element, String configuration) {
		Node parent = element.getParentNode();
		boolean inConfiguration = parent instanceof Element && ((Element) parent).getTagName().equals("configuration");
		return !inConfiguration || ((Element) parent).getAttribute("name").equals(configuration);
	}

	/** The text of the root's first child element of that name, null when there is none. */
	private static String text(Element root, String name) {
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				return n.getTextContent().trim();
		return null;
	}
}
