/*
 * Reads a legacy System Builder model from the project's XML model file and indexes it so it can
 * be migrated. The constructor parses the file and the builder properties. It then groups image
 * elements by their name attribute and item elements by their image attribute, and builds combine
 * settings for every image that has a combine child. Callers query these indexes through the
 * package-private getters. Each bootscript resolved through bootscript is remembered, so that
 * delete can remove it, or hand it to a prompter, together with the model file. The static helpers
 * turn attribute strings into nulls, defaults, enums and integers.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.migration;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.utils.DOMUtil;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Maps2;
import com.alrarix.tools.utils.collect.Multimaps2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class OldModelReader {
	
	private static final String MODEL_FILE = "project.bld";
	
	private final IProject project;
	private Element builderXML;
	private BuilderProperties metadata;
	/**
	 * Empty defaults keep the lookups working when the model has no images section: getImage
	 * returns null and getImageNames is empty.
	 */
	private Map<String, Element> images = Collections.emptyMap();
	/**
	 * With no items section, getItems returns an empty list for any image name instead of failing.
	 */
	private ListMultimap<String, Element> items = ImmutableListMultimap.of();
	/**
	 * A linked set keeps bootscripts in the order they were resolved and holds a file only once,
	 * however often it is referenced.
	 */
	private Set<IFile> bootscripts = Sets.newLinkedHashSet();
	private Map<String, ImageCombineProperties> combinations = Maps.newHashMap();

	OldModelReader(IProject project) throws CoreException {
		super();
		
		this.project = project;
		
		try {
			builderXML = loadXML(project.getFile(MODEL_FILE));
			metadata = new BuilderProperties(project);
		} catch (Exception e) {
			// Both XML and properties failures are reported as one CoreException, so callers
			// handle a single checked type.
			throw new CoreException(CorePlugin.error("Error loading legacy System Builder model.", e));
		}
		
		// The order matters: parseCombinations iterates the images map that sliceAndDice fills.
		sliceAndDice();
		parseCombinations();
	}
	
	//
	// Model-parsing support
	//
	
	private void sliceAndDice() {
		Element imagesElem = DOMUtil.getFirstChildElement(builderXML,
				"images");
		if (imagesElem != null) {
			this.images = Maps2.map(DOMUtil.getElements(imagesElem,
					"image"), attributeValue("name"));
		}

		Element itemsElem = DOMUtil.getFirstChildElement(builderXML,
				"items");
		if (itemsElem != null) {
			items = Multimaps2.mapLists(DOMUtil.getElements(itemsElem,
					"item"), attributeValue("image"));
		}
	}

	IProject getProject() {
		return project;
	}

	Collection<String> getImageNames() {
		return images.keySet();
	}

	/**
	 * The metadata is handled first, through the same prompter. Either way the bootscript set ends
	 * up empty, so a second call does not touch those files again.
	 */
	void delete(IDeletePrompter prompter) throws CoreException {
		metadata.delete(prompter);
		
		IFile modelFile = project.getFile(MODEL_FILE);
		if (prompter == null) {
			// With no prompter the files are deleted at once, without force and keeping local
			// history.
			modelFile.delete(false, true, null);
			
			for (Iterator<IFile> iter = bootscripts.iterator(); iter.hasNext();) {
				iter.next().delete(false, true, null);
				// Each bootscript leaves the set only after its own delete succeeded, so if one
				// fails the remaining files stay recorded.
				iter.remove();
			}
		} else {
			// With a prompter the files are only queued for it, and the prompter decides what is
			// removed.
			prompter.add(modelFile);
			prompter.addAll(bootscripts);
			bootscripts.clear();
		}
	}

	/**
	 * Returns the document's root element. The stream is closed in the finally block even when
	 * parsing throws, and any error from close is ignored.
	 */
	static Element loadXML(IFile file) throws Exception {
		Element result = null;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder parser = factory.newDocumentBuilder();
		
		InputStream input = null;
		try {
			input = file.getContents();
			
			Document doc = parser.parse(input);
			result = doc.getDocumentElement();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// don't care
				}
			}
		}
		
		return result;
	}

	private void parseCombinations() {
        // For an image whose combine child has imagesToCombineWith="efs1, efs2", the result is
        // imagesToCombineWith {"efs1","efs2"} with combining enabled. A blank or missing list
        // gives an empty array and disables it.
        for (Map.Entry<String, Element> next : images.entrySet()) {
            Element xml = child(next.getValue(), "combine");
            if (xml != null) {
                ImageCombineProperties combo = new ImageCombineProperties();
                combinations.put(next.getKey(), combo);
                
                combo.ifsName = next.getKey();
                combo.cpu = ExportXFS.getCPU(next.getValue()).cpu();
                
                combo.iplFileName = get(xml, "ipl");
                combo.iplPadSize = get(xml, "iplPad");
                // get maps blank attributes to null, so IPL is enabled only when a non-blank ipl
                // attribute exists. The final image is enabled the same way, by imageFormat.
                combo.iplEnable = !StringUtil.isBlank(combo.iplFileName);
                
                combo.finalOffset = get(xml, "offset");
                combo.finalFormat = get(xml, "imageFormat");
                combo.finalEnable = !StringUtil.isBlank(combo.finalFormat);
                
                combo.efsAlignment = get(xml, "efsAlign");
                
                String efsList = get(xml, "imagesToCombineWith");
                Iterable<String> efses = StringUtil.isBlank(efsList) ? Collections.<String>emptyList() : 
                	Iterables.transform(Arrays.asList(efsList.split(",")), Functions2.trim());
                combo.imagesToCombineWith = Iterables.toArray(efses, String.class);
                combo.enableCombineWithOtherImages = combo.imagesToCombineWith.length > 0;
            }
        }
	}

	static Function<Element, String> attributeValue(final String attr) {
		return new Function<Element, String>() {
			public String apply(Element from) {
				return from.getAttribute(attr);
			}
		};
	}
	
	/**
	 * getAttribute yields an empty string for a missing attribute, so a null value never matches.
	 */
	static Predicate<Element> attributeValue(final String attr, final String value) {
		return new Predicate<Element>() {
			public boolean apply(Element input) {
				return Objects.equal(value, input.getAttribute(attr));
			}
		};
	}

	//
	// Model navigation support
	//
	
	BuilderProperties getMetadata() {
		return metadata;
	}
	
	Element getImage(String name) {
		return images.get(name);
	}
	
	ImageCombineProperties getImageCombination(String imageName) {
	    return combinations.get(imageName);
	}
	
	ImageKind getImageKind(Element image) {
		return ImageKind.get(image.getAttribute("type"));
	}
	
	List<Element> getItems(String image) {
		return items.get(image);
	}

	Element getItem(String image, String name) {
		return Iterables2.any(getItems(image), attributeValue("name", name));
	}
	
	/**
	 * The path in the element's text is resolved against the project. A file that does not exist
	 * is an error, and an existing one is remembered for delete.
	 */
	IFile bootscript(Element bootscript) throws CoreException {
		String filename = text(bootscript).trim();
		IFile result = getProject().getFile(filename);
		if (!result.exists()) {
			throw new CoreException(CorePlugin.error(
				new StringBuilder("Unable to open external bootscript ").append(filename).toString(),
				null));
		}
		bootscripts.add(result);
		return result;
	}

	//
	// Utilities
	//
	
	static Element child(Element element, String name) {
		return DOMUtil.getFirstChildElement(element, name);
	}
	
	static boolean isHostDirectory(Element element) {
		return "host_directory".equals(get(element, "type"));
	}

	/**
	 * Any type other than directory or symlink, including a missing one, counts as a plain file.
	 */
	static TypeKind fileType(Element element) {
		TypeKind result = TypeKind.FILE;
		
		String type = get(element, "type");
		if ("directory".equals(type)) {
			result = TypeKind.DIR;
		} else if ("symlink".equals(type)) {
			result = TypeKind.LINK;
		}
		
		return result;
	}
	
	/**
	 * A missing or unrecognised type yields NONE.
	 */
	static BinaryKind binaryType(Element element) {
		BinaryKind result = BinaryKind.NONE;
		
		String type = get(element, "type");
		if ("binary".equals(type)) {
			result = BinaryKind.EXECUTABLE;
		} else if ("shlib".equals(type)) {
			result = BinaryKind.SHLIB;
		} else if ("dll".equals(type)) {
			result = BinaryKind.DLL;
		}
		
		return result;
	}
	
	static boolean is(Element element, String attr, boolean defaultValue) {
		String result = element.getAttribute(attr);
		// Blank falls back to the default. Any other text except a case-insensitive "true" gives
		// false, so "yes" gives false.
		return StringUtil.isBlank(result) ? defaultValue : Boolean.valueOf(result).booleanValue();
	}
	
	static String text(Element element) {
		return DOMUtil.getChildText(element).trim();
	}
	
	static String get(Element element, String attr) {
		String result = element.getAttribute(attr);
		if (StringUtil.isBlank(result)) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Because get already turns blank into null, the default covers both a missing and a blank
	 * attribute.
	 */
	static String get(Element element, String attr, String defaultValue) {
		String result = get(element, attr);
		if (StringUtil.isBlank(result)) {
			result = defaultValue;
		}
		
		return result;
	}
	/**
	 * A missing or blank attribute gives -1. Text that is not an integer throws
	 * NumberFormatException.
	 */
	static int getInt(Element element, String attr) {
		String result = get(element, attr);
		return (result == null) ? -1 : Integer.parseInt(result);
	}
}
