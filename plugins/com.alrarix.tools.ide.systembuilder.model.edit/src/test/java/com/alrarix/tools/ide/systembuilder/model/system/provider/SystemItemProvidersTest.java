/*
 * Builds small system models in code and checks, through an item delegator, the text, children,
 * image, property names and new-child choices the providers give. One test covers an image process
 * whose phase holds a Mkrec step over a source file. The other covers a script command's label and
 * children and an OCL condition's label.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.OCLCondition;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.Requires;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.junit.Test;

/**
 * Labels, children and properties that the item providers give the views for a small system model.
 */
public class SystemItemProvidersTest {

	private final SystemFactory f = SystemFactory.eINSTANCE;
	/**
	 * A new factory for each test instance, wrapped so that each call reaches whichever provider
	 * adapts the object passed in.
	 */
	private final AdapterFactoryItemDelegator items = new AdapterFactoryItemDelegator(new SystemItemProviderAdapterFactory());

	@Test
	public void imageProcessTree() {
		SystemModel model = f.createSystemModel();
		SourceFile ifs = f.createSourceFile();
		ifs.setPath(Path.newHostPath("images/boot.ifs")); //$NON-NLS-1$
		ImageProcess process = f.createImageProcess();
		process.setName("combination"); //$NON-NLS-1$
		ProcessPhase phase = f.createProcessPhase();
		// The literal with value 0; the expected phase label below is built from its name, so the
		// test holds whatever that literal is called.
		phase.setKind(ProcessPhaseKind.get(0));
		Mkrec mkrec = f.createMkrec();
		// The step refers to the source file, and its label shows only the last segment of that
		// file's path, boot.ifs.
		mkrec.setInputFile(ifs);
		phase.getStep().add(mkrec);
		process.getPhase().add(phase);
		model.getElement().add(ifs);
		model.getElement().add(process);

		assertEquals("combination", items.getText(process)); //$NON-NLS-1$
		assertEquals(1, items.getChildren(process).size());
		assertEquals("Process Phase " + ProcessPhaseKind.get(0).getName(), items.getText(phase)); //$NON-NLS-1$
		assertEquals(mkrec, items.getChildren(phase).iterator().next());
		assertEquals("Mkrec boot.ifs", items.getText(mkrec)); //$NON-NLS-1$
		assertEquals("images/boot.ifs", items.getText(ifs)); //$NON-NLS-1$
		assertNotNull(items.getImage(process));

		List<String> names = new ArrayList<String>();
		for (IItemPropertyDescriptor next : items.getPropertyDescriptors(process)) {
			names.add(next.getDisplayName(process));
		}
		// Names are collected in descriptor order, so this also fixes the order in which the
		// property sheet lists them.
		assertEquals("[Name, Mount IFSes]", names.toString()); //$NON-NLS-1$
		// the new-child menu offers each kind of step
		assertEquals(5, items.getNewChildDescriptors(phase, null, null).size());
	}

	@Test
	public void commandsAndConditions() {
		// A script command is handled as a simple command; its label joins the command name and
		// the argument name with a space, giving devc-con -n4.
		SimpleCommand command = f.createScriptCommand();
		command.setName("devc-con"); //$NON-NLS-1$
		command.getArgument().add(f.createArgument());
		command.getArgument().get(0).setName("-n4"); //$NON-NLS-1$
		assertEquals("devc-con -n4", items.getText(command)); //$NON-NLS-1$
		assertTrue(items.getChildren(command).contains(command.getArgument().get(0)));

		Requires requires = f.createRequires();
		OCLCondition condition = f.createOCLCondition();
		// The condition is placed inside a Requires before its label is read.
		requires.setCondition(condition);
		assertEquals("Condition (OCL)", items.getText(condition)); //$NON-NLS-1$
	}
}
