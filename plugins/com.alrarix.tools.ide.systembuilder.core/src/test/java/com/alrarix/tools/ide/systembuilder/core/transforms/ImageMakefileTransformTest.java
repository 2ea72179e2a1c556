/*
 * Parses image makefiles from src/test/resources and passes them through the
 * MakefileModel-to-SystemModel transform. It then checks the single ImageProcess that results: its
 * phases in order, the step types of each phase and the values read from the recipe lines. Other
 * tests check that applying the same transform again updates the model it returned before, that a
 * makefile with no all rule still works, and that a makefile with no image rules fails with error
 * diagnostics.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.parser.MakefileParsingFacade;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.junit.Test;

/**
 * The image makefile, as the image makefile wizards write it, read as the image process whose
 * steps the makefile editor shows.
 */
public class ImageMakefileTransformTest {

	private static MakefileModel parse(String name) {
		// The path is resolved against the working directory and made absolute, because the parser
		// takes a file URI.
		URI uri = URI.createFileURI(new File("src/test/resources", name).getAbsolutePath()); //$NON-NLS-1$
		return MakefileParsingFacade.parse(uri).getResult();
	}

	private static ImageProcess process(SystemModel model) {
		// getOnlyElement throws when the model holds no ImageProcess or more than one, so each
		// caller also asserts that there is exactly one.
		return Iterables.getOnlyElement(Iterables.filter(model.getElement(), ImageProcess.class));
	}

	private static List<Class<?>> stepTypes(ProcessPhase phase) {
		List<Class<?>> result = new ArrayList<Class<?>>();
		for (ProcessStep next : phase.getStep()) {
			// The step's EClass gives its model interface, such as Mkxfs.class. The concrete
			// object class would never equal the expected interface classes.
			result.add(next.eClass().getInstanceClass());
		}
		return result;
	}

	@Test
	public void combinationMakefileBecomesBuildSteps() {
		// A new transform is created for this one call, so this test does not depend on any state
		// shared with other tests.
		SystemModel model = Transforms.create(MakefileModel.class, SystemModel.class).apply(parse("combination.mk")); //$NON-NLS-1$
		List<ProcessPhase> phases = process(model).getPhase();

		// the rule that builds the IFS and combines it comes first, then the EFS rule, then clean
		assertEquals(3, phases.size());
		assertEquals(ProcessPhaseKind.COMBINE, phases.get(0).getKind());
		assertEquals(ProcessPhaseKind.IMAGE, phases.get(1).getKind());
		assertEquals(ProcessPhaseKind.CLEAN, phases.get(2).getKind());

		ProcessPhase combine = phases.get(0);
		List<Class<?>> expected = new ArrayList<Class<?>>();
		// Six steps are expected: mkifs, objcopy, two mkimage calls (a cat and then a block-size
		// pass), mkrec and the cleanup. Steps 0 to 4 are then cast by their position in this
		// order.
		for (Class<?> next : new Class<?>[] { Mkxfs.class, Objcopy.class, Mkimage.class, Mkimage.class, Mkrec.class, Cleanup.class }) {
			expected.add(next);
		}
		assertEquals(expected, stepTypes(combine));

		Mkxfs mkifs = (Mkxfs) combine.getStep().get(0);
		assertEquals(ImageKind.IFS, mkifs.getKind());
		assertEquals(Path.newHostPath("board.build"), mkifs.getBuildFile().getPath()); //$NON-NLS-1$
		assertEquals(Path.newHostPath("ifs-board.srec"), mkifs.getOutputFile().getPath()); //$NON-NLS-1$
		assertEquals(Path.newHostPath("../install"), mkifs.getRootDir()); //$NON-NLS-1$
		// Verbosity is the count of the -v flags on the mkifs line, so two flags give 2.
		assertEquals(2, mkifs.getVerbosity());

		Objcopy objcopy = (Objcopy) combine.getStep().get(1);
		assertEquals(TargetCPU.X86, objcopy.getCpuArch());
		assertEquals(RecordFormatKind.SREC, objcopy.getInputFormat());
		assertEquals(RecordFormatKind.BINARY, objcopy.getOutputFormat());

		// Both steps are of class Mkimage. The cat flag and the block size are what tell the two
		// apart.
		Mkimage cat = (Mkimage) combine.getStep().get(2);
		Mkimage mkimage = (Mkimage) combine.getStep().get(3);
		assertTrue(cat.isCat());
		assertEquals(Path.newHostPath("tmp-ipl-ifs-board.bin"), cat.getOutputFile().getPath()); //$NON-NLS-1$
		assertEquals(new MemorySize("4k"), mkimage.getBlockSize()); //$NON-NLS-1$
		assertEquals(2, mkimage.getInputFile().size());

		Mkrec mkrec = (Mkrec) combine.getStep().get(4);
		assertEquals(RecordFormatKind.SREC, mkrec.getFormat());
		// The size must equal the MemorySize built from the same hexadecimal text that the
		// makefile gives.
		assertEquals(new MemorySize("0x200000"), mkrec.getSize()); //$NON-NLS-1$
		assertEquals(Path.newHostPath("tmp-efs-ipl-ifs-board.bin"), mkrec.getInputFile().getPath()); //$NON-NLS-1$

		Mkxfs mkefs = (Mkxfs) phases.get(1).getStep().get(0);
		assertEquals(ImageKind.EFS, mkefs.getKind());
		assertEquals(Path.newHostPath("data.build"), mkefs.getBuildFile().getPath()); //$NON-NLS-1$
	}

	@Test
	public void transformingAgainUpdatesTheSameModel() {
		MakefileModel makefile = parse("combination.mk"); //$NON-NLS-1$
		// One transform instance is kept and applied twice, because the update behaviour belongs
		// to that instance.
		Transform<MakefileModel, SystemModel> transform = Transforms.create(MakefileModel.class, SystemModel.class);
		SystemModel model = transform.apply(makefile);
		ProcessStep mkifs = process(model).getPhase().get(0).getStep().get(0);

		// A second apply returns the same model. The first step of the first phase keeps its
		// identity, so the model is updated in place and not rebuilt.
		assertSame(model, transform.apply(makefile));
		assertEquals(3, process(model).getPhase().size());
		assertSame(mkifs, process(model).getPhase().get(0).getStep().get(0));
	}

	@Test
	public void makefileWithoutAnAllRuleIsTransformed() {
		URI uri = URI.createFileURI(new File("src/test/resources", "board.mk").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		// The makefile text is given inline under the board.mk URI. Its only rule uses the
		// automatic variables: $^ becomes board.build and $@ becomes board.ifs, as the asserts
		// below check.
		MakefileModel makefile = MakefileParsingFacade.parse(uri, "board.ifs: board.build\n\tmkifs -v $^ $@\n").getResult(); //$NON-NLS-1$
		Mkxfs mkifs = (Mkxfs) process(Transforms.create(MakefileModel.class, SystemModel.class).apply(makefile)).getPhase().get(0).getStep().get(0);
		assertEquals(Path.newHostPath("board.build"), mkifs.getBuildFile().getPath()); //$NON-NLS-1$
		assertEquals(Path.newHostPath("board.ifs"), mkifs.getOutputFile().getPath()); //$NON-NLS-1$
	}

	@Test
	public void makefileWithoutImageRulesIsReported() {
		// fail() runs only if apply returns normally. Any other exception type escapes and fails
		// the test.
		try {
			Transforms.create(MakefileModel.class, SystemModel.class).apply(parse("not-an-image.mk")); //$NON-NLS-1$
			fail("a makefile that builds no image was transformed"); //$NON-NLS-1$
		} catch (IllegalTransformException e) {
			Diagnostic problems = e.getDiagnostics();
			assertEquals(Diagnostic.ERROR, problems.getSeverity());
			List<String> messages = new ArrayList<String>();
			// Only the direct children are read, and each expected message must be among them, in
			// any order.
			for (Diagnostic next : problems.getChildren()) {
				messages.add(next.getMessage());
			}
			assertTrue(messages.toString(), messages.contains("No reference to mkifs utility.")); //$NON-NLS-1$
			assertTrue(messages.toString(), messages.contains("No rule defined to build the image.")); //$NON-NLS-1$
		}
	}
}
