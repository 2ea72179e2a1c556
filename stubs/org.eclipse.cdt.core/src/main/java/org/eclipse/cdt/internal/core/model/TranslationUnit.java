/*
 * Part of the stand-in for CDT's C model (CDT is not served): a C/C++ source or header file; its
 * #include directives are read from the file text.
 */
package org.eclipse.cdt.internal.core.model;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TranslationUnit extends CElement implements ITranslationUnit {
	private static final Pattern INCLUDE = Pattern.compile("^\\s*#\\s*include\\s*([<\"])([^>\"]+)[>\"]", Pattern.MULTILINE); //$NON-NLS-1$

	TranslationUnit(ICElement parent, IFile file) {
		super(parent, file.getName(), file);
	}

	TranslationUnit(ICElement parent, String name) {
		super(parent, name, null);
	}

	/** The file's location on disk, whose text is read. */
	IPath getLocation() {
		return resource.getLocation();
	}

	@Override
	public int getElementType() {
		return C_UNIT;
	}

	@Override
	public IInclude[] getIncludes() throws CModelException {
		List<IInclude> out = new ArrayList<>();
		try {
			String text = new String(Files.readAllBytes(getLocation().toFile().toPath()), StandardCharsets.ISO_8859_1);
			Matcher m = INCLUDE.matcher(text);
			while (m.find())
				out.add(new Include(this, m.group(2).trim(), m.group(1).equals("\""), m.start())); //$NON-NLS-1$
		} catch (IOException | RuntimeException e) {
			throw new CModelException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", e.toString(), e)); //$NON-NLS-1$
		}
		return out.toArray(new IInclude[0]);
	}

	@Override
	public ICElement[] getChildren() throws CModelException {
		return getIncludes();
	}

	/** Element name to element, for the elements this stand-in knows (the includes). */
	@Override
	public Map<?, ?> parse() {
		Map<String, ICElement> out = new HashMap<>();
		try {
			for (IInclude i : getIncludes())
				out.put(i.getElementName(), i);
		} catch (CModelException e) {
			// unreadable file: nothing parsed
		}
		return out;
	}
}
