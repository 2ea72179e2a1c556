/*
 * Builds a filesystem image by launching the mk-tool for a Mkxfs build step's kind as an external
 * process. The constructor captures the step's resolved buildfile and output path;
 * setOutputDirectory and setOutputStream may adjust the output and console before make is called.
 * make assembles the command line and environment, echoes the command to the console, starts the
 * process and returns its error stream for the caller to read. waitFor then yields the exit code
 * and dispose kills the process; both do nothing until make has set the process field.
 */
package com.alrarix.tools.ide.systembuilder.core.build;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.FlashFSKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IProject;

/**
 * Invokes the QNX mk*fs command of the configured kind to create a filesystem image.
 */
public class MkxfsTool {
    private final IProject project;

    private final Mkxfs mkxfs;

    private final List<Path> searchPaths;

    private Path inputFile;

    private Path outputFile;

    /**
     * Null until make starts the tool; waitFor and dispose test it before use.
     */
    private Process process;

    /**
     * Console for echoing the command line; set to null after a failed write.
     */
    private OutputStream cos;    

    /**
     * Initializes me with an input buildfile and output file for the mkxfs build.
     * 
     * @param project
     *            the build project
     * @param mkxfs
     *            the build step specification
     * @param searchPaths
     *            the searchPaths list for file module resolution
     */
    public MkxfsTool(IProject project, Mkxfs mkxfs, Iterable<Path> searchPaths) {
        super();

        this.project = project;
        this.mkxfs = mkxfs;
        // Copied into a list so the same search paths are used when make builds MKIFS_PATH.
        this.searchPaths = Lists.newArrayList(searchPaths);

        // The input is the buildfile's resolved path, while the output keeps the output file's
        // path as given.
        this.inputFile = mkxfs.getBuildFile().resolvePath();
        this.outputFile = mkxfs.getOutputFile().getPath();
    }

    /**
     * Sets the directory in which to leave the built binary.
     * 
     * @param dir
     *            the output directory
     */
    public void setOutputDirectory(Path dir) {
        // Only the last segment of the current output survives: output a/b/img.ifs with dir out
        // becomes out/img.ifs.
        outputFile = new Path(dir, outputFile.lastSegment());
    }

    public void dispose() {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Returns the exit code. It also returns 0 when no process was started, so 0 does not prove
     * success. If the wait is interrupted, the interrupt flag is restored and -1 is returned.
     */
    public int waitFor() {
        if (process != null) {
            try {
                return process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }

        return 0;
    }

    public InputStream make() throws IOException, FileNotFoundException {
        List<String> parms = Lists.newArrayList();
        QnxConfig.InstallData installData = QNXIdePlugin
                .getCurrentInstall(null);     
        
        // The tool name is "mk" plus the kind literal, for example "ifs" gives "mkifs", then
        // resolved to a full path in the current install.
        String toolPath = new StringBuilder("mk").append(mkxfs.getKind().getLiteral()).toString();
        toolPath = QNXIdePlugin.getBinaryFullpath(null, toolPath);    
        
        parms.add(toolPath);
        
        int verbosity = mkxfs.getVerbosity();
        // A verbosity of 3 adds the single option "-vvv"; zero or below adds none. The buffer
        // holds the dash plus one letter per level.
        if (verbosity > 0) {
            StringBuilder buf = new StringBuilder(verbosity + 1);
            buf.append('-');
            for (int i = 0; i < verbosity; i++) {
                buf.append('v');
            }
            parms.add(buf.toString());
        }

        switch (mkxfs.getStripTimestamps()) {
            case INLINE:
                parms.add("-n");
                break;
            case ALL:
                parms.add("-nn");
                break;
            case NONE:
            default:
                // do nothing
                break;

        }

        // The -t option needs known install data and a filesystem other than NONE, and is still
        // left out for install version 6.2.1 and for FFS2.
        if ((installData != null) && (mkxfs.getFilesystem() != FlashFSKind.NONE)) {
            if ("6.2.1".equals(installData.getVersion())) { //$NON-NLS-1$
                // no filesystem option for 6.2.1
            } else if (mkxfs.getFilesystem() == FlashFSKind.FFS2) {
                // no filesystem option for FFS2
            } else {
                parms.add("-t" + mkxfs.getFilesystem().getLiteral());
            }
        }

        // files must be last in the command line
        parms.add(this.inputFile.toString());
        parms.add(this.outputFile.toString());

        // The output's parent folder becomes the working directory when it exists.
        Path dir = outputFile.parent();

        String commandLine = Joiner.on(" ").join(parms);
        outputToConsole(new StringBuilder(commandLine).append("\n").toString());

        SourceBuildFile buildFile = mkxfs.getBuildFile();
        Image image = buildFile.getResolvedImage();

        // NOTE: if running command in a project
        String projectLoc = (project == null ? "" : project.getLocation() //$NON-NLS-1$
                .toString());
        String workspaceLoc = (project == null ? "" : project.getWorkspace().getRoot() //$NON-NLS-1$
                .getLocation()
                .toString());
        // Only IFS images supply a CPU key for PROCESSOR; other image kinds export an empty value.
        String platform = (image instanceof IFSImage
                ? ((IFSImage)image).getCpu().key()
                : "");
        String imageName = (StringUtil.isBlank(image.getName())
                ? "" //$NON-NLS-1$
                : image.getName());

        // Arguments alternate name and value; MKIFS_PATH carries the search paths joined by
        // PathUtil.unparse.
        List<String> envList = getEnvironmentWith("MKIFS_PATH", PathUtil.unparse(searchPaths), "PROJECT", projectLoc, "WORKSPACE", //$NON-NLS-5$
                workspaceLoc, "PROCESSOR", platform, "IMAGE", imageName); //$NON-NLS-5$ //$NON-NLS-4$
        String[] env = envList.toArray(new String[envList.size()]);
        
        if (dir.directoryExists()) {
            process = IProcessFactory.INSTANCE.exec(
                    parms.toArray(new String[parms.size()]), env, dir.toFile());
        } else {
            process = IProcessFactory.INSTANCE.exec(
                    parms.toArray(new String[parms.size()]), env);
        }

        // Standard input is closed so the tool gets end of input, and standard output is closed,
        // so the caller gets only the error stream to read.
        process.getOutputStream().close();
        process.getInputStream().close();
        return process.getErrorStream();
    }

    /**
     * Starts from the spawn environment and, for each name/value pair, replaces the first entry
     * starting with "NAME=" or appends one. For example, PROJECT=/old becomes PROJECT=/ws/p. A
     * later duplicate of the same name is left unchanged. An odd argument count fails on the last
     * name.
     */
    private List<String> getEnvironmentWith(String... env) {
        List<String> result = Lists.newArrayList(QNXIdePlugin.getSpawnEnvironment(null));

        for (int i = 0; i < env.length; i += 2) {
            String name = env[i];
            String value = env[i + 1];

            String look = new StringBuilder(name).append('=').toString();
            ListIterator<String> iter = result.listIterator();
            while (iter.hasNext()) {
                String next = iter.next();

                if (next.startsWith(look)) {
                    iter.set(new StringBuilder(look).append(value).toString());

                    // done
                    look = null;
                    break;
                }
            }

            if (look != null) {
                // previous iteration didn't find this variable, so
                // add it now
                result.add(new StringBuilder(look).append(value).toString());
            }
        }

        return result;
    }

    public void setOutputStream(OutputStream cos) {
        this.cos = cos;
    }

    private void outputToConsole(String text) {
        if (cos != null) {
            try {
                // The text is encoded with the platform default charset. After one write failure
                // the error is logged and the console dropped, so later output is skipped.
                cos.write(text.getBytes());
            } catch (IOException e) {
                CorePlugin
                        .error("Console output error", e);
                cos = null;
            }
        }

    }

}
