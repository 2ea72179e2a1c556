/*
 * Holds the images and items of one project in insertion order, with a listener list, a key/value
 * data map and a three-part format version. load empties the model, parses the XML and attaches
 * each image and item; toXML writes them back in list order with the current version. Every add or
 * delete goes through attach or an explicit removal, and each fires an event to the model's
 * listeners. Images and items report their own changes through handleEvent, which passes each one
 * on. save and refresh tie the model to the project's PROJECT_FILENAME.
 */
package com.alrarix.tools.ide.builder.internal.core;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderImageFactory;
import com.alrarix.tools.ide.builder.core.BuilderItemFactory;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderModelEventListener;
import com.alrarix.tools.ide.builder.core.events.BuilderModelAddEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelChangeEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelImageNameEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelRemoveEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The builder model of one System Builder project, kept in its project.bld file as
 * &lt;builder-project version="1.0.0"&gt; holding an &lt;images&gt; and an &lt;items&gt; element.
 * Items refer to their image by name. The model listens to its images and items and hands their
 * events on to its own listeners; an image rename is carried over to the items of the image.
 */
public class BuilderModel implements IBuilderModel, IBuilderModelEventListener {

	private IProject project;
	private List images = new ArrayList();
	private List items = new ArrayList();
	/**
	 * Duplicates are not checked, so a listener added twice receives each event twice.
	 */
	private List listeners = new ArrayList();
	/**
	 * setProject stores the project here under DATA_IPROJECT, next to any keys callers set.
	 */
	private Map data = new HashMap();
	// A model made in memory has the current format; one read from a file has the file's version
	// (0.0.0 when the file gives none, so that it is migrated).
	private int versionMajor = VERSION_MAJOR;
	private int versionMinor = VERSION_MINOR;
	private int versionMicro = VERSION_MICRO;

	public BuilderModel(IProject project) {
		setProject(project);
	}

	public void addListener(IBuilderModelEventListener listener) {
		listeners.add(listener);
	}

	public boolean removeListener(IBuilderModelEventListener listener) {
		return listeners.remove(listener);
	}

	public void fireEvent(BuilderModelEvent event) {
		// Listeners are called from a copy, so a listener that adds or removes listeners during an
		// event does not disturb this loop.
		IBuilderModelEventListener[] copy = (IBuilderModelEventListener[])listeners.toArray(new IBuilderModelEventListener[listeners.size()]);
		for (int i = 0; i < copy.length; i++) {
			copy[i].handleEvent(event);
		}
	}

	/**
	 * Events of the images and items of this model.
	 */
	public void handleEvent(BuilderModelEvent event) {
		// On a rename every item that named the old image is moved to the new name: image "ifs1"
		// renamed "boot" moves items with image "ifs1" to "boot".
		if (event instanceof BuilderModelImageNameEvent) {
			String oldName = ((BuilderModelImageNameEvent)event).getOldName();
			String newName = ((IBuilderImage)event.getSource()).getName();
			IBuilderItem[] all = getItems();
			for (int i = 0; i < all.length; i++) {
				if (all[i].getImage().equals(oldName)) {
					all[i].setImage(newName);
				}
			}
		}
		// Forwarded after the items are updated, so listeners already see the new image names.
		fireEvent(event);
	}

	public InputStream toXML() {
		StringBuffer buf = new StringBuffer(4096);
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		// The version comes from the fields: 1, 0 and 0 give version="1.0.0", and a file loaded as
		// 0.0.0 is written as 0.0.0 until setVersion is called.
		buf.append("<builder-project version=\"").append(versionMajor).append('.').append(versionMinor) //$NON-NLS-1$
			.append('.').append(versionMicro).append("\">\n"); //$NON-NLS-1$
		buf.append("  <images>\n"); //$NON-NLS-1$
		for (Iterator i = images.iterator(); i.hasNext();) {
			buf.append(((IBuilderImage)i.next()).toXML("")); //$NON-NLS-1$
		}
		buf.append("  </images>\n  <items>\n"); //$NON-NLS-1$
		for (Iterator i = items.iterator(); i.hasNext();) {
			buf.append(((IBuilderItem)i.next()).toXML("", null)); //$NON-NLS-1$
		}
		buf.append("  </items>\n</builder-project>\n"); //$NON-NLS-1$
		// Encoded as UTF-8 to match the declaration written at the top.
		return new ByteArrayInputStream(buf.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Replaces the content of the model with the one the XML holds. Unreadable XML leaves the
	 * model empty and is logged.
	 */
	public void parseXML(InputStream xml) {
		IStatus status = load(xml);
		if (!status.isOK() && BuilderCorePlugin.getDefault() != null) {
			BuilderCorePlugin.log(status);
		}
	}

	private IStatus load(InputStream xml) {
		// The old content is dropped first, and the version is zeroed so that a missing or
		// malformed version attribute leaves 0.0.0.
		clear();
		versionMajor = versionMinor = versionMicro = 0;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External DTDs are not loaded and entity references are not expanded. A parser
			// without this feature throws here, and the catch below leaves the model empty.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(xml).getDocumentElement();
			// A missing attribute gives "", which splits into one part, and "1.0" gives two parts;
			// both keep 0.0.0. A non-numeric part throws and fails the whole load.
			String[] version = root.getAttribute("version").split("\\."); //$NON-NLS-1$ //$NON-NLS-2$
			if (version.length == 3) {
				versionMajor = Integer.parseInt(version[0]);
				versionMinor = Integer.parseInt(version[1]);
				versionMicro = Integer.parseInt(version[2]);
			}
			// Walks two levels: the root's children, then their element children. Only "image"
			// under "images" and "item" under "items" are read; anything else is skipped.
			for (Node list = root.getFirstChild(); list != null; list = list.getNextSibling()) {
				for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;
					if ("images".equals(list.getNodeName()) && "image".equals(node.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$
						// A factory result of null is skipped without an error.
						IBuilderImage image = BuilderImageFactory.createImage(this, node);
						if (image != null)
							attach(image);
					} else if ("items".equals(list.getNodeName()) && "item".equals(node.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$
						IBuilderItem item = BuilderItemFactory.createItem(node);
						if (item != null)
							attach(item);
					}
				}
			}
		} catch (Exception e) {
			// Any failure empties the model, so no half-read content is kept.
			clear();
			return new Status(IStatus.ERROR, BuilderCorePlugin.PLUGIN_ID, "Unable to read the System Builder model: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			try {
				// The stream is closed on every path, so callers hand it over and must not reuse
				// it.
				xml.close();
			} catch (IOException e) {
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Fires no event. load uses attach directly, while addItem and addImage fire their own events
	 * after it.
	 */
	private void attach(IBuilderImage image) {
		image.setModel(this);
		images.add(image);
		image.addListener(this);
	}

	private void attach(IBuilderItem item) {
		item.setModel(this);
		items.add(item);
		item.addListener(this);
	}

	/**
	 * Listeners are detached before the lists are emptied, so dropped images and items no longer
	 * forward events. No remove events are fired.
	 */
	private void clear() {
		for (Iterator i = images.iterator(); i.hasNext();)
			((IBuilderImage)i.next()).removeListener(this);
		for (Iterator i = items.iterator(); i.hasNext();)
			((IBuilderItem)i.next()).removeListener(this);
		images.clear();
		items.clear();
	}

	/**
	 * Reloads the model from the project's project.bld, dropping unsaved changes.
	 */
	public IStatus refresh() {
		if (project == null)
			return Status.OK_STATUS;
		IFile file = project.getFile(BuilderCorePlugin.PROJECT_FILENAME);
		if (!file.exists()) {
			// A missing file gives an empty model but leaves the version fields as they were.
			clear();
			return Status.OK_STATUS;
		}
		try {
			// getContents(true) reads the file even if it is out of sync with the workspace; load
			// closes the stream.
			return load(file.getContents(true));
		} catch (CoreException e) {
			return e.getStatus();
		}
	}

	public IStatus save(IProgressMonitor monitor) {
		if (project == null)
			return new Status(IStatus.ERROR, BuilderCorePlugin.PLUGIN_ID, "The model belongs to no project."); //$NON-NLS-1$
		return saveAs(project.getFile(BuilderCorePlugin.PROJECT_FILENAME), monitor);
	}

	public IStatus saveAs(IFile newFile, IProgressMonitor monitor) {
		try {
			// An existing file is overwritten with local history kept; otherwise it is created.
			// Both calls force the write.
			if (newFile.exists())
				newFile.setContents(toXML(), true, true, monitor);
			else
				newFile.create(toXML(), true, monitor);
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
		setData(DATA_IPROJECT, project);
	}

	/**
	 * Duplicates are not checked, so adding the same item twice lists it twice.
	 */
	public void addItem(IBuilderItem item) {
		attach(item);
		fireEvent(new BuilderModelAddEvent(item));
	}

	public IBuilderItem[] getItems() {
		return (IBuilderItem[])items.toArray(new IBuilderItem[items.size()]);
	}

	public IBuilderItem[] getItems(String itemType) {
		return select(itemType, null, false);
	}

	public IBuilderItem[] getItems(IBuilderImage image) {
		// The image is matched by name, so any image with that name selects the same items.
		return select(null, image.getName(), false);
	}

	/**
	 * Callers pass the item type first and the image name second.
	 */
	public IBuilderItem[] getItems(String itemType, String imageName) {
		return select(itemType, imageName, false);
	}

	/**
	 * Items of the image (any image when null) whose type is the given one (any type when null),
	 * or, with exclude, whose type is not the given one.
	 */
	private IBuilderItem[] select(String type, String imageName, boolean exclude) {
		// Example: type "shlib" and image "ifs1" give the shlib items of ifs1; with exclude they
		// give every other item of ifs1.
		List result = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext();) {
			IBuilderItem item = (IBuilderItem)i.next();
			if (imageName != null && !imageName.equals(item.getImage()))
				continue;
			// Without exclude, items of another type are skipped; with exclude, items of this type
			// are skipped. A null type skips nothing.
			if (type != null && type.equals(item.getType()) == exclude)
				continue;
			result.add(item);
		}
		return (IBuilderItem[])result.toArray(new IBuilderItem[result.size()]);
	}

	public IBuilderItem getItem(IBuilderItem item) {
		// Matched with equals; the model's own instance is returned, not the argument.
		int index = items.indexOf(item);
		return (index < 0) ? null : (IBuilderItem)items.get(index);
	}

	public IBuilderItem getItem(String buildItemName) {
		return getItem(buildItemName, null);
	}

	public IBuilderItem getItem(String buildItemName, String image) {
		for (Iterator i = items.iterator(); i.hasNext();) {
			IBuilderItem item = (IBuilderItem)i.next();
			// The first item in insertion order wins; a null image matches any image.
			if (item.getName().equals(buildItemName) && (image == null || image.equals(item.getImage())))
				return item;
		}
		return null;
	}

	/**
	 * Creates an item of the given type ("binary", "shlib" ...) for this model without adding it.
	 */
	public IBuilderItem createItem(String type) {
		// The item knows its model but is not listed, so getItem cannot find it until addItem is
		// called; ProjectCreator.createModel adds libc.so before looking it up for the symlink.
		IBuilderItem item = BuilderItemFactory.createItem(type);
		if (item != null)
			item.setModel(this);
		return item;
	}

	public IBuilderItem createItem(String type, IBuilderImage image) {
		IBuilderItem item = createItem(type);
		if (item != null && image != null)
			item.setImage(image);
		return item;
	}

	/**
	 * Creates an image of the given type ("ifs" or "efs") and adds it to the model.
	 */
	public IBuilderImage createImage(String type) {
		// Unlike createItem, the image is added at once and an add event is fired.
		IBuilderImage image = BuilderImageFactory.createImage(this, type);
		if (image != null)
			addImage(image);
		return image;
	}

	public IBuilderImage duplicateImage(String toDuplicate, String dupeName) {
		return BuilderImageFactory.duplicateImage(this, toDuplicate, dupeName);
	}

	public boolean deleteItem(String name) {
		boolean deleted = false;
		// Iterates over a copy because each deletion removes from the list. Every item with the
		// name is deleted, in any image.
		IBuilderItem[] all = getItems();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().equals(name))
				deleted |= deleteItem(all[i]);
		}
		return deleted;
	}

	public boolean deleteItem(IBuilderItem theItem) {
		// A null item or one not held (by equals) returns false and fires nothing.
		if (theItem == null || !items.remove(theItem))
			return false;
		theItem.removeListener(this);
		fireEvent(new BuilderModelRemoveEvent(theItem));
		return true;
	}

	public void deleteItems(IBuilderItem[] theItems) {
		for (int i = 0; i < theItems.length; i++)
			deleteItem(theItems[i]);
	}

	public boolean deleteImage(String name, boolean deleteItems) {
		IBuilderImage image = getImage(name);
		return image != null && deleteImage(image, deleteItems);
	}

	/**
	 * The editor learns of a deleted image from a change event of an image the model no longer
	 * holds.
	 */
	public boolean deleteImage(IBuilderImage image, boolean deleteItems) {
		// Removes the image first, then the items of its name, each with its own remove event, and
		// last the image's change event.
		if (image == null || !images.remove(image))
			return false;
		image.removeListener(this);
		if (deleteItems)
			deleteItems(getItems(image));
		fireEvent(new BuilderModelChangeEvent(image));
		return true;
	}

	/**
	 * An image of another model comes with its items.
	 */
	public void addImage(IBuilderImage image) {
		// Read before attach, which sets the image's model to this one.
		IBuilderModel from = image.getModel();
		attach(image);
		// Example: an image of model A added to model B brings A's items for that image name; each
		// fires an add event before the image's own add event.
		if (from != null && from != this) {
			IBuilderItem[] its = from.getItems(image);
			for (int i = 0; i < its.length; i++)
				addItem(its[i]);
		}
		fireEvent(new BuilderModelAddEvent(image));
	}

	public IBuilderImage[] getImages() {
		return (IBuilderImage[])images.toArray(new IBuilderImage[images.size()]);
	}

	public IBuilderImage[] getImages(String imageType) {
		List result = new ArrayList();
		for (Iterator i = images.iterator(); i.hasNext();) {
			IBuilderImage image = (IBuilderImage)i.next();
			// imageType must not be null, since equals is called on it.
			if (imageType.equals(image.getType()))
				result.add(image);
		}
		return (IBuilderImage[])result.toArray(new IBuilderImage[result.size()]);
	}

	public IBuilderImage getImage(String imageName) {
		for (Iterator i = images.iterator(); i.hasNext();) {
			IBuilderImage image = (IBuilderImage)i.next();
			if (image.getName().equals(imageName))
				return image;
		}
		return null;
	}

	public IBuilderImage getImage(IBuilderImage image) {
		// Falls back to a name lookup, which may return a different image of the same name, or
		// null.
		return images.contains(image) ? image : getImage(image.getName());
	}

	public int getVersionMajor() {
		return versionMajor;
	}

	public int getVersionMinor() {
		return versionMinor;
	}

	public int getVersionMicro() {
		return versionMicro;
	}

	public void setVersion(int mjr, int mnr, int mrc) {
		versionMajor = mjr;
		versionMinor = mnr;
		versionMicro = mrc;
	}

	public void setData(String key, Object object) {
		data.put(key, object);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	/**
	 * The image name comes first here, the opposite of getItems(String, String).
	 */
	public IBuilderItem[] getExclusive(String imageName, String type) {
		return select(type, imageName, true);
	}

	public IBuilderItem[] getInclusive(String imageName, String type) {
		return select(type, imageName, false);
	}

	/**
	 * Detaches from all images and items and drops listeners and data, including the project
	 * entry; the project field itself is kept.
	 */
	public void dispose() {
		clear();
		listeners.clear();
		data.clear();
	}
}
