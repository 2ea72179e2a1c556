/*
 * Builds a combined boot image from one built image in the project's Images folder by running the
 * external objcopy, mkimage and mkrec tools. A constructor works out every input, temporary and
 * output path, and the tool prefix, from the image's name and CPU. run() then chains processIPL,
 * processEFS and processFinal as the ImageCombineProperties flags select, and each stage writes a
 * file that the next stage reads. A failing stage throws a RuntimeException, and run() prints its
 * message to the console stream given to setOutputStream. Several intermediate files are deleted
 * once a later step has read them.
 */
package com.alrarix.tools.ide.builder.internal.core.build;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor;
import com.alrarix.tools.ide.builder.core.utils.PathProcessor;
import com.alrarix.tools.ide.builder.core.utils.SizedNumberConverter;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ImageCombine implements Runnable
{
	protected String projectLocation;
	protected ImageCombineProperties properties;
	/**
	 * Tool prefix built by setBinutilsPrefix, for example "ntoarm-"; only objcopy uses it.
	 */
	protected String binutilsPrefix = "";
	protected IBuilderModel model;
	protected String baseDir = "";
	/**
	 * Temporary IPL stages under baseDir: S-record, raw binary and padded binary. processIPL
	 * removes each of them once it has been consumed.
	 */
	protected String iplSrecFile = "";
	protected String iplRawFile = "";
	protected String iplFinalFile = "";
	/**
	 * Path of the built image. processIPL may repoint it at a binary copy converted from S-record.
	 */
	protected String ifsFile = "";
	protected String ifsEfsFile = "";
	protected String iplIfsFile = "";
	protected String iplIfsEfsFile = "";
	/**
	 * Output of processFinal; its name prefix reflects which stages are enabled.
	 */
	protected String finalFile = "";
	protected IProject project;
	protected IBuilderProgressMonitor monitor;
	/**
	 * Console sink. When it is null, all output is dropped. outputToConsole clears it after the
	 * first write failure.
	 */
	private OutputStream cos;

	/**
	 * Reads a child process stream to EOF and discards it, so the child never blocks on a full
	 * pipe. A read error ends the thread quietly.
	 */
	static class InputStreamEater extends Thread
	{
	    private InputStream stream;

		public void run()
		{
			byte[] data = new byte[1024];
			try
			{
				while (stream.read(data) != -1);
			}
			catch (IOException e)
			{
			}
		}

		public InputStreamEater(InputStream stream)
		{
		    this.stream = stream;
            // Daemon status must be set before start(), and a daemon thread does not keep the JVM
            // alive.
            setDaemon(true);
		}
	}

	public ImageCombine(IBuilderImage image, IBuilderProgressMonitor monitor) throws UnsupportedOperationException
	{
		this.monitor = monitor;
		this.model = image.getModel();
		this.project = model.getProject();
		this.projectLocation = project.getLocation().toString();
		// The cast means any IBuilderImage that is not an IfsImage fails here with
		// ClassCastException.
		this.properties = ((IfsImage)image).getImageCombineProperties();
		setBinutilsPrefix(image);
		baseDir = new StringBuffer(projectLocation).append("/").append("Images/").toString();
		iplSrecFile = new StringBuffer(baseDir).append("ipl.srec").toString();
		iplRawFile = new StringBuffer(baseDir).append("ipl.raw").toString();
        iplFinalFile = new StringBuffer(baseDir).append("ipl.bin").toString();
        ifsFile = new StringBuffer(baseDir).append(BuildImages.makeImageFileName(image)).toString();
        iplIfsFile = new StringBuffer(baseDir).append("ipl-").append(image.getName()).append(".bin").toString(); 
        ifsEfsFile = new StringBuffer(baseDir).append("efs-").append(image.getName()).append(".bin").toString();
        iplIfsEfsFile = new StringBuffer(baseDir).append("efs-ipl-").append(image.getName()).append(".bin").toString();
        StringBuffer finalPrefix = new StringBuffer();
        if (properties.efsEnable) finalPrefix.append("efs-");
        if (properties.iplEnable) finalPrefix.append("ipl-");        
        // Example: with EFS and IPL enabled, name "boot" and format "SREC", this gives
        // "<project>/Images/efs-ipl-boot.srec".
        finalFile = new StringBuffer(baseDir).append(finalPrefix.toString()).append(image.getName()).append(".").append(properties.finalFormat.toLowerCase()).toString();
	}

    public ImageCombine(IBuilderModel model, ImageCombineProperties properties, IBuilderProgressMonitor monitor) throws UnsupportedOperationException
    {
        this.monitor = monitor;
        this.model = model;
        this.project = model.getProject();
        this.projectLocation = project.getLocation().toString();
        this.properties = properties;
        // The image is found by the name stored in properties.
        IBuilderImage image = model.getImage(properties.ifsName);
        // If no image is found, all paths and the prefix keep their initial empty values.
        if (image == null) return; // garbage in so nothing to boil
        setBinutilsPrefix(image);
        baseDir = new StringBuffer(projectLocation).append("/").append("Images/").toString();
        iplSrecFile = new StringBuffer(baseDir).append("ipl.srec").toString();
        iplRawFile = new StringBuffer(baseDir).append("ipl.raw").toString();
        iplFinalFile = new StringBuffer(baseDir).append("ipl.bin").toString();
        ifsFile = new StringBuffer(baseDir).append(BuildImages.makeImageFileName(image)).toString();
        iplIfsFile = new StringBuffer(baseDir).append("ipl-").append(image.getName()).append(".bin").toString(); 
        ifsEfsFile = new StringBuffer(baseDir).append("efs-").append(image.getName()).append(".bin").toString(); 
        iplIfsEfsFile = new StringBuffer(baseDir).append("efs-ipl-").append(image.getName()).append(".bin").toString();
        StringBuffer finalPrefix = new StringBuffer();
        if (properties.efsEnable) finalPrefix.append("efs-");
        if (properties.iplEnable) finalPrefix.append("ipl-");        
        finalFile = new StringBuffer(baseDir).append(finalPrefix.toString()).append(image.getName()).append(".").append(properties.finalFormat.toLowerCase()).toString();
    }

    public void setOutputStream(OutputStream cos)
	{
		this.cos = cos;
	}

	/**
	 * Removes one trailing endian suffix: "armle" becomes "arm", so the prefix is "ntoarm-". A CPU
	 * name such as "x86" has no suffix, so the prefix is "ntox86-".
	 */
	private void setBinutilsPrefix(IBuilderImage image)
	{
		String cpu = image.getCpuArch();
		if (cpu.endsWith("le")) cpu = cpu.substring(0,cpu.length()-2);
		if (cpu.endsWith("be")) cpu = cpu.substring(0,cpu.length()-2);
		binutilsPrefix = new StringBuffer("nto").append(cpu).append("-").toString();
	}

	/**
	 * Echoes the command and the tool's stderr to the console. Returns true only for exit code 0,
	 * and false on an I/O error or an interrupted wait.
	 */
	private boolean runObjcopy(String inputFormat, String outputFormat, String inputFile, String outputFile)
	{
		StringBuffer cmd = new StringBuffer(1024);
		String objcopy = new StringBuffer(binutilsPrefix).append("objcopy").toString();
		// If no full path is found, the prefixed bare tool name is run as is.
		try { objcopy = QNXIdePlugin.getBinaryFullpath(project, objcopy); } catch (FileNotFoundException e) {}
		cmd.append(objcopy);
		if (inputFormat != null)
		{
			cmd.append(" -I");
			cmd.append(inputFormat);
		}
		cmd.append(" -O");
		cmd.append(outputFormat);
		cmd.append(' ');
		cmd.append(inputFile);
		cmd.append(" ");
		cmd.append(outputFile);
		try
		{
			outputToConsole(new StringBuffer(cmd.toString()).append('\n').toString());
			// The arguments go as an array, so a path with spaces stays one argument; cmd is built
			// only for display. With a null inputFormat, objcopy is left to detect the input
			// format itself.
			String[] args = (inputFormat != null)
				? new String[] { objcopy, "-I" + inputFormat, "-O" + outputFormat, inputFile, outputFile }
				: new String[] { objcopy, "-O" + outputFormat, inputFile, outputFile };
			Process p = ProcessFactory.getFactory().exec(args, QNXIdePlugin.getSpawnEnvironment(project));
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			// Stdout is drained on its own thread while this thread reads stderr, so neither pipe
			// can fill and stall the tool.
			InputStreamEater eater = new InputStreamEater(p.getInputStream());
			eater.start();
			String line;
			while ((line = br.readLine()) != null)
			{
				if (!line.endsWith("\n")) line = new StringBuffer(line).append("\n").toString();
				outputToConsole(line);
			}
			// Waiting only after stderr reaches EOF means all error lines are printed before the
			// exit code is checked.
			p.waitFor();
			br.close();
			if (p.exitValue()!=0)	return false;
			return true;
		}
		catch (InterruptedException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private boolean runMkimage(long blocksize, String[] inputFiles, String outputFile)
	{
		// An empty input list returns false without starting mkimage.
		if (inputFiles.length <= 0) return false;
		StringBuffer cmd = new StringBuffer(1024);
		String mkimage;
		try { mkimage = QNXIdePlugin.getBinaryFullpath(project, "mkimage"); } catch (FileNotFoundException e) { mkimage = "mkimage"; }
		cmd.append(mkimage);
		cmd.append(" -b ");
		cmd.append(blocksize);
		cmd.append(" -o ");
		cmd.append(outputFile);
		for (int i=0; i<inputFiles.length; i++)
		{
			cmd.append(new StringBuffer(" ").append(inputFiles[i]).toString());
		}
		try
		{
			outputToConsole(new StringBuffer(cmd.toString()).append('\n').toString());
			// Five fixed arguments come before the inputs. For example, two inputs give an array
			// of seven elements.
			String[] args = new String[inputFiles.length + 5];
			args[0] = mkimage; args[1] = "-b"; args[2] = String.valueOf(blocksize); args[3] = "-o"; args[4] = outputFile;
			System.arraycopy(inputFiles, 0, args, 5, inputFiles.length);
			Process p = ProcessFactory.getFactory().exec(args, QNXIdePlugin.getSpawnEnvironment(project));
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			InputStreamEater eater = new InputStreamEater(p.getInputStream());
			eater.start();
			String line;
			while ((line = br.readLine()) != null)
			{
				if (!line.endsWith("\n")) line = new StringBuffer(line).append("\n").toString();
				outputToConsole(line);
			}
			p.waitFor();
			br.close();
			if (p.exitValue()!=0)	return false;
			return true;
		}
		catch (InterruptedException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Unlike the other runners, mkrec's stdout is the product and is copied into outputFile. Its
	 * stderr is discarded, or echoed to the console on a separate thread when a console is set.
	 */
	private boolean runMkrec(String format, boolean supressReset, long size, long offset, String inputFile, String outputFile)
	{
		StringBuffer cmd = new StringBuffer(1024);
		String mkrec;
		try { mkrec = QNXIdePlugin.getBinaryFullpath(project, "mkrec"); } catch (FileNotFoundException e) { mkrec = "mkrec"; }
		Vector args = new Vector();
		cmd.append(mkrec);
		args.add(mkrec);
		if (supressReset) { cmd.append(" -r"); args.add("-r"); }
		// Size and offset are passed only when positive, in hex. For example, a size of 65536
		// becomes "-s0x10000".
		if (size > 0)
		{
			cmd.append(new StringBuffer(" -s0x").append(Long.toHexString(size)).toString());
			args.add("-s0x" + Long.toHexString(size));
		}
		if (offset > 0)
		{
			cmd.append(new StringBuffer(" -o0x").append(Long.toHexString(offset)).toString());
			args.add("-o0x" + Long.toHexString(offset));
		}
		cmd.append(new StringBuffer(" -f").append(format).toString());
		cmd.append(new StringBuffer(" ").append(inputFile).toString());
		args.add("-f" + format);
		args.add(inputFile);
		FileOutputStream fileStream = null;
		try
		{
			// The output file is opened before mkrec starts, so an unwritable path returns false
			// without running the tool.
			fileStream = new FileOutputStream(outputFile);
			outputToConsole(new StringBuffer(cmd.toString()).append('\n').toString());
			final Process p = ProcessFactory.getFactory().exec((String[]) args.toArray(new String[0]), QNXIdePlugin.getSpawnEnvironment(project));
			InputStream inputStream = p.getInputStream();
			byte[] data = new byte[4096];
			if (cos == null)
			{
			    InputStreamEater eater = new InputStreamEater(p.getErrorStream());
	            eater.start();
			}
			else
			{
			    Thread errors = new Thread()
			    {
                    public void run()
                    {
                        BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                        String line;
                        try
                        {
                            while ((line = br.readLine()) != null)
                            {
                                if (!line.endsWith("\n")) line = new StringBuffer(line).append("\n").toString();
                                outputToConsole(line);
                            }
                        }
                        catch (IOException e)
                        {
                            BuilderCorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.builder.core", -1, "Console output error", e));
                        }
                    };
			    };
			    errors.start();
			}
			int count;
			// Copying to EOF while the process runs keeps its stdout pipe from filling.
			while ((count = inputStream.read(data)) > 0)
				fileStream.write(data,0,count);
			p.waitFor();
			inputStream.close();
			fileStream.close();
			if (p.exitValue()!=0)	return false;
			return true;
		}
		catch (InterruptedException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			// Closes the file again on every path, including exceptions; a second close of
			// FileOutputStream does nothing.
			if (fileStream != null) try { fileStream.close(); } catch (IOException e) {}
		}
	}

	/**
	 * A file counts as S-record when it starts with the bytes 'S','0'. A missing, unreadable or
	 * one-byte file returns false.
	 */
	public boolean isSrecFile(String filename)
	{
		byte[] filedata = new byte[1024];
		try
		{
			FileInputStream input = new FileInputStream(filename);
			try
			{
				int count = input.read(filedata);
				if (count >= 2 && filedata[0]=='S' && filedata[1]=='0') return true;
			}
			finally
			{
				input.close();
			}
		}
		catch (IOException e)
		{
		}
		return false;
	}

	/**
	 * Order: if needed, convert the image to binary; bring the IPL to S-record, then to raw
	 * binary; pad it with mkrec; then write the padded IPL followed by the image into iplIfsFile.
	 */
	protected void processIPL(IBuilderProgressMonitor monitor)
	{
		outputToConsole("Combine with IPL\n");
		PathProcessor pp = new PathProcessor(project);
		String iplPath = pp.makeRealPath(properties.iplFileName);
		String binIfsFile = null;
		File file = new File(iplPath);
		// A missing IPL throws, and run() reports the message.
		if (!file.exists()) throw new RuntimeException("IPL file does not exist.");
		// Supporting SREC-format impage file
		if (isSrecFile(ifsFile))
		{
            // Example: "/p/Images/boot.ifs" becomes "/p/Images/boot.bin". The dot is searched for
            // in the whole path.
            int nPos = ifsFile.lastIndexOf('.');
		    if (nPos > 0)
		    {
                binIfsFile = new StringBuffer(ifsFile.substring(0,nPos+1)).append("bin").toString();
		    }
		    else
		    {
		        binIfsFile = new StringBuffer(ifsFile).append(".bin").toString();
		    }
            outputToConsole("Original image is in SREC format. Convert it to the binary format before combining\n");
            if (!runObjcopy("srec","binary",ifsFile,binIfsFile)) throw new RuntimeException("Unable to convert srec image to binary image.");
            // Reassigning the field means the concatenation below reads the binary copy.
            ifsFile = binIfsFile; // then, use binIfsFile as the image
        }
		// convert user-specified IPL file to binary directly if it already is in SREC format
        if (!isSrecFile(iplPath))
        {
        	// Any input that is not S-record goes through objcopy with the input format detected,
        	// and comes out as S-record.
        	if (!runObjcopy(null,"srec",iplPath,iplSrecFile)) throw new RuntimeException("Unable to convert ipl to srecord format.");
        }
        else
        {
        	iplSrecFile=iplPath;
        }
		if (!runObjcopy("srec","binary",iplSrecFile,iplRawFile)) throw new RuntimeException("Unable to srecord to binary format.");
		// Mode "full" with reset suppression pads the raw IPL to iplPadSize. Offset 0 is not
		// passed to mkrec.
		if (!runMkrec("full", true, SizedNumberConverter.parseSizedNumber(properties.iplPadSize), 0, iplRawFile, iplFinalFile)) throw new RuntimeException("Unable to pad binary ipl.");
		// The S-record file is deleted only when it was generated here, never the user's own IPL
		// file.
		if (!iplSrecFile.equals(iplPath))
		{
		    File f = new File(iplSrecFile);
            f.delete();
		}
		File f = new File(iplRawFile);
		f.delete();
		FileInputStream iplIn = null;
		FileInputStream ifsIn = null;
		FileOutputStream iplIfsOut = null;
		try
		{
			iplIn = new FileInputStream(iplFinalFile);
			ifsIn = new FileInputStream(ifsFile);
			iplIfsOut = new FileOutputStream(iplIfsFile);
			// Both files go into one output through a 128 KiB buffer: the IPL bytes first, then
			// the image bytes.
			byte[] data = new byte[128*1024];
			int count;
			while ((count = iplIn.read(data)) > 0) iplIfsOut.write(data,0,count);
			while ((count = ifsIn.read(data)) > 0) iplIfsOut.write(data,0,count);
			iplIfsOut.close();
			ifsIn.close();
			iplIn.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Unable to combine ipl and ifs files.");
		}
		finally
		{
			if (iplIfsOut != null) try { iplIfsOut.close(); } catch (IOException e) {}
			if (ifsIn != null) try { ifsIn.close(); } catch (IOException e) {}
			if (iplIn != null) try { iplIn.close(); } catch (IOException e) {}
		}
		// The padded IPL and any converted image copy are removed once the combined file exists.
		f = new File(iplFinalFile);
		f.delete();
		if (binIfsFile!=null)
		{
            f = new File(binIfsFile);
            f.delete();
		}
	}

	protected void processEFS(IBuilderProgressMonitor monitor)
	{
		// With no EFS names, this returns without output and without creating an output file.
		if (properties.efsNames == null || properties.efsNames.length == 0) return;
		outputToConsole("Combine with EFS(s)\n");
		// The first input is the IPL plus image when IPL is enabled, otherwise the bare image.
		// Each EFS follows in the order given.
		Vector inputs = new Vector(2);
		if (properties.iplEnable)
			inputs.add(iplIfsFile);
		else
			inputs.add(ifsFile);
		IBuilderImage[] efsImages = new IBuilderImage[properties.efsNames.length];
		// Example: EFS name "data" becomes "<baseDir>data.efs".
		for (int i=0; i<efsImages.length; i++) inputs.add(new StringBuffer(baseDir).append(properties.efsNames[i]).append(".efs").toString());
		String outputFile;
		if (properties.iplEnable)
			outputFile = iplIfsEfsFile;
		else
			outputFile = ifsEfsFile;
		String[] inputFiles = (String[])inputs.toArray(new String[0]);
		if (!runMkimage(SizedNumberConverter.parseSizedNumber(properties.efsAlignment),inputFiles,outputFile))
		{
			// The error message lists every input, comma-separated.
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<inputFiles.length; i++)
			{
				buffer.append(inputFiles[i]);
				if (i+1 < inputFiles.length) buffer.append(",");
			}
			throw new RuntimeException(new StringBuffer("Unable to combine ").append(buffer.toString()).append(" into ").append(outputFile).toString());
		}
	}

	protected void processFinal(IBuilderProgressMonitor monitor)
	{
		outputToConsole("Final Processing\n");
		String finalInput;
		// Picks the output of the last stage that ran, matching the file names the constructor
		// built.
		if (properties.iplEnable && properties.efsEnable)
			finalInput = iplIfsEfsFile;
		else if (properties.iplEnable)
			finalInput = iplIfsFile;
		else if (properties.efsEnable)
			finalInput = ifsEfsFile;
		else
			finalInput = ifsFile;
		// A size of 0 means no "-s" option. The format is lowercased, as it is in the final file
		// name.
		if (!runMkrec(properties.finalFormat.toLowerCase(),
					  properties.finalSuppressResetVector,
					  0,
					  SizedNumberConverter.parseSizedNumber(properties.finalOffset),
					  finalInput, finalFile))
		{
			throw new RuntimeException("Unable to perform final processing.");
		}
		// The input is removed after a successful conversion.
		File f = new File(finalInput);
		f.delete();
	}

	/**
	 * Stages run in a fixed order: IPL, then EFS, then final. Cancellation is checked only between
	 * stages, so a running tool is never stopped.
	 */
	public void run()
	{
	    try
	    {
            outputToConsole("===========================================\n");
	        if (properties.iplEnable) processIPL(monitor);
	        if (monitor.isCanceled()) return; // Canceled pressed
	        if (properties.efsEnable) processEFS(monitor);
	        if (monitor.isCanceled()) return; // Canceled pressed
	        monitor.subTask("Final processing");
	        if (properties.finalEnable) processFinal(monitor);
	    }
	    catch (RuntimeException e)
	    {
	        // Only RuntimeExceptions are caught. One with a null message ends the run without
	        // printing anything.
	        String err = e.getMessage();
	        if (err != null)
	            outputToConsole(new StringBuffer("Error: ").append(err).append('\n').toString());
	    }
	}

    final void outputToConsole(String text)
    {
        if (cos != null)
        {
            try
            {
                // Uses the platform default charset.
                cos.write(text.getBytes());
            }
            catch (IOException e)
            {
                // Logs once, then turns off console output for the rest of this object's life.
                BuilderCorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.builder.core", -1, "Console output error", e));
                cos = null;
            }
        }
    }
}
