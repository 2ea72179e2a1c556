/*
 * Carries a file's contents inline, either in memory or in a workspace file at
 * Overrides/<image>/<name> in the model's project. getInlineData prefers the in-memory string and
 * falls back to reading that file once saveInlineDataToFile has marked the data as stored. Setting
 * the data to null deletes the file. toXML writes the contents as the element body, and parseXML
 * reads them back from the element's first child.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class FileItem extends BaseItem implements IBuilderItem, Cloneable {

	public FileItem() {
		super();
	}

	public String getInlineData() {
		if (inlinedData != null)
			return inlinedData;
		else if (bStoredInFile) {
			InputStream stream = null;
			try {
				IFile file = getExternalStorage();
				if (file.exists()) {
					stream = file.getContents();
					StringBuffer sb = new StringBuffer();
					int c;
					// Each byte becomes one char, so bytes above 0x7F become single Latin-1
					// characters instead of being decoded as a multibyte encoding.
					while ((c = stream.read()) != -1)
						sb.append((char) c);
					return sb.toString();
				}
			} catch (CoreException e) {
				BuilderCorePlugin.log(e);
			} catch (IOException e) {
				BuilderCorePlugin.log(e);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						BuilderCorePlugin.log(e);
					}
				}
			}
		}
		// Also returned when the stored file is missing or reading failed and was logged.
		return null;
	}

	public boolean hasInlineData() {
		if ((inlinedData != null) || (bStoredInFile))
			return true;
		else
			return false;
	}

	public void setInlineData(String d) {
		inlinedData = d;
		// clearing the data also deletes its external storage
		if ((d == null) && (bStoredInFile)) {
			try {
				IFile file = getExternalStorage();
				file.delete(true, null);
			} catch (CoreException e) {
				BuilderCorePlugin.log(e);
			}
			bStoredInFile = false;
		}

		fireChangeEvent();
	}

	private String inlinedData;
	private boolean bStoredInFile = false;

	static final public String inlineSubOption = "inline";

	public String getType() {
		return "file";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#toXML(java.lang.String,
	 *      java.lang.String)
	 */
	public String toXML(String add_on, String in) {
		// Ignores the in argument. When no data is held the body is null, which gives a
		// self-closing element.
		return super.toXML(add_on, this.getInlineData());
	}

	public void parseXML(Node node) {
		super.parseXML(node);
		setInlineData(XmlHelper.textNodeToString(node.getFirstChild()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.builder.internal.core.items.BaseItem#clone()
	 */
	public Object clone() {
		// The copy starts with the original's field values. Setting the data again gives it its
		// own in-memory text, read from the stored file when only that exists.
		Object o = super.clone();
		if (o != null) {
			((FileItem) o).setInlineData(this.getInlineData());
		}
		return o;
	}

	public boolean saveInlineDataToFile() throws CoreException {
		boolean rc = false;
		if (inlinedData != null) {
			// getBytes uses the platform default charset. The data also stays in memory after
			// saving, so later reads return it without touching the file.
			InputStream stream = new ByteArrayInputStream(inlinedData
					.getBytes());
			IFile file = getExternalStorage();
			if (file != null) {
				if (file.exists()) {
					file.setContents(stream, true, false, null);
				} else {
					file.create(stream, true, null);
				}
				rc = true;
				bStoredInFile = true;
			}
		} else
			rc = true;
		return rc;
	}

	private IFile getExternalStorage() throws CoreException {
		IBuilderModel m = getModel();
		if (m == null)
			return null;

		// Creates any missing folders as a side effect, so even a read can add Overrides folders
		// to the project. Returns null when there is no model.
		IFolder folder = m.getProject().getFolder("Overrides");
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
		folder = folder.getFolder(getImage());
		if (!folder.exists()) {
			folder.create(true, true, null);
		}

		return folder.getFile(getName());

	}

	public String[] getSubOptions() {
		if (hasInlineData())
			return new String[] { inlineSubOption };
		else
			return super.getSubOptions();
	}
}
