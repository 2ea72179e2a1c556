/*
 * Stand-in for CDT's TemplateCore (CDT is not served): a project template being run. It reads the
 * template's file (<template label description><property-group .../><process type><simple name
 * value/><complex name>...</complex></process></template>), keeps the values the wizard pages give
 * it, and runs the template's processes in order: each process type is looked up among those
 * contributed to org.eclipse.cdt.core.templateProcessTypes (id: contributing bundle + '.' + name),
 * and each $(key) in an argument is replaced by the value stored under key.
 */
package org.eclipse.cdt.core.templateengine;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TemplateCore {
	private static final Pattern MACRO = Pattern.compile("\\$\\(([^)]+)\\)"); //$NON-NLS-1$
	private final TemplateInfo info;
	private final URL url;
	private final Element root;
	private final Map<String, String> valueStore = new HashMap<>();

	public TemplateCore(TemplateInfo info) throws CoreException {
		this.info = info;
		this.url = info.getTemplateURL();
		try (InputStream in = url.openStream()) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Cannot read template " + url, e)); //$NON-NLS-1$
		}
		for (Element group : getPropertyGroupList())
			for (Element property : children(group, "property")) //$NON-NLS-1$
				valueStore.put(property.getAttribute("id"), property.getAttribute("default")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public TemplateInfo getTemplateInfo() {
		return info;
	}

	public String getTemplateId() {
		return info.getTemplateId();
	}

	public String getLabel() {
		return root.getAttribute("label"); //$NON-NLS-1$
	}

	public String getDescription() {
		return root.getAttribute("description"); //$NON-NLS-1$
	}

	/** The template's property-group elements: each is one page of inputs (property elements). */
	public List<Element> getPropertyGroupList() {
		return children(root, "property-group"); //$NON-NLS-1$
	}

	/** The values the processes' arguments and the files they copy take their $(key) from. */
	public Map<String, String> getValueStore() {
		return valueStore;
	}

	/** A file beside the template's file. */
	public URL getTemplateResource(String path) throws CoreException {
		try {
			return new URL(url, path);
		} catch (java.net.MalformedURLException e) {
			throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	/** The text with each $(key) of the value store replaced by its value; unknown keys stay. */
	public String expand(String text) {
		Matcher m = MACRO.matcher(text);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String value = valueStore.get(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** Runs the processes in order; stops at the first that fails and returns its status. */
	public IStatus executeTemplateProcesses(IProgressMonitor monitor) {
		List<Element> processes = children(root, "process"); //$NON-NLS-1$
		SubMonitor sub = SubMonitor.convert(monitor, processes.size());
		for (Element process : processes) {
			String type = process.getAttribute("type"); //$NON-NLS-1$
			try {
				ProcessRunner runner = createRunner(type);
				runner.process(this, arguments(process), type, sub.split(1));
			} catch (CoreException e) {
				return e.getStatus();
			} catch (RuntimeException e) {
				return new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, type + ": " + e, e); //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}

	private ProcessArgument[] arguments(Element parent) {
		List<ProcessArgument> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if ("simple".equals(e.getTagName())) //$NON-NLS-1$
				out.add(new ProcessArgument(e.getAttribute("name"), expand(e.getAttribute("value")))); //$NON-NLS-1$ //$NON-NLS-2$
			else if ("complex".equals(e.getTagName())) //$NON-NLS-1$
				out.add(new ProcessArgument(e.getAttribute("name"), arguments(e))); //$NON-NLS-1$
		}
		return out.toArray(new ProcessArgument[0]);
	}

	private static ProcessRunner createRunner(String type) throws CoreException {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CCorePlugin.PLUGIN_ID, "templateProcessTypes")) //$NON-NLS-1$
			if ((e.getContributor().getName() + '.' + e.getAttribute("name")).equals(type)) //$NON-NLS-1$
				return (ProcessRunner) e.createExecutableExtension("processRunner"); //$NON-NLS-1$
		throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "No template process type " + type)); //$NON-NLS-1$
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(((Element) n).getTagName()))
				out.add((Element) n);
		return out;
	}
}
