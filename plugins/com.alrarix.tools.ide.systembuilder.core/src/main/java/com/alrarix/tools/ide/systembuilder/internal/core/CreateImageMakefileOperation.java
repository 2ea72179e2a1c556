package com.alrarix.tools.ide.systembuilder.internal.core;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.core.operations.AbstractAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Implements operations to create a platform-specific Makefile project resource in a project container
 * 
 */
public class CreateImageMakefileOperation
    extends AbstractAdvisableOperation<IFile, CreateImageMakefileOperation.Args> {

    /**
     * Matches a {{NAME}} placeholder whose name is on one line and has no character that starts
     * another {{. In "{{A {{B}}" only {{B}} matches. FileTemplate.open uses the same expression.
     */
    static final String VARIABLE_PATTERN = "\\{\\{((?:.(?!\\{\\{))+)\\}\\}"; //$NON-NLS-1$

    /**
     * The interface of private arguments, which serve to transmit internal state through the operation's sequence of
     * calls, thus avoiding the need for instance fields.
     */
    private interface IPrivateArgs {

        /**
         * Absolute paths become relative to the target container's full path; relative paths are
         * returned unchanged.
         */
        IPath relativePath(IPath absolutePath);

        /**
         * Resets the running image filename to ifs-<name>.<ext>. It must be called before any
         * combination step reads that filename.
         */
        void initImageFilename();

        /**
         * The input file of the next combination step. Each step replaces it with its own output.
         */
        String getImageFilename();

        void setImageFilename(String filename);

        /**
         * The running filename with a single leading tmp- removed.
         */
        String getImageFileBaseName();

        /**
         * Space-separated file names of the images to combine, in list order.
         */
        String getEFSImages();

        /**
         * True only when there is no ROM format, offset or size to apply.
         */
        boolean noFinalProcessing();

    }

    /**
     * The interface to a file entry that is subject to combination into an image.
     */
    public static final class EFSImage {

        private final IFile buildFile;

        private final ImageKind kind;

        private String imageName = ""; //$NON-NLS-1$

        public EFSImage(IFile buildFile) {
            super();

            this.buildFile = buildFile;
            // Resolved once, from the file's content type. It is null when the file cannot be read
            // or is not an ETFS, EFS or IFS buildfile.
            this.kind = CorePlugin.getImageKind(buildFile);
        }

        // getters
        public IFile getBuildFile() {
            return this.buildFile;
        }

        public ImageKind getKind() {
            return this.kind;
        }

        public String getImageName() {
            return this.imageName;
        }

        // setter
        public void setImageName(String imageName) {
            this.imageName = imageName;
            return;
        }

        /**
         * The name plus "." plus the kind's literal. With a null kind it is the bare name.
         */
        public String getImageFileName() {
            String result = this.imageName;

            if (this.kind != null) {
                result += "." //$NON-NLS-1$
                    + this.kind.getLiteral();
            }

            return result;

        }

        static Function<EFSImage, String> fileNameFunction() {
            return new Function<CreateImageMakefileOperation.EFSImage, String>() {
                @Override
                public String apply(EFSImage from) {
                    return from.getImageFileName();
                }
            };
        }
    }

    public interface Args
        extends IArguments<Args> {

        IContainer getContainer();

        void setContainer(IContainer container);

        String getFilename();

        void setFilename(String filename);

        String getImageName();

        void setImageName(String imageName);

        Supplier<String> getDefaultImageName();

        void setDefaultImageName(Supplier<String> value);

        IPath getStagingFolder();

        void setStagingFolder(IPath folder);

        @Name("cpu")
        TargetCPU getCpu();

        @Name("cpu")
        void setCPU(TargetCPU cpu);

        IPath getBuildFile();

        void setBuildFile(IPath path);

        @Name("iplFile")
        IPath getIPLFile();

        @Name("iplFile")
        void setIPLFile(IPath path);

        @Name("iplPadding")
        MemorySize getIPLPadding();

        @Name("iplPadding")
        void setIPLPadding(MemorySize size);

        @Name("romOffset")
        MemorySize getROMOffset();

        @Name("romOffset")
        void setROMOffset(MemorySize offset);

        @Name("romSize")
        MemorySize getROMSize();

        @Name("romSize")
        void setROMSize(MemorySize size);

        @Name("romFormat")
        RecordFormatKind getROMFormat();

        @Name("romFormat")
        void setROMFormat(RecordFormatKind format);

        /**
         * Must not be null: createTemplate and createCombinationTemplate call isEmpty on it.
         */
        List<EFSImage> getImagesToCombine();

        @Name("imagesToCombine")
        void addImageToCombine(EFSImage image);

        /**
         * When set, images are joined by the mkimage-images fragment at this alignment. When null,
         * cat-images is used.
         */
        MemorySize getImageAlignment();

        void setImageAlignment(MemorySize alignment);

    }

    /**
     * Initializes me.
     */
    public CreateImageMakefileOperation() {

        super(Args.class);

        return;
    }

    @Override
    protected IFile doExecute(Args args, IProgressMonitor monitor)
        throws CoreException {

        monitor.beginTask("Creating " + args.getFilename(), 1); //$NON-NLS-1$

        IFile result = args.getContainer().getFile(new Path(args.getFilename()));

        try {
            InputStream stream = createTemplate(args).open();

            // An existing makefile has its contents replaced, with local history kept. Otherwise
            // the file is created.
            if (result.exists()) {
                result.setContents(stream, true, true, monitor);
            } else {
                result.create(stream, true, monitor);
            }

            stream.close();
        } catch (IOException e) {
            // template stream errors are ignored
        }

        monitor.worked(1);

        return result;
    }

    /**
     * Initializes the default values of the operation arguments.
     * 
     * @return The defaults.
     */
    @Override
    public Args createArguments() {

        Args result = super.createArguments();

        result.setDefaultImageName(Suppliers.ofInstance("image")); //$NON-NLS-1$

        return result;
    }

    /**
     * Creates private arguments, which assist in the operation's execution.
     */
    @Override
    protected PrivateArguments<Args> createPrivateArguments() {

        // The (IPrivateArgs) casts in this class resolve to the methods of the object returned
        // here.
        return new PrivateArgs();
    }

    /**
     * Creates the appropriate makefile template for generating the image makefile.
     * 
     * @param args
     *            The operation arguments.
     * @return The image makefile template to execute.
     */
    private FileTemplate createTemplate(Args args) {

        IPrivateArgs pArgs = (IPrivateArgs) args;
        FileTemplate result;

        // A single image is built only when there is no IPL, no image to combine and no ROM
        // conversion. Any one of these selects the combination template.
        if ((args.getIPLFile() == null) && (args.getImagesToCombine().isEmpty()) &&
            (pArgs.noFinalProcessing())) {

            // just build one image
            result = createSimpleTemplate(args);

        } else {
            // need to combine multiple images
            result = createCombinationTemplate(args);
        }

        return result;
    }

    /**
     * Creates the template for the simple case of needing only one image built from the build file.
     * 
     * @param args
     *            The operation arguments.
     * @return The file template to use.
     */
    private FileTemplate createSimpleTemplate(Args args) {

        return createTemplate("build", args); //$NON-NLS-1$
    }

    /**
     * Creates the file template for the operation's parameters, which initializes variables common to all templates.
     * 
     * @param name
     *            The template basename.
     * @param args
     *            The operation arguments;
     * @return The template.
     * 
     * @see #createTemplate(Args)
     */
    private FileTemplate createTemplate(String name, Args args) {

        IPrivateArgs pArgs = (IPrivateArgs) args;
        FileTemplate result = new FileTemplate(name);

        // The ROM format must not be null, since every template dereferences it.
        result.setVariable("FORMAT", args.getROMFormat().toImageFileExtension()); //$NON-NLS-1$
        result.setVariable("NAME", args.getImageName()); //$NON-NLS-1$
        // The build file path must not be null, because relativePath calls isAbsolute on it.
        result.setVariable("BUILD_FILE", pArgs.relativePath(args.getBuildFile()).toString()); //$NON-NLS-1$

        // INSTALL stays unset without a staging folder. Example: staging folder /proj/stage with
        // container /proj gives -rstage.
        if (args.getStagingFolder() != null) {
            IPath stagePath = pArgs.relativePath(args.getStagingFolder());

            result.setVariable("INSTALL", "-r" + stagePath.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return result;
    }

    /**
     * Creates the template for combining multiple images into the final output.
     * 
     * @param args
     *            The operation arguments.
     * @return The file template to use.
     */
    private FileTemplate createCombinationTemplate(Args args) {

        IPrivateArgs pArgs = (IPrivateArgs) args;
        FileTemplate result = createTemplate("combination", args); //$NON-NLS-1$

        // variable for list of EFS images to combine
        result.setVariable("EFS_IMAGES", pArgs.getEFSImages()); //$NON-NLS-1$

        // compound action for combination of images
        TemplateVariable combination = new TemplateVariable();

        result.setVariable("COMBINATION", combination); //$NON-NLS-1$

        // add the actions to combine the images in a proper sequence
        pArgs.initImageFilename();

        // Order matters. Each step takes the running filename as input and sets it to its own
        // output. The IPL is prepended to the raw IFS first, EFS images are appended next, and
        // mkrec converts the result last.
        if (args.getIPLFile() != null) {
            addIPLFragments(combination, args);
        }

        if (!args.getImagesToCombine().isEmpty()) {
            addEFSFragments(combination, args);
        }

        // mkrec is added whenever the combination path is taken, even with format NONE and no
        // offset or size.
        addROMFragments(combination, args);

        addCleanupFragments(combination, args);

        // conditional action to make EFS images
        if (!args.getImagesToCombine().isEmpty()) {
            // EFS_RULES is only set when there are images to combine.
            TemplateVariable efsRules = new TemplateVariable();

            result.setVariable("EFS_RULES", efsRules); //$NON-NLS-1$

            addEFSRuleFragments(efsRules, args);
        }

        return result;
    }

    /**
     * Adds the fragments that generate the intermediate binary output to accommodate an IPL preamble and that prepend
     * that preamble. The interim image is left as the input file for subsequent steps.
     * 
     * @param combination
     *            The template variable to which to add the generated fragments.
     * @param args
     *            The template arguments.
     */
    private void addIPLFragments(TemplateVariable combination, Args args) {

        IPrivateArgs pArgs = (IPrivateArgs) args;
        // Example: image name "board" gives tmp-ipl-ifs-board.bin.
        String newFilename = "tmp-ipl-ifs-" + args.getImageName() + ".bin"; //$NON-NLS-1$ //$NON-NLS-2$

        // converted IPL to raw binary format
        String iplBaseName = "tmp-" + args.getIPLFile().removeFileExtension() //$NON-NLS-1$
            .lastSegment();
        // Example: IPL file /bsp/ipl.bin gives base tmp-ipl, intermediate tmp-ipl.srec and output
        // tmp-ipl.bin.
        String iplSRec = iplBaseName + ".srec"; //$NON-NLS-1$
        String iplFileName = iplBaseName + ".bin"; //$NON-NLS-1$

        // convert-ipl fragment
        FileTemplate convertIPL = combination.addFragment("convert-ipl", true); //$NON-NLS-1$

        convertIPL.setVariable("CPU", args.getCpu().key()); //$NON-NLS-1$
        convertIPL.setVariable("INFILE", pArgs.relativePath(args.getIPLFile()).toString()); //$NON-NLS-1$
        convertIPL.setVariable("TMPFILE", iplSRec); //$NON-NLS-1$
        convertIPL.setVariable("OUTFILE", iplFileName); //$NON-NLS-1$

        // With padding, the cat step reads the padded file, e.g. tmp-ipl-padded.bin, instead of
        // tmp-ipl.bin.
        if (args.getIPLPadding() != null) {
            // if padding is necessary, add the pad-ipl fragment
            FileTemplate padIPL = combination.addFragment("pad-ipl", true); //$NON-NLS-1$

            padIPL.setVariable("SIZE", args.getIPLPadding().toString()); //$NON-NLS-1$
            padIPL.setVariable("INFILE", iplFileName); //$NON-NLS-1$

            iplFileName = iplBaseName + "-padded.bin"; //$NON-NLS-1$
            padIPL.setVariable("OUTFILE", iplFileName); //$NON-NLS-1$
        }

        // cat-ipl fragment
        FileTemplate catIPL = combination.addFragment("cat-ipl", true); //$NON-NLS-1$

        catIPL.setVariable("IPLFILE", iplFileName); //$NON-NLS-1$
        // Reads the running filename, which initImageFilename has just set to the ifs-<name>.<ext>
        // name.
        catIPL.setVariable("IFSFILE", pArgs.getImageFilename()); //$NON-NLS-1$
        catIPL.setVariable("OUTFILE", newFilename); //$NON-NLS-1$

        // Later steps now take the IPL-prefixed image as input.
        pArgs.setImageFilename(newFilename);
    }

    /**
     * Adds the fragments that combine EFS images into the main system image.
     * 
     * @param combination
     *            The template variable to which to add the generated fragments.
     * @param args
     *            The template arguments.
     */
    private void addEFSFragments(TemplateVariable combination, Args args) {

        IPrivateArgs pArgs = (IPrivateArgs) args;
        // Dropping tmp- avoids a doubled prefix. Example: tmp-ipl-ifs-board.bin becomes
        // tmp-efs-ipl-ifs-board.bin.
        String imageBaseName = pArgs.getImageFileBaseName();
        String newFilename = "tmp-efs-" + imageBaseName; //$NON-NLS-1$

        // combine images fragment
        FileTemplate combineImages;

        if (args.getImageAlignment() != null) {
            // combine with alignment
            combineImages = combination.addFragment("mkimage-images", true); //$NON-NLS-1$

            combineImages.setVariable("SIZE", args.getImageAlignment().toString()); //$NON-NLS-1$

        } else {
            // combine without alignment
            combineImages = combination.addFragment("cat-images", true); //$NON-NLS-1$
        }

        combineImages.setVariable("IFS", pArgs.getImageFilename()); //$NON-NLS-1$
        combineImages.setVariable("IMAGES", pArgs.getEFSImages()); //$NON-NLS-1$
        combineImages.setVariable("OUTFILE", newFilename); //$NON-NLS-1$

        pArgs.setImageFilename(newFilename);

    }

    /**
     * Adds the fragments that generate final ROM-format records image.
     * 
     * @param combination
     *            The template variable to which to add the generated fragments.
     * @param args
     *            The template arguments.
     */
    private void addROMFragments(TemplateVariable combination, Args args) {

        IPrivateArgs pArgs = (IPrivateArgs) args;
        // This is the same name initImageFilename produces. Example: "board" with an extension of
        // srec gives ifs-board.srec.
        String newFilename = "ifs-" //$NON-NLS-1$
            + args.getImageName() + "." //$NON-NLS-1$
            + args.getROMFormat().toImageFileExtension();

        FileTemplate mkrec = combination.addFragment("mkrec", true); //$NON-NLS-1$

        mkrec.setVariable("TARGET", //$NON-NLS-1$
                          args.getROMFormat().toMkrecName(args.getROMSize()));

        if (args.getROMOffset() != null) {
            // The offset is passed in hex, and the size in MemorySize's string form.
            mkrec.setVariable("OFFSET", "-o" + args.getROMOffset().toHexString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (args.getROMSize() != null) {
            mkrec.setVariable("SIZE", "-s" + args.getROMSize().toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        mkrec.setVariable("INFILE", pArgs.getImageFilename()); //$NON-NLS-1$
        mkrec.setVariable("OUTFILE", newFilename); //$NON-NLS-1$

        pArgs.setImageFilename(newFilename);
    }

    /**
     * Adds the fragments that clean up intermediate image files produced in the combination process.
     * 
     * @param combination
     *            The template variable to which to add the generated fragments.
     * @param args
     *            The template arguments.
     */
    private void addCleanupFragments(TemplateVariable combination, Args args) {

        // Added after the ROM step, so it comes last in the combination.
        combination.addFragment("cleanup", true); //$NON-NLS-1$
    }

    /**
     * Adds the fragments that generate EFS images out of any contributing file system images.
     * 
     * @param efsRules
     *            The template variable to which to add the generated fragments.
     * @param args
     *            The template arguments.
     */
    private void addEFSRuleFragments(TemplateVariable efsRules, Args args) {

        IPrivateArgs pArgs = (IPrivateArgs) args;

        // One mkefs rule per image, in list order. Each image's kind must be non-null, since
        // getLiteral is called on it.
        for (EFSImage next : args.getImagesToCombine()) {
            FileTemplate mkefs = efsRules.addFragment("mkefs"); //$NON-NLS-1$

            mkefs.setVariable("KIND", next.getKind().getLiteral()); //$NON-NLS-1$
            mkefs.setVariable("INFILE", //$NON-NLS-1$
                              pArgs.relativePath(next.getBuildFile().getFullPath()).toString());
            // This matches the name listed in EFS_IMAGES, which ties each rule to the combine
            // step.
            mkefs.setVariable("OUTFILE", next.getImageFileName()); //$NON-NLS-1$
        }

        return;
    }

    /**
     * Derives the essential basename of a source project name by stripping out any {@code bsp-} prefix or
     * {@code -src} suffix, as might be typical in the source project naming conventions.
     * 
     * @param projectName
     *            A project name to trim
     * @return The trimmed basename, unless it is all whitespace characters, in which case the full {@code projectName}
     *         is returned; or the full {@code projectName} if it does not start with {@code bsp-} or end with
     *         {@code -src}.
     * @throws NullPointerException
     *             If {@code projectName} is {@code null}.
     */
    public static String trimProjectNameAffixes(String projectName) {

        String result = projectName;

        // remove redundant bsp- prefix
        if (result.length() > 4 && result.startsWith("bsp-")) { //$NON-NLS-1$

            // The length check keeps a bare "bsp-" whole. Example: "bsp-board-src" becomes
            // "board-src" here and "board" below.
            result = result.substring(4);
        }

        // remove the redundant -src suffix
        if (result.length() > 4 && result.endsWith("-src")) { //$NON-NLS-1$

            // A remainder of exactly "-src" is kept, so "bsp--src" yields "-src".
            result = result.substring(0, result.length() - 4);
        }

        // Example: "bsp- -src" trims to " ", which is blank, so the full name is returned.
        if (StringUtil.isBlank(result)) {
            result = projectName;
        }

        return result;
    }

    /**
     * Holds per-execution state. Its relativize function reads the container from the current
     * arguments on every call.
     */
    private class PrivateArgs
        extends PrivateArguments<Args>
        implements IPrivateArgs {

        private String imageFileName;

        private final Function<IPath, IPath> relativize = new Function<IPath, IPath>() {

            @Override
            public IPath apply(IPath from) {
                // Example: /proj/images/x.build in container /proj/images becomes x.build.
                return from.isAbsolute() ? from.makeRelativeTo(getArguments().getContainer().getFullPath()) : from;
            }
        };

        @Override
        protected Object invoke(Method method, Object[] args)
            throws Exception {

            // Calls the IPrivateArgs method on this object reflectively; exceptions from the call
            // propagate.
            return method.invoke(this, args);
        }

        @Override
        public IPath relativePath(IPath path) {
            return relativize.apply(path);
        }

        @Override
        public void initImageFilename() {
            setImageFilename("ifs-" + getArguments().getImageName() + "." + //$NON-NLS-1$ //$NON-NLS-2$
                getArguments().getROMFormat().toImageFileExtension());
        }

        @Override
        public String getImageFilename() {
            return this.imageFileName;
        }

        @Override
        public void setImageFilename(String filename) {
            this.imageFileName = filename;
        }

        /**
         * Only one leading tmp- is removed.
         */
        @Override
        public String getImageFileBaseName() {

            // strip prefix on arguments
            return imageFileName.startsWith("tmp-") //$NON-NLS-1$
            ? imageFileName.substring(4)
            : imageFileName;
        }

        @Override
        public String getEFSImages() {

            return Joiner.on(" ").join(Iterables.transform(getArguments().getImagesToCombine(), EFSImage.fileNameFunction())); //$NON-NLS-1$
        }

        @Override
        public boolean noFinalProcessing() {

            Args args = getArguments();

            // Any ROM setting forces conversion, even an offset or size with format NONE.
            if ((args.getROMFormat() != RecordFormatKind.NONE)
                || (args.getROMOffset() != null) || (args.getROMSize() != null)) {

                // need to convert to one of the ROM formats
                return false;
            }

            // need not to convert to ROM records
            return true;
        }
    }
}
