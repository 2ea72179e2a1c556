package com.alrarix.tools.ide.builder.internal.core.build;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runs one mkifs or mkefs process per make call. The caller reads the returned stream, then calls
 * waitFor, or dispose to stop the process.
 */
public class Mkxfs
{
	/**
	 * inputFile contains the specification file for the IFS image.
	 */
	private String inputFile;
	/**
	 * outputFile is the name of the IFS image that will be made
	 */
	private String outputFile;
	private Process process = null;
	private OutputStream cos;

	public Mkxfs()
	{
		inputFile = null;
		outputFile = null;
	}

	public void setInputFile(String filename)
	{
		inputFile = filename;
	}

	/**
	 * Sets the output file of this object
	 */
	public void setOutputFile(String filename)
	{
		outputFile = filename;
	}

	public void dispose()
	{
		if (process != null)
		{
			process.destroy();
		}
	}

	/**
	 * Returns 0 when no process was started, so 0 alone does not prove success. An interrupted
	 * wait keeps the thread's interrupt flag and returns -1.
	 */
	public int waitFor()
	{
	    if (process != null)
	    {
	        try
            {
    	        return process.waitFor();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return -1;
            }
	    }
	    return 0;
	}

	/**
	 * The tool name is "mk" plus type, e.g. "ifs" gives mkifs. The "-t" option is added only for
	 * subtype "ffs2" and not on install version "6.2.1". Only the error stream is returned; stdout
	 * is read and dropped.
	 */
	public InputStream make(String type, String subType, String options) throws IOException, FileNotFoundException
	{
		List parms = new ArrayList();
		QnxConfig.InstallData installData = QNXIdePlugin.getCurrentInstall(null);
		String mkxfs = new StringBuffer("mk").append(type).toString();
		mkxfs = QNXIdePlugin.getBinaryFullpath(null, mkxfs);
		parms.add(mkxfs);
		// Options go in as one argument, even when the string holds several flags.
		parms.add(options);
		if (subType != null && subType.length() > 0 && !installData.getVersion().equals("6.2.1"))
		{
		    if (subType.equals("ffs2"))
		    {
    			parms.add(new StringBuffer("-t ").append(subType).toString());
		    }
		}
		parms.add(inputFile);
		parms.add(outputFile);
		File output = new File(outputFile);
		File dir = output.getParentFile();
		StringBuffer sb = new StringBuffer();
		for (Iterator i = parms.iterator(); i.hasNext(); )
		{
			sb.append((String)i.next());
			sb.append(' ');
		}
		sb.append('\n');
		outputToConsole(sb.toString());
		// Runs in the output file's directory when it exists, else in the default working
		// directory (also when the output file names no directory).
		if (dir != null && dir.exists())
		{
			process = ProcessFactory.getFactory().exec((String[])parms.toArray(new String[parms.size()]), QNXIdePlugin.getSpawnEnvironment(null), dir);
		}
		else
		{
			process = ProcessFactory.getFactory().exec((String[])parms.toArray(new String[parms.size()]), QNXIdePlugin.getSpawnEnvironment(null));
		}
		// Stdout is drained on another thread while the caller reads stderr, so a verbose tool
		// never blocks on a full pipe.
		new ImageCombine.InputStreamEater(process.getInputStream()).start();
		return process.getErrorStream();
	}

	public InputStream makeEfs(String options) throws IOException
	{
		return make("efs",null,options);
	}

	public InputStream makeIfs(String options) throws IOException
	{
		return make("ifs",null,options);
	}

	public void setOutputStream(OutputStream cos)
	{
		this.cos = cos;
	}

    private void outputToConsole(String text)
    {
        if (cos != null)
        {
            try
            {
                cos.write(text.getBytes());
            }
            catch (IOException e)
            {
                BuilderCorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.builder.core", -1, "Console output error", e));
                cos = null;
            }
        }
    }
}
