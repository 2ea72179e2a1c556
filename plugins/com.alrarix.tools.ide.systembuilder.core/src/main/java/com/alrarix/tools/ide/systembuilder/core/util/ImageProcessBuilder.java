/*
 * Builds an ImageProcess fluently: a caller picks a factory with on or onDefault, sets the target
 * model with in, optionally calls simpleMkxfs, then calls build. The plain Builder only creates an
 * empty process and adds it to the model. SimpleMkxfs adds one image phase holding a single Mkxfs
 * step, whose build and output files are reused from the model or created there. in must be called
 * before build, because every builder writes into model.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.TimestampStripKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.FlashFSKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

/**
 * A utility to ease the building up of an image creation process
 */
public class ImageProcessBuilder {

	private final SystemFactory factory;
	private SystemModel model;
	/**
	 * Defaults to the plain builder, so calling build without simpleMkxfs yields a process with no
	 * phases.
	 */
	private Builder builder = new Builder();
	
	private ImageProcessBuilder(SystemFactory factory) {
		this.factory = factory;
	}
	
	public static ImageProcessBuilder on(SystemFactory factory) {
		return new ImageProcessBuilder(factory);
	}
	
	public static ImageProcessBuilder onDefault() {
		return on(SystemFactory.eINSTANCE);
	}
	
	public ImageProcessBuilder in(SystemModel model) {
		this.model = model;
		return this;
	}
	
	/**
	 * Replaces any earlier builder choice; the image and path are read only when build runs.
	 */
	public ImageProcessBuilder simpleMkxfs(Image image, Path buildFile) {
		builder = new SimpleMkxfs(image, buildFile);
		return this;
	}
	
	public ImageProcess build() {
		return builder.build();
	}
	
	private class Builder {
		
		ImageProcess build() {
			ImageProcess result = factory.createImageProcess();
			model.getElement().add(result);
			
			return result;
		}
		
		/**
		 * Looks up by path first, so repeated builds share one SourceFile per path.
		 */
		protected SourceFile file(Path path) {
			SourceFile result = model.getSourceFile(path);
			if (result == null) {
				result = factory.createSourceFile();
				result.setPath(path);
				result.setName(path.lastSegment());
				
				model.getElement().add(result);
			}
			
			return result;
		}
		
		protected SourceBuildFile buildFile(Path path) {
			SourceFile result = model.getSourceFile(path);
			// An existing file at this path that is not a SourceBuildFile is not reused; a new
			// SourceBuildFile for the same path is added beside it.
			if (!(result instanceof SourceBuildFile)) {
				result = factory.createSourceBuildFile();
				result.setPath(path);
				result.setName(path.lastSegment());
				
				model.getElement().add(result);
			}
			
			return (SourceBuildFile)result;
		}
	}
	
	private class SimpleMkxfs extends Builder {
		private Image image;
		private Path buildFile;

		SimpleMkxfs(Image image, Path buildFile) {
			this.image = image;
			this.buildFile = buildFile;
		}
		
		@Override ImageProcess build() {
			ImageProcess result = super.build();
			
			// The output path is the build file path with its extension replaced by the image
			// kind's literal, so a.build becomes a.<literal>.
			Path imageFile = buildFile.removeExtension().addExtension(image.getKind().getLiteral());
			
			ProcessPhase imagePhase = factory.createProcessPhase();
			imagePhase.setKind(ProcessPhaseKind.IMAGE);
			imagePhase.setName("Build Image Filesystem");
			
			result.getPhase().add(imagePhase);
			
			Mkxfs mkxfs = factory.createMkxfs();
			imagePhase.getStep().add(mkxfs);
			
			mkxfs.setKind(image.getKind());
			// IFS images get no flash filesystem; every other kind gets FFS3.
			mkxfs.setFilesystem(image.getKind() == ImageKind.IFS ? FlashFSKind.NONE : FlashFSKind.FFS3);
			mkxfs.setStripTimestamps(TimestampStripKind.ALL);
			mkxfs.setBuildFile(buildFile(buildFile));
			mkxfs.setOutputFile(file(imageFile));
			mkxfs.setVerbosity(3);
			
			return result;
		}
	}
}
