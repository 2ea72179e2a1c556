/*
 * Supplies a template's icon as image data by reading the icon entry from the template's zip
 * archive. getStream opens the archive and wraps the entry's stream so that closing the stream
 * also closes the archive. getImageData decodes that stream and then closes it.
 */
package com.alrarix.tools.ide.qde.templates.ui.internal;

import com.alrarix.tools.ide.qde.templates.core.ICodeTemplate;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

public class TemplateImageDescriptor extends ImageDescriptor {
	private ICodeTemplate template;
	
	public TemplateImageDescriptor(ICodeTemplate templateInput) {
		super();
		
		template = templateInput;
	}

	/*
	 * @see ImageDescriptor#getImageData() 
	 */
	public ImageData getImageData() {
		InputStream in = getStream();
		if (in != null) {
			try {
				return new ImageData(in);
			} finally {
				// A failure while closing makes the method return null even after decoding
				// succeeded.
				try { in.close(); } catch (IOException e) { return null; }
			}
		}
		return null;
	}
	
	/**
	 * Returns null when there is no template, when the archive cannot be opened, or when it has no
	 * entry named by the template's icon file; in the missing-entry case the archive is closed at
	 * once.
	 */
	private InputStream getStream() {
		InputStream is = null;
		if (template != null) {
			try {
				final ZipFile templateArchive = new ZipFile(template.getTemplateArchive()
						, ZipFile.OPEN_READ);
				ZipEntry zipEntryIconFile = templateArchive.getEntry(template.getIconFile());
				if( zipEntryIconFile != null ){
					is = new FilterInputStream(templateArchive.getInputStream(zipEntryIconFile)) {
						public void close() throws IOException {
							try {
								super.close();
							} finally {
								templateArchive.close();
							}
						}
					};
				} else {
					templateArchive.close();
				}
			} catch (IOException e) {
			}
		}
		
		return is;
	}
}
