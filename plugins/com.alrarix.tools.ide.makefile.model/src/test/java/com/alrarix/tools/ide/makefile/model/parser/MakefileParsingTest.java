/*
 * Runs the makefile parser on a fixture file and checks the resulting model: variable assignment
 * kinds, definition text, rule dependencies, command flags, function-call text and the shell
 * script a command calls. Other tests check that an unrecognized line yields an error diagnostic
 * while parsing continues, that a missing script is only a warning, and that the model survives an
 * XMI save and reload unchanged.
 */
package com.alrarix.tools.ide.makefile.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.makefile.model.AssignmentKind;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.util.ToStringVisitor;

import java.io.File;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses an image makefile that calls a shell script, reads the model the way the transforms do,
 * and saves and loads it as XMI.
 */
public class MakefileParsingTest {

	@org.junit.Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The relative path is resolved against the working directory, so the tests must run from the
	 * plugin's root.
	 */
	private final URI makefileURI = URI.createFileURI(new File("src/test/resources/images/Makefile").getAbsolutePath()); //$NON-NLS-1$

	@Test
	public void parsesDefinitionsRulesAndCalledScript() {
		// The parse returns both the model and a diagnostic; this test reads only the model.
		ParseResult<MakefileModel> parsed = MakefileParsingFacade.parse(makefileURI);
		MakefileModel model = parsed.getResult();
		assertNotNull(model);

		assertEquals(AssignmentKind.DYNAMIC, model.getVariable("CC").getAssignment()); //$NON-NLS-1$
		assertEquals(AssignmentKind.STATIC, model.getVariable("IMAGES").getAssignment()); //$NON-NLS-1$
		// Definition index 2 prints as an append, so each += line stays its own definition in file
		// order.
		assertEquals("IMAGES += extra.ifs", ToStringVisitor.toString(model.getDefinition().get(2))); //$NON-NLS-1$

		Rule all = model.getRule("all"); //$NON-NLS-1$
		// The dependency is matched by its text as written, not by the variable's expanded value.
		assertTrue(all.hasDepend("$(IMAGES)")); //$NON-NLS-1$
		// An absent rule gives null rather than an exception.
		assertNull(model.getRule("install")); //$NON-NLS-1$

		CommandLine echo = all.getCommand().get(0);
		assertTrue(echo.isIgnoreError() && echo.isSuppressEcho());
		assertEquals("echo", echo.getCommand().resolveText()); //$NON-NLS-1$
		// The cast fails the test if the first argument is parsed as anything other than a
		// function call.
		FunctionCall subst = (FunctionCall) echo.getArgument().get(0);
		assertEquals("subst", subst.getName().resolveText()); //$NON-NLS-1$
		// The function's resolved text carries the "$(" and ")" wrapper and its arguments as
		// written.
		assertEquals("$(subst a,b,abc)", subst.resolveText()); //$NON-NLS-1$
		assertFalse(echo.isShellScriptCall());

		CommandLine call = all.getCommand().get(1);
		assertTrue(call.isShellScriptCall());
		ShellScript script = call.getCalledScript();
		assertNotNull(script);
		// The called script is parsed into its own commands; two are expected.
		assertEquals(2, script.getCommand().size());
		assertEquals("mkifs -v boot.build boot.ifs", script.getCommand().get(0).resolveText()); //$NON-NLS-1$
	}

	@Test
	public void reportsUnrecognizedLineAndGoesOn() {
		ParseResult<MakefileModel> parsed = MakefileParsingFacade.parse(makefileURI);
		assertEquals(Diagnostic.ERROR, parsed.getDiagnostic().getSeverity());
		// The diagnostic text is passed as the failure message so a mismatch shows what was
		// reported.
		assertTrue(parsed.getDiagnostic().toString(), parsed.getDiagnostic().toString().contains("bogus")); //$NON-NLS-1$
		// A rule after the bad line still exists, showing parsing went on past the error.
		assertNotNull(parsed.getResult().getRule("clean")); //$NON-NLS-1$
	}

	@Test
	public void missingScriptIsAWarning() {
		// The given text is parsed in place of the file's contents, with the fixture URI still
		// passed.
		ParseResult<MakefileModel> parsed = MakefileParsingFacade.parse(makefileURI, "all:\n\tsh ./nosuch.sh\n"); //$NON-NLS-1$
		assertEquals(Diagnostic.WARNING, parsed.getDiagnostic().getSeverity());
		assertNull(parsed.getResult().getRule("all").getCommand().get(0).getCalledScript()); //$NON-NLS-1$
	}

	@Test
	public void xmiRoundTrip() throws Exception {
		MakefileModel model = MakefileParsingFacade.parse(makefileURI).getResult();
		// what the xmi extension parser of the EMF XMI plug-in registers in the platform
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		ResourceSet resourceSet = new ResourceSetImpl();
		URI xmi = URI.createFileURI(new File(tmp.getRoot(), "Makefile.xmi").getAbsolutePath()); //$NON-NLS-1$
		Resource saved = resourceSet.createResource(xmi);
		// Adding the parsed model to this resource's contents moves it out of any resource it was
		// in before.
		saved.getContents().add(model);
		saved.save(null);

		// A fresh resource set forces a real load from disk instead of returning the cached
		// resource.
		Resource loaded = new ResourceSetImpl().getResource(xmi, true);
		MakefileModel copy = (MakefileModel) loaded.getContents().get(0);
		assertTrue(EcoreUtil.equals(model, copy));
		assertEquals(ToStringVisitor.toString(model), ToStringVisitor.toString(copy));
		// The called script must survive serialization, not only the makefile's own structure.
		assertNotNull(copy.getRule("all").getCommand().get(1).getCalledScript()); //$NON-NLS-1$
	}
}
