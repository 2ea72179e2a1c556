/*
 * Every test except the hex test starts from parse(), which reads one fixture file and fails at
 * once on any diagnostic that is not OK. The tests then check entries by position in the file
 * list, read attributes as strings, integers or booleans, and compare a saved XMI copy against the
 * parsed model.
 */
package com.alrarix.tools.ide.systembuilder.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses a build file into the build model, reads its attributes as mkifs applies them, and saves
 * and loads the model as XMI.
 */
public class BuildParsingTest {

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	private BuildModel parse() throws Exception {
		// The path is relative to the working directory, so these tests expect to run from the
		// plugin's root.
		InputStream input = new FileInputStream("src/test/resources/test.build"); //$NON-NLS-1$
		try {
			ParseResult<BuildModel> parsed = BuildParsingFacade.parse(input);
			// The message is the diagnostic's text. Any severity other than OK fails the test,
			// including a warning.
			assertEquals(parsed.getDiagnostic().toString(), Diagnostic.OK, parsed.getDiagnostic().getSeverity());
			return parsed.getResult();
		} finally {
			input.close();
		}
	}

	@Test
	public void filesScriptsAndCommands() throws Exception {
		BuildModel model = parse();
		// The fixture yields five file entries. Index 4 is an inline file, and indexes 1 to 3 are
		// checked in the next test.
		assertEquals(5, model.getFile().size());
		InlineFile script = (InlineFile) model.getScripts().get(0);
		assertTrue(script.isScript());
		Command devc = script.getBootScript().getCommand().get(0);
		assertEquals(Path.newTargetPath("devc-con"), devc.getPath()); //$NON-NLS-1$
		assertTrue(devc.isBackground());
		assertEquals("PATH", devc.getEnvironment().get(0).getName()); //$NON-NLS-1$
		assertTrue(devc.getAttribute("session").booleanValue()); //$NON-NLS-1$
		assertEquals("Hello", ((InlineFile) model.getFile().get(4)).getContents().trim()); //$NON-NLS-1$
		// getFiles looks entries up by target path, and exactly one entry maps to /bin/ls.
		assertEquals(1, model.getFiles(Path.newTargetPath("/bin/ls")).size()); //$NON-NLS-1$
	}

	@Test
	public void attributesApplyAsMkifsAppliesThem() throws Exception {
		BuildModel model = parse();
		HostFile libc = (HostFile) model.getFile().get(1);
		// an attribute set on a line of its own applies to the entries after it
		assertEquals(0, libc.getAttribute("uid").integerValue()); //$NON-NLS-1$
		// Here perms reads as the string 755. After the XMI round trip, the same attribute is read
		// as the integer 755.
		assertEquals("755", libc.getAttribute("perms").stringValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(libc.getAttribute("compress").booleanValue()); //$NON-NLS-1$
		// Attributes picked up from an earlier line do not give the entry an attribute set of its
		// own.
		assertNull(libc.getOwnedAttributeSet());
		assertTrue(libc.isRegularFile());
		assertTrue(((HostFile) model.getFile().get(2)).isLink());
		// a conditional attribute does not override one that is already set
		File ls = model.getFile().get(3);
		assertEquals(0, ls.getAttribute("uid").integerValue()); //$NON-NLS-1$
		assertEquals(6, ls.getAttribute().size());
		assertFalse(ls.isScript());
	}

	@Test
	public void hexAboveTheLongRangeKeepsItsText() throws Exception {
		// 0xffffffff80000000 is above Long.MAX_VALUE (0x7fffffffffffffff), so the value can't be
		// held as a long, and stringValue gives back the text exactly as written.
		ParseResult<BuildModel> parsed = BuildParsingFacade.parse("[image=0xffffffff80000000] /bin/ls=ls\n"); //$NON-NLS-1$
		assertEquals("0xffffffff80000000", parsed.getResult().getFile().get(0).getAttribute("image").stringValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void xmiRoundTrip() throws Exception {
		BuildModel model = parse();
		// Registers the XMI factory globally for the xmi extension, so createResource on the .xmi
		// URI gets an XMI resource.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		// TemporaryFolder deletes this file after the test.
		URI uri = URI.createFileURI(tmp.newFile("test.build.xmi").getAbsolutePath()); //$NON-NLS-1$
		Resource saved = new ResourceSetImpl().createResource(uri);
		saved.getContents().add(model);
		saved.save(null);

		// A new resource set forces a real load from disk, rather than returning the resource
		// already in memory.
		BuildModel copy = (BuildModel) new ResourceSetImpl().getResource(uri, true).getContents().get(0);
		// EcoreUtil.equals compares structure and attribute values deeply, not object identity.
		assertTrue(EcoreUtil.equals(model, copy));
		assertEquals(755, copy.getFile().get(1).getAttribute("perms").integerValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
