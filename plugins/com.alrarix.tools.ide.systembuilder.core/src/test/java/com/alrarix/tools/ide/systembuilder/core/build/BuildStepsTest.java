package com.alrarix.tools.ide.systembuilder.core.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alrarix.tools.ide.systembuilder.core.util.ImageProcessBuilder;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.TimestampStripKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.FlashFSKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.emf.common.util.Diagnostic;
import org.junit.Test;

/**
 * The image build of a build file: the process that runs mkxfs on it, and the problems read
 * back from the tool's output.
 */
public class BuildStepsTest {

	private static ImageProcess buildProcess(Image image) {
		SystemModel model = SystemFactory.eINSTANCE.createSystemModel();
		model.getElement().add(image);
		return ImageProcessBuilder.onDefault().in(model).simpleMkxfs(image, Path.newHostPath("/work/boards/x86.build")).build(); //$NON-NLS-1$
	}

	@Test
	public void imageIsBuiltByOneMkxfsStep() {
		IFSImage ifs = SystemFactory.eINSTANCE.createIFSImage();
		ImageProcess process = buildProcess(ifs);

		ProcessPhase phase = process.getPhase().get(0);
		assertEquals(1, process.getPhase().size());
		assertEquals(ProcessPhaseKind.IMAGE, phase.getKind());
		Mkxfs mkxfs = (Mkxfs) phase.getStep().get(0);
		assertEquals(ImageKind.IFS, mkxfs.getKind());
		assertEquals(FlashFSKind.NONE, mkxfs.getFilesystem());
		assertEquals(TimestampStripKind.ALL, mkxfs.getStripTimestamps());
		assertEquals(Path.newHostPath("/work/boards/x86.build"), mkxfs.getBuildFile().getPath()); //$NON-NLS-1$
		// the image is written beside its build file, named after the image kind
		assertEquals(Path.newHostPath("/work/boards/x86.ifs"), mkxfs.getOutputFile().getPath()); //$NON-NLS-1$

		// flash filesystem images are built for the FFS3 filesystem
		Mkxfs mkefs = (Mkxfs) buildProcess(SystemFactory.eINSTANCE.createEFSImage()).getPhase().get(0).getStep().get(0);
		assertEquals(ImageKind.EFS, mkefs.getKind());
		assertEquals(FlashFSKind.FFS3, mkefs.getFilesystem());
	}

	@Test
	public void toolOutputBecomesProblemsOnTheModel() throws Exception {
		SystemModel model = SystemFactory.eINSTANCE.createSystemModel();
		IFSImage image = SystemFactory.eINSTANCE.createIFSImage();
		File shell = SystemFactory.eINSTANCE.createFile();
		shell.setSourcePath(Path.newHostPath("sh")); //$NON-NLS-1$
		model.getElement().add(image);
		model.getElement().add(shell);

		String output = "mkifs -vvv board.build x86.ifs\n" //$NON-NLS-1$
				+ "Error: Host file 'sh' missing.\n" //$NON-NLS-1$
				+ "Warning: image is larger than 4M\n" //$NON-NLS-1$
				+ "\n"; //$NON-NLS-1$
		ProblemParser parser = new ProblemParser(new ByteArrayInputStream(output.getBytes()), model);
		while (parser.readLine() != null) {
			// drain the output
		}

		// the first problem found heads the others, and lines that carry no problem are only echoed
		Diagnostic problems = parser.getProblems();
		assertEquals(Diagnostic.ERROR, problems.getSeverity());
		assertSame(shell, problems.getData().get(0));
		List<Diagnostic> more = problems.getChildren();
		assertEquals(1, more.size());
		// a problem about no particular file is put on the image
		assertEquals(Diagnostic.WARNING, more.get(0).getSeverity());
		assertEquals("image is larger than 4M", more.get(0).getMessage()); //$NON-NLS-1$
		assertSame(image, more.get(0).getData().get(0));
	}
}
