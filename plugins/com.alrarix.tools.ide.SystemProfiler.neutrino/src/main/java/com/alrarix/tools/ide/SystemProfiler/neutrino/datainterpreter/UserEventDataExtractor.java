/*
 * Builds a data extractor for user trace events from a format string found in an XML definition,
 * and passes all four IDataExtractor queries on to a StringFormatDataExtractor built from that
 * string. The constructor adapts the event provider to an IResource. getUserEventFormatting then
 * loads the XML for that resource and caches the parsed DOM per provider in a static weak map. It
 * picks the eventclass element whose id equals the class id, then the child whose id equals the
 * event code. If there is no XML, no matching class, code or sformat attribute, or parsing or
 * conversion fails, the fixed default format is used.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.StringFormatDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin.PropertiesEventDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.io.InputStream;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserEventDataExtractor implements IDataExtractor
{

	/**
	 * Fallback format returned by every failure path of getUserEventFormatting.
	 */
	private static final String defaultUserEvent = "%1s0 string %4u1d d0 %4u1d d1"; //$NON-NLS-1$
	StringFormatDataExtractor fStringDataExtractor;
	IResource fResource;
	/**
	 * Parsed DOM per event provider, shared by all instances; weak keys let an entry go once its
	 * provider is no longer referenced elsewhere.
	 */
	static WeakHashMap fProviderToDOMMap = new WeakHashMap();
	
	/**
	 * Holds the IResource Class after the first lookup so later constructions skip Class.forName.
	 */
	static Class cachedResourceClass;
	
	public UserEventDataExtractor(ITraceEventProvider eventProvider, int eventClass, int eventCode) throws Exception
	{
		super();
		Class resourceClass = cachedResourceClass;
		if (resourceClass == null) {
			try {
				resourceClass = Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// Rethrown as an Error, not an Exception, so a caller that catches Exception does
				// not swallow it.
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedResourceClass = resourceClass;
		}
		// The provider must adapt to a resource because the XML definition is found through it;
		// otherwise the constructor throws and no extractor is made.
		IResource resource = (IResource) eventProvider.getAdapter(resourceClass);
		if (resource == null) {
			throw new Exception("No resource"); //$NON-NLS-1$
		}
		fResource = resource;
		// The format is chosen once here, and every later query uses this same string extractor.
		String format = getUserEventFormatting(eventProvider, resource, eventClass, eventCode);
		fStringDataExtractor = new StringFormatDataExtractor(format);
		
	}
	protected String getUserEventFormatting(ITraceEventProvider eventProvider, IResource resource, int eventClass, int eventCode) {
		// A cache hit skips reading and parsing; a failed parse is never stored, so it is tried
		// again on the next construction for that provider.
		Document document = (Document) fProviderToDOMMap.get(eventProvider);
		if (document == null) {
			InputStream inputSource = UserEventUtil.getUserDataDefinitionXMLString(resource);
			if (inputSource == null) {
				return defaultUserEvent;
			}
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs from the mapping file
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				factory.setExpandEntityReferences(false);
				document = factory.newDocumentBuilder().parse(inputSource);
				// Only successfully parsed documents are cached.
				fProviderToDOMMap.put(eventProvider, document);
			} catch (Exception e) {
				return defaultUserEvent;
			} finally {
				try {
					// The stream is closed whether parsing succeeded or failed; errors from close
					// are ignored.
					inputSource.close();
				} catch (Exception e) {
				}
			}
		}
		// The eventclass elements anywhere in the document are scanned in order; the first whose
		// id matches wins.
		NodeList classNodes = document.getElementsByTagName("eventclass"); //$NON-NLS-1$
		NodeList classNode = null;
		for (int i = 0; i < classNodes.getLength(); i++) {
			Node node = classNodes.item(i);
			NamedNodeMap attributes = node.getAttributes();
			if (attributes != null) {
				Node idNode = attributes.getNamedItem("id"); //$NON-NLS-1$
				// Integer.decode accepts decimal, hex with 0x or # and octal with a leading zero,
				// so "6" and "0x6" both match class 6.
				int id = Integer.decode(idNode.getNodeValue()).intValue();
				if (id == eventClass) {
					classNode = node.getChildNodes();
					break;
				}
			}
		}
		if (classNode == null) {
			return defaultUserEvent;
		}

		// Child text nodes have null attributes and are passed over; elements without an id are
		// skipped.
		for (int i = 0; i < classNode.getLength(); i++) {
			Node node = classNode.item(i);
			NamedNodeMap attributes = node.getAttributes();
			if (attributes != null) {
				Node idNode = attributes.getNamedItem("id"); //$NON-NLS-1$
				if (idNode == null) {
					continue;
				}
				int id = Integer.decode(idNode.getNodeValue()).intValue();
				if (id == eventCode) {
					Node formatNode = attributes.getNamedItem("sformat"); //$NON-NLS-1$
					if (formatNode == null) {
						// A matching code with no sformat is skipped so that a later child with
						// the same id can still supply one.
						continue;
					}
					String formatString = formatNode.getNodeValue();
					try {
						// New-style strings are returned unchanged; old-style ones are converted
						// and entry 1 of the result is used, with the default if fewer than two
						// entries come back.
						if (PropertiesEventDataExtractor.isNewFormatStyleString(formatString)) {
							return formatString;
						} else {
							String[] sFormattedString = PropertiesEventDataExtractor.convertOriginalFormatToFormattedString(formatString);
							if (sFormattedString != null && sFormattedString.length > 1) {
								return sFormattedString[1];
							} else {
								return defaultUserEvent;
							}
						}
					} catch (Exception e) {
						// The offending string is logged before falling back to the default.
						SystemProfilerCorePlugin.log("Bad user event string format: " + formatString); //$NON-NLS-1$
						return defaultUserEvent;
					}
				}				
			}
		}
		
		// Reached when no child of the class matched the event code.
		return defaultUserEvent;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor#getAllDataDefinitions()
	 */
	public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
		// Each IDataExtractor method only forwards to the extractor built from the chosen format.
		return fStringDataExtractor.getAllDataDefinitions(event);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor#getAllKeys()
	 */
	public String[] getAllKeys(TraceEvent event) {
		return fStringDataExtractor.getAllKeys(event);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor#getDataDefinition(java.lang.String)
	 */
	public IDataDefinition getDataDefinition(String key) {
		return fStringDataExtractor.getDataDefinition(key);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor#getDataResult(java.lang.String, byte[], int, boolean)
	 */
	public IDataResult getDataResult(String key, byte[] data, int zeroOffset, boolean isle) {
		return fStringDataExtractor.getDataResult(key, data, zeroOffset, isle);
	}
}
