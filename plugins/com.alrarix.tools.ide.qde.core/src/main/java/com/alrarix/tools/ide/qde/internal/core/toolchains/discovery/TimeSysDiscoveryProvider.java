/*
 * Discovers GCC toolchains from XML manifests in a fixed directory under the user's home. Each
 * *.xml file becomes a TimeStormManifest, which SAX-parses the file and builds a toolchain working
 * copy through the caller's factory. ToolchainCreator drives this lazily as the returned iterable
 * is walked. Each successful parse also stores the manifest URI in the provider's shared map,
 * keyed by the toolchain's bin directory plus tool prefix, and getDiscoveryURI reads it back from
 * there. So getDiscoveryURI finds a toolchain only after its manifest has been parsed by iterating
 * getDiscoveredToolchains.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains.discovery;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.utils.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A discovery provider for TimeSys GCC toolchains.
 * 
 */
public class TimeSysDiscoveryProvider implements IToolchainDiscoveryProvider {

	/**
	 * Turns a manifest into its toolchain and shares the provider's prefix map, so parsing
	 * registers source URIs as a side effect.
	 */
	private static class ToolchainCreator
			implements Function<TimeStormManifest, IForeignToolchainWorkingCopy> {

		private final IToolchainDiscoveryProvider.Factory factory;

		private final Map<IPath, URI> prefixPathToSourceURI;

		ToolchainCreator(IToolchainDiscoveryProvider.Factory factory, Map<IPath, URI> prefixPathToSourceURI) {
			super();
			this.factory = factory;
			this.prefixPathToSourceURI = prefixPathToSourceURI;
		}

		@Override
		public IForeignToolchainWorkingCopy apply(TimeStormManifest from) {
			// Yields null for a manifest that fails to parse or lacks required data, so consumers
			// of the iterable can see null entries.
			return (from.parse(factory, prefixPathToSourceURI)) ? from.getToolchain() : null;
		}

	}

	/**
	 * Keyed by getPrefixPath of each parsed toolchain; a later manifest with the same key replaces
	 * the earlier URI.
	 */
	private final Map<IPath, URI> prefixPathToSourceURI = Maps.newHashMap();

	@Override
	public Iterable<? extends IForeignToolchainWorkingCopy> getDiscoveredToolchains(
			final IToolchainDiscoveryProvider.Factory factory) throws CoreException {

		// Lazy: no file is read or parsed until the result is iterated, and each new iteration
		// runs the transforms again.
		return Iterables.transform(getTimeStormManifests(), new ToolchainCreator(factory, prefixPathToSourceURI));
	}

	@Override
	public URI getDiscoveryURI(IForeignToolchain toolchain) {
		// Returns null when no parsed manifest produced a toolchain with the same prefix path.
		return prefixPathToSourceURI.get(getPrefixPath(toolchain));
	}

	private Iterable<TimeStormManifest> getTimeStormManifests() {
		File[] xmls = null;
		// Resolves to <home>/.timesys/timestorm/toolchains; a missing directory or a plain file
		// there yields no manifests.
		IPath path = new Path(System.getProperty("user.home")).append(".timesys/timestorm/toolchains"); //$NON-NLS-1$
		File dir = path.toFile();
		if (dir.exists() && dir.isDirectory()) {
			xmls = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// The suffix match is case-sensitive, so "a.XML" is skipped.
					return name.endsWith(".xml"); //$NON-NLS-1$
				}
			});
		}

		Iterable<TimeStormManifest> result;
		// listFiles returns null on an I/O error, and that case is handled the same as an empty
		// directory.
		if (xmls == null || xmls.length == 0) {
			result = Collections.emptyList();
		} else {
			result = Iterables.transform(Arrays.asList(xmls), new Function<File, TimeStormManifest>() {
				public TimeStormManifest apply(File from) {
					return new TimeStormManifest(from);
				}

			});
		}

		return result;
	}

	/**
	 * Builds the map key from the bin directory, appending the tool prefix as a segment unless it
	 * is blank; e.g. "/opt/tc/bin" and "arm-" give "/opt/tc/bin/arm-". Registration and lookup
	 * both use this method, so their keys match.
	 */
	private static IPath getPrefixPath(IForeignToolchain toolchain) {
		IPath result = toolchain.getBinDirectory();
		if (!StringUtil.isBlank(toolchain.getToolPrefix())) {
			result = result.append(toolchain.getToolPrefix());
		}

		return result;
	}

	/**
	 * A simple extractor for the information that we need from a TimeSys manifest.
	 */
	private static class TimeStormManifest {

		/**
		 * Set to null after the first parse attempt, so each manifest object reads its file at
		 * most once.
		 */
		private File file;

		private boolean valid;

		private IForeignToolchainWorkingCopy toolchain;

		TimeStormManifest(File file) {
			this.file = file;
		}

		boolean parse(IToolchainDiscoveryProvider.Factory factory, Map<IPath, URI> prefixPathToSourceURI) {

			// A repeat call skips parsing and returns the outcome of the first attempt, without
			// registering the URI again.
			boolean result = valid;

			if (file != null) {
				try {
					XMLHandler handler = new XMLHandler();

					// Do not resolve external entities or DTDs
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
					parserFactory.newSAXParser().parse(file, handler);

					// Returns null unless the handler saw all four required values.
					toolchain = handler.createToolchain(factory, file);
					result = valid = (toolchain != null);
					if (result) {
						prefixPathToSourceURI.put(getPrefixPath(toolchain), file.toURI());
					}
				} catch (Exception e) {
					// Any parse, I/O or factory failure is logged and not rethrown; on a first
					// attempt the result stays false.
					QdeCorePlugin.log(e, NLS.bind("Failed to parse TimeSys toolchain manifest file {0}", file.getAbsolutePath())); //$NON-NLS-1$
				} finally {
					file = null;
				}
			}

			return result;
		}

		IForeignToolchainWorkingCopy getToolchain() {
			return toolchain;
		}

		private static class XMLHandler extends DefaultHandler {

			/**
			 * Matches the run of non-alphanumeric characters at the very end of a name.
			 */
			private final Pattern namePattern = Pattern.compile("[^\\p{Alnum}]+$"); //$NON-NLS-1$

			private String id;

			private String name;

			private String path;

			private String gcc;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// Elements are matched on qName, and a later toolchain or CC tool element
				// overwrites earlier values, even with null when an attribute is missing.
				if ("toolchain".equals(qName)) { //$NON-NLS-1$
					id = attributes.getValue("id"); //$NON-NLS-1$
					name = attributes.getValue("name"); //$NON-NLS-1$
					path = attributes.getValue("path"); //$NON-NLS-1$
				} else if ("tool".equals(qName)) { //$NON-NLS-1$
					String type = attributes.getValue("type"); //$NON-NLS-1$
					if ("CC".equals(type)) {
						gcc = attributes.getValue("name");
					}
				}
			}

			IForeignToolchainWorkingCopy createToolchain(
					Factory factory, File source) {

				IForeignToolchainWorkingCopy result = null;

				// All four values are required; the tool path is the toolchain path with the CC
				// tool name appended.
				if ((id != null) && (name != null) && (path != null) && (gcc != null)) {
					// One match is enough; e.g. a tool named "arm-gcc" qualifies whatever the id
					// and name say.
					if (gcc.endsWith("gcc") || name.contains("GCC") || id.contains("-gcc")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						result = factory.createToolchain(ToolchainKind.GCC, new Path(path).append(gcc), source.toURI());

						if (result != null) {
							// Strip trailing non-alphanumeric characters from the name
							String tcName = name;
							Matcher m = namePattern.matcher(tcName);
							// The m.start() > 0 check keeps a name made only of non-alphanumerics
							// as it is; e.g. "ARM GCC 4.8 - " becomes "ARM GCC 4.8", while "--"
							// stays "--".
							if (m.find() && (m.start() > 0)) {
								tcName = tcName.substring(0, m.start());
							}

							result.setName(tcName);
						}
					}
				}

				return result;
			}
		}
	}
}
