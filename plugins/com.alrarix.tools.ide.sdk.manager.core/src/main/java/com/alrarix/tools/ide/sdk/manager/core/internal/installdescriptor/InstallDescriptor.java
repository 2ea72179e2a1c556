/*
 * Reads an XML install descriptor from a file or remote URI and turns it into the repositories the
 * SDK manager can offer. SDK, simulator and runtime repository elements each become a repository
 * entry, with recommended versions collected only for SDK repositories. Plugin repository elements
 * are indexed by release stream. Loading happens once in the constructor, and the getters then
 * expose the collections filled during parsing.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.internal.IP2Helper;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InstallDescriptor {
	/**
	 * Holds SDK repositories first, then simulator repositories, then runtime repositories, in
	 * document order within each group.
	 */
	Collection<SdkComponentRepository> repositories = Lists.newArrayList();
	/**
	 * Keyed by stream name. When two plugin repository elements share a stream, the later one
	 * replaces the earlier.
	 */
	Map<String, PluginRepository> pluginRepositoryMap = new HashMap<String, PluginRepository>();
	IP2Helper p2helper;

	public InstallDescriptor(URI uri, IP2Helper p2helper) throws ProvisionException {
		this.p2helper = p2helper;
		load(uri);
	}

	private void load(URI uri) throws ProvisionException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream instream = null;
		try 
		{
			// File URIs are opened directly, while other URIs first go through redirect handling.
			if (URIUtil.isFileURI(uri)) {
				instream = new FileInputStream(new File(uri));
			} else {
				uri = SdkManagerUtils.handleURIRedirect(uri);
				// A null result from redirect handling ends loading quietly, leaving both
				// collections empty and raising no error.
				if (uri == null) return;
				instream = uri.toURL().openStream();
			}

			if (instream == null) {
				SdkManagerCorePlugin.error("Couldn't locate install descriptor: " + uri, null);
				return;
			}
			// the descriptor may come from a remote site, so external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(instream);
			// Only the first installDescriptor element is used. If there is none, the null element
			// makes the next call throw, and the catch below turns that into a ProvisionException.
			Element installDescriptorElement = (Element) document.getElementsByTagName("installDescriptor").item(0);

			// getElementsByTagName matches descendants at any depth, not only direct children, and
			// the same holds for the recommended, simulator, runtime and plugin lookups.
			NodeList sdkRepositoryList = installDescriptorElement.getElementsByTagName("sdkRepository");
			for (int i = 0; i < sdkRepositoryList.getLength(); i++) 
			{
				Element sdkRepositoryElement = (Element) sdkRepositoryList.item(i);
				String name = sdkRepositoryElement.getAttribute("name");
				String location = sdkRepositoryElement.getAttribute("location");
				String metadataCacheLocation = sdkRepositoryElement.getAttribute("metadataCacheLocation");
				List<ExtendedVersion> recommended = Lists.newArrayList();
				NodeList recommendedList = sdkRepositoryElement.getElementsByTagName("recommended");
				for (int j = 0; j < recommendedList.getLength(); j++) 
				{
					Element recommendedElement = (Element) recommendedList.item(j);
					recommended.add(ExtendedVersion.parseString(recommendedElement.getAttribute("version")));
				}
				repositories.add(new SdkComponentRepository(name, location, recommended, metadataCacheLocation, p2helper));
			}
			
			NodeList simRepositoryList = installDescriptorElement.getElementsByTagName("simulatorRepository");
            for (int i = 0; i < simRepositoryList.getLength(); i++) 
            {
                Element sdkRepositoryElement = (Element) simRepositoryList.item(i);
                String name = sdkRepositoryElement.getAttribute("name");
                String location = sdkRepositoryElement.getAttribute("location");
                String metadataCacheLocation = sdkRepositoryElement.getAttribute("metadataCacheLocation");
                // Simulator and runtime repositories carry a null recommended list, so callers of
                // getRecommended must allow null.
                repositories.add(new SdkComponentRepository(name, location, null, metadataCacheLocation, p2helper));
            }
            
            NodeList runtimeRepositoryList = installDescriptorElement.getElementsByTagName("runtimeRepository");
            for (int i = 0; i < runtimeRepositoryList.getLength(); i++) 
            {
                Element sdkRepositoryElement = (Element) runtimeRepositoryList.item(i);
                String name = sdkRepositoryElement.getAttribute("name");
                String location = sdkRepositoryElement.getAttribute("location");
                String metadataCacheLocation = sdkRepositoryElement.getAttribute("metadataCacheLocation");
                repositories.add(new SdkComponentRepository(name, location, null, metadataCacheLocation, p2helper));
            }

			NodeList pluginRepositoryList = installDescriptorElement.getElementsByTagName("pluginRepository");
			if (pluginRepositoryList.getLength() > 0) {
				for (int i = 0; i < pluginRepositoryList.getLength(); i++) 
				{
					Element pluginRepositoryElement = (Element) pluginRepositoryList.item(i);
					String sdkRepository = pluginRepositoryElement.getAttribute("sdkRepository");
					String iu = pluginRepositoryElement.getAttribute("iu");
					String fullRepositoryPath = pluginRepositoryElement.getAttribute("fullRepositoryPath");
					PluginRepository pluginRepository = new PluginRepository(sdkRepository, iu, fullRepositoryPath);
					String stream = pluginRepositoryElement.getAttribute("stream");
					// A missing stream attribute reads as an empty string and maps to Gold, the
					// same default used for components.
					if(stream.isEmpty()) {
						stream = "Gold";
					}
					pluginRepositoryMap.put(stream, pluginRepository);
				}
			}
		} catch (Exception e) {
			SdkManagerCorePlugin.error("Error loading install descriptor: " + uri, e);
			// I/O failures become InstallDescriptorLoadException, a ProvisionException subclass
			// that callers can catch separately. Every other failure, including parse errors, is
			// wrapped in a plain ProvisionException, and both are logged first.
			if(e instanceof IOException){
				throw new InstallDescriptorLoadException(e);
			} else {
				throw new ProvisionException("Error loading install descriptor.", e);
			}
		} finally 
		{
			// Close failures are only logged, so they never hide an exception already in flight or
			// fail a successful load.
			if (instream != null) {
				try
				{
					instream.close();
				} catch (IOException e) {
					SdkManagerCorePlugin.error("Error loading install descriptor: " + uri, e);
				}
			}
		}
	}

	public Collection<SdkComponentRepository> getRepositories() {
		return repositories;
	}

	public Map<String, PluginRepository> getPluginRepositoryMap() {
		return pluginRepositoryMap;
	}

	@Override
	public String toString() {
		return (repositories != null) ? repositories.toString() : null;
	}

	/**
	 * Marks a descriptor that could not be read because of an I/O error, reusing that error's
	 * message.
	 */
	public static class InstallDescriptorLoadException extends ProvisionException {
		private static final long serialVersionUID = -3727296170811899524L;
		public InstallDescriptorLoadException(Exception e) {
			super(e.getMessage(), e);
		}
	}
}
