/*
 * Builds the images defined in a project's project.bld file into files under the project's Images
 * folder. For each requested image, build parses the model again and calls buildImage. buildImage
 * exports a script to a temp .mkxfs file, and isBuildNeeded compares it with the .old copy from
 * the previous run. Mkxfs runs only when the scripts differ or the output is missing or stale;
 * afterwards the new script becomes the next .old. Progress and errors flow through the shared
 * progress field, and all console text goes to one stream that is closed when build ends. When
 * exactly one ifs image finished without an exception, ImageCombine then runs on it.
 */
package com.alrarix.tools.ide.builder.internal.core.build;

import com.alrarix.tools.ide.builder.core.BuildError;
import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderBuildError;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor;
import com.alrarix.tools.ide.builder.core.utils.ExportXFS;
import com.alrarix.tools.ide.builder.internal.core.BuilderModel;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This class creates the images associated to an IProject
 */
public class BuildImages {
	private IProject project;
	protected String projectLocation;
	/**
	 * Read by makeTempFilePath. Call setTempLocation before build so that history files land where
	 * the caller wants them.
	 */
	protected String tempLocation;
	protected final String outputDir = "Images";
	protected final String projectFile = "project.bld";
	protected IBuilderModel model;
	protected File infile;
	/**
	 * Assigned only at the start of build(epm, imagesToBuild, cos, clearConsole); buildImage
	 * depends on it being set.
	 */
	protected IBuilderProgressMonitor progress;
	protected boolean buildForced = false;
	/**
	 * When false, the script is deleted after each build, so the next isBuildNeeded finds no .old
	 * file and always rebuilds.
	 */
	protected boolean keepHistoryFiles = true;
        
	/**
	 * Constructor
	 */
	public BuildImages(IProject project)
		throws IOException {
		super();

		this.project = project;

		projectLocation = project.getLocation().toString();

		if (!openProjectDotBld())
			throw new IOException(
				"Unable to open project file: " + projectLocation + "/" + projectFile);

		// The field has no initializer, so at this point it is always null and the Images folder
		// always becomes the default.
		if (tempLocation == null) {
			tempLocation = projectLocation + "/" + outputDir;
		}
	}

	protected boolean openProjectDotBld() {
		infile = new File(projectLocation + "/" + projectFile);
		return infile.exists();
	}

	/**
	 * The suffix is normally the image type. An ifs image whose boot is srec, elf or openbios
	 * takes the boot value instead, so ifs image "boot" with boot "elf" gives "boot.elf", while
	 * any other boot value keeps "boot.ifs". The cast assumes every "ifs" image is an IfsImage.
	 */
	public static String makeImageFileName(IBuilderImage img) {
		String suffix = img.getType();
		if ("ifs".equals(suffix)) {
			String boot = ((IfsImage)img).getBoot();
			if ("srec".equals(boot)) {
				suffix = "srec";
			} else if ("elf".equals(boot)) {
				suffix = "elf";
			} else if ("openbios".equals(boot)) {
				suffix = "openbios";
			}
		}
		return img.getName() + "." + suffix;
	}
		
	private String makeOutputFilePath(IBuilderImage img) {
		return projectLocation + "/" + outputDir + "/" + makeImageFileName(img);
	}

	private String makeTempFilePath(IBuilderImage img) {
		return tempLocation + "/" + img.getName() + ".mkxfs";
	}

	/**
	 * The checks run from cheapest to costliest, and any one of them can force a rebuild. They
	 * are: forced build, missing output, a .sysbldr_meta file newer than the output, a missing
	 * .old or current script, different lengths, differing bytes, or any I/O failure. It returns
	 * false only when both scripts match byte for byte.
	 */
	protected boolean isBuildNeeded(IBuilderImage img) {
		if (buildForced) {
			return true;
		}

		File outFile = new File(makeOutputFilePath(img));
		if (!outFile.exists()) {
			return true;
		}

		File sysbldrMeta = new File(projectLocation + "/.sysbldr_meta");
		if (sysbldrMeta.exists())
			if (sysbldrMeta.lastModified() > outFile.lastModified())
				return true;

		//get the temp file for the old version.
		File oldFile = new File(makeTempFilePath(img) + ".old");
		if (!oldFile.exists()) {
			return true;
		}

		//get the temp file for the current version.
		File newFile = new File(makeTempFilePath(img));
		if (!newFile.exists()) {
			return true;
		}

		// if the old and current are of different sizes, rebuild
		if (oldFile.length() != newFile.length()) {
			return true;
		}

		// do the comparison.
		FileInputStream oldStream = null;
		FileInputStream newStream = null;
		try {
			oldStream = new FileInputStream(oldFile);
			newStream = new FileInputStream(newFile);

			byte[] b1 = new byte[1024];
			byte[] b2 = new byte[1024];
			// The lengths are already known to be equal, so both streams are read in matching
			// 1024-byte chunks; a short read on one side shows up as len1 != len2.
			while (oldStream.available() > 0) {
				int len1 = oldStream.read(b1);
				int len2 = newStream.read(b2);

				if (len1 != len2) {
					return true;
				}

				for (int iStream = 0; iStream < len1; iStream++) {
					if (b1[iStream] != b2[iStream]) {
						return true;
					}
				}
			}
		} catch (FileNotFoundException e) {
			return true;
		} catch (IOException e) {
			return true;
		} finally {
			try {
				if (oldStream != null) {
					oldStream.close();
				}
			} catch (IOException ex) {
				//squash
			}

			try {
				if (newStream != null) {
					newStream.close();
				}
			} catch (IOException ex) {
				//squash
			}
		}

		return false;
	}

	/**
	 * Method buildImage.
	 * @param img
	 * @param cos
	 * @return boolean
	 */
	protected boolean buildImage(IBuilderImage img, OutputStream cos)
		throws BuilderException {

		progress.setTaskName("QNX System Builder - " + img.getName() + ": ");
		ExportXFS xfs = new ExportXFS(project);
		File newFile = new File(makeTempFilePath(img));

		Mkxfs mkxfs = new Mkxfs();
		mkxfs.setOutputStream(cos);

		// Snapshot of the error count, so that only errors added by this image's export are echoed
		// and treated as a failed export.
		int nErrorsBeforeThisBuild = progress.getNumberOfBuildErrors();
		// Each image reports exactly six worked(1) units along every path that completes, matching
		// the six units per image that build reserves.
		progress.worked(1);
		try {
			progress.subTask("Exporting to mkxfs format.");
			InputStream s = xfs.toBuildScript(img, progress);

			try {
				newFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(newFile);
				try {
					progress.worked(1);
					int d;
					while ((d = s.read()) != -1) {
						fos.write(d);
					}
				} finally {
					fos.close();
				}
			} finally {
				s.close();
			}

			progress.worked(1);

			// If the xml build script generation failed, do not proceed.
			if (progress.getNumberOfBuildErrors() > nErrorsBeforeThisBuild) {
				IBuilderBuildError[] errors = progress.getBuildErrors();
				for (int k = nErrorsBeforeThisBuild; k < errors.length; k++) {
					cos.write(getErrorMessage(errors[k]).getBytes());
				}
				throw new BuilderException("Export Failed.");
			}

			//check the history
			progress.subTask("Checking if build is required.");
			if (isBuildNeeded(img)) {
				cos.write(("Building Image: " + img.getName() + '\n').getBytes());
				progress.subTask("Invoking mkxfs.");
				mkxfs.setInputFile(makeTempFilePath(img));
				mkxfs.setOutputFile(makeOutputFilePath(img));
				// Always "-vv"; stripping timestamps appends " -nn", giving "-vv -nn".
				StringBuffer options = new StringBuffer("-vv");
				boolean stripStamps = img.getStripTimeStamps();
				if (stripStamps) {
					options.append(" -nn");
				}

				InputStream mkXFSLogStream = mkxfs.make(img.getType(), img.getSubtype(), options.toString());
				
				progress.worked(1);
				
				BufferedReader br = new BufferedReader(new InputStreamReader(mkXFSLogStream));
				String line = "";
				while ((line = br.readLine()) != null) {
					cos.write(line.getBytes());
					// readLine removes line terminators, so a newline is added back to keep the
					// console output one line per line.
					if (!line.endsWith("\n")) {
						cos.write("\n".getBytes());
					}
				}

			} else {
				progress.worked(1);
			}

			progress.worked(1);
			progress.subTask("Complete.");
		} catch (FileNotFoundException e) {
			mkxfs.dispose();
			throw new BuilderException(e.getMessage());
		} catch (IOException e) {
			mkxfs.dispose();
			throw new BuilderException(e.getMessage());
		}

		mkxfs.dispose();

		// clean up in order to get ready for next run.
		if (newFile.exists()) {
			File oldFile = new File(makeTempFilePath(img) + ".old");
			if (oldFile.exists()) {
				oldFile.delete();
			}

			if (keepHistoryFiles) {
				newFile.renameTo(oldFile);
			} else {
				newFile.delete();
			}
		}

		progress.worked(1);
		return true;
	}

	/**
	 * Method build.
	 * @param epm
	 * @param project
	 * @param imagesToBuild
	 * @param clearConsole
	 * @return boolean
	 */
	public boolean build(IBuilderProgressMonitor epm,
		IProject project,
		String[] imagesToBuild,
		boolean clearConsole) {

		//retrieve the Console
		IConsole console = CCorePlugin.getDefault().getConsole();
		if (clearConsole) {
			console.start(project);
		}

		//get the stream of console
		try {
			ConsoleOutputStream cos = console.getOutputStream();

			return build(epm, imagesToBuild, cos, clearConsole);

		} catch (CoreException e) {
			return false;
		}
	}

	public boolean build(IBuilderProgressMonitor epm, String[] imagesToBuild, OutputStream cos, boolean clearConsole) {

		// The model is parsed again from infile on every call. A missing or unreadable file raises
		// IOException, which ends the whole build with false.
		progress = epm;
		IBuilderImage[] imgs;
		int nIFSs = 0;
		IBuilderImage ifsImg = null;
		try {
			this.model = new BuilderModel(project);
			model.parseXML(new FileInputStream(infile));

			if (imagesToBuild != null) {
				imgs = new IBuilderImage[imagesToBuild.length];
				for (int k = 0; k < imagesToBuild.length; k++) {
					imgs[k] = model.getImage(imagesToBuild[k]);
				}
			} else {
				imgs = model.getImages();
			}

			// Six units per image; for example 3 images give 18, one per worked(1) call in
			// buildImage.
			int nTotalWork = imgs.length * 6;
			epm.beginTask("Building System Builder Images", nTotalWork);

			for (int k = 0; k < imgs.length; k++) {
				try {
					// Separator and start/completed lines are printed only when more than one
					// image is built.
					if (imgs.length > 1) {
						// print the separator bar
						if (k > 0)
							cos.write(("===========================================" + '\n').getBytes());
						// print the start up information
						cos.write(("Image " + imgs[k].getName() + ": build started" + '\n').getBytes());
					}
					if (!buildImage(imgs[k], cos)) {
						progress.addBuildError(new BuildError(1, "Build Failed.", "Build"));
						cos.write("Build Failed.\n".getBytes());
					}
					if (imgs.length > 1) {
						cos.write(("Image " + imgs[k].getName() + ": build completed" + '\n').getBytes());
					}
					if (imgs[k].getType().equals("ifs"))
					{
						// Only images whose buildImage returned without a BuilderException are
						// counted, so a failed ifs image does not trigger the combiner.
						++nIFSs;
						ifsImg = imgs[k];
					}
				} catch (BuilderException be) {
					// A failure in one image is recorded and the loop continues with the next
					// image.
					progress.addBuildError(new BuildError(1, be.getMessage(), "Build"));
					cos.write("Build Failed.\n".getBytes());
				}
			} // next image
			
			// The combiner runs only when exactly one ifs image built without exception, and it is
			// given that ifs image.
			if (1 == nIFSs)
			{
				// invoke image combiner
				try {
					ImageCombine ic = new ImageCombine(ifsImg, epm);
					ic.setOutputStream(cos);
					ic.run();
				} catch (UnsupportedOperationException ex) {
					progress.addBuildError(
						new BuildError(1, ex.getMessage(), "Image Combine"));
				} catch (RuntimeException re) {
					progress.addBuildError(
						new BuildError(1, re.getMessage(), "Image Combine"));
				}
			}

		} catch (IOException e) {

			progress.addBuildError(new BuildError(1, e.getMessage(), "Build"));
			try {
				cos.write("Build Failed.\n".getBytes());
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return false;
		} finally {
			// close
			if (cos != null)
				try {
					// The stream is closed on every path, so a stream passed in cannot be used
					// again after build.
					cos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return true;
	}

	public String getTempLocation() {
		return tempLocation;
	}

	/**
	 * Set this before build; isBuildNeeded and buildImage both read it through makeTempFilePath.
	 */
	public void setTempLocation(String string) {
		tempLocation = string;
	}

	public boolean isBuildForced() {
		return buildForced;
	}

	public void setBuildForced(boolean b) {
		buildForced = b;
	}

	public void setKeepHistoryFiles(boolean b) {
		keepHistoryFiles = b;
	}

	/**
	 * Constructs a full description of the <code> error </code> that was
	 * passed as a parameter.
	 * 
	 * @param error The error, an instance of <code> IBuilderBuildError </code>
	 * @return A String, containing the error message.
	 */
	private String getErrorMessage(IBuilderBuildError error) {
		StringBuffer sb = new StringBuffer();
		sb.append("Error: ");
		sb.append(error.getMessage());
		sb.append('\n');

		if (error.getErrorLocation().length() > 0) {
			sb.append('\t');
			sb.append("Error location: ");
			sb.append(error.getErrorLocation());
			sb.append('\n');
		}

		if (error.getItemLocation().length() > 0) {
			sb.append('\t');
			sb.append("Item location: ");
			sb.append(error.getItemLocation());
			sb.append('\n');
		}

		if (error.getItemName().length() > 0) {
			sb.append('\t');
			sb.append("Item name: ");
			sb.append(error.getItemName());
			sb.append('\n');
		}

		return sb.toString();
	}
}
