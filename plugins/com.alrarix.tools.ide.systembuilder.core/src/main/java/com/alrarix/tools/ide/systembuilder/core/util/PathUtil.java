/*
 * Static helpers that map between EMF URIs, Eclipse workspace files and system-builder Path
 * values, expand variable segments in paths, and rewrite concrete CPU names in paths back into
 * variable form. Variable expansion runs through VariableResolver, which rebuilds a path segment
 * by segment and asks a per-name Supplier for each segment written as a variable; the Supplier
 * reads the Element set as context. VariableResolverWrapper keeps one resolver per thread and sets
 * the context before each call. resolveHostFile attaches a BasicPathResolver built on that wrapper
 * to the SystemModel the first time it is needed, so later calls on the same model find and reuse
 * it.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.BasicPathResolver;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.system.util.PathResolver;
import com.alrarix.tools.ide.systembuilder.model.system.util.Paths;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.target.IVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetCPU.CPUVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU.Endian;
import com.alrarix.tools.ide.utils.target.TargetCPU.Variant;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.BinaryFunctions;
import com.alrarix.tools.utils.collect.Iterables2;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class PathUtil {
    /**
     * Key under which VariableResolver looks up the image name; like the other bare names further
     * down, it is matched against the text inside a variable segment.
     */
    public static final String IMAGE = "IMAGE"; //$NON-NLS-1$

    /**
     * Used as both halves of a fold: apply(Path) hands this object to Iterables2.inject as the
     * per-segment step, and apply(StringBuilder, String) is that step. Its state is reset at the
     * start of each apply(Path), so one instance must not serve two paths at once.
     */
    static class VariableResolver implements Function<Path, Path>,
            BinaryFunction<StringBuilder, String, StringBuilder> {
        /**
         * Matches a whole segment that starts with $, taking the name either from braces (group 1,
         * "${CPU}" gives CPU) or from the rest of the segment (group 2, "$CPU" gives CPU); group 2
         * needs at least two characters, not starting with { and not ending with }.
         */
        private static final Pattern VARIABLE_PATTERN =
        Pattern.compile("^\\$(?:\\{(.*)\\}|([^{].*[^}]))$"); //$NON-NLS-1$
        private final Map<String, Supplier<String>> substitutions = Maps
                .newHashMap();
        /**
         * One matcher, reset for each segment instead of being created again; being mutable, it is
         * a reason the resolver is kept per thread.
         */
        private final Matcher matcher = VARIABLE_PATTERN.matcher(""); //$NON-NLS-1$
        /**
         * True until the first segment is appended, so the / separator goes only between segments.
         */
        private boolean first = true;
        /**
         * Set once any segment is replaced; decides whether apply returns a new Path or the
         * original.
         */
        private boolean changed;
        /**
         * Read by most suppliers, so it must be set through setContext before apply; QNX_TARGET,
         * QNX_HOST and WORKSPACE do not use it.
         */
        Element context;

        /**
         * Each supplier is called only when a segment names its key, so values such as the project
         * location or CPU are computed per use and never cached. A supplier that returns null
         * leaves the segment unchanged.
         */
        VariableResolver() {
            substitutions.put(IMAGE, new Supplier<String>() {
                @Override
                public String get() {
                    Image image = context.getModel().getImage();
                    return image == null ? null : image.getName();
                }
            });
            
            substitutions.put(QNX_TARGET, new Supplier<String>() {
                @Override
                public String get() {
                    return QNXIdePlugin.getQnxTarget(null);
                }
            });
            
            substitutions.put(QNX_HOST, new Supplier<String>() {
                @Override
                public String get() {
                    return QNXIdePlugin.getQnxHost(null);
                }
            });
            
            substitutions.put(CWD, new Supplier<String>() {
                @Override
                public String get() {
                	// The working directory comes from the model's attribute analyzer for this
                	// element, not from the process.
                	DefaultAttributeAnalyzer da = DefaultAttributeAnalyzer.getInstance(context.getModel());
                	Path result = da.getCD(context);
                    return 	result.toString();
                }
            });            
            
            substitutions.put(PROJECT, new Supplier<String>() {
                @Override
                public String get() {
                    String result = null;
                    Resource resource = context.eResource();
                    if (resource != null) {
                        // Yields null, and so leaves the segment as written, when the element has
                        // no resource or the resource maps to no workspace file.
                        IFile file = toIFile(resource.getURI());
                        if (file != null) {
                            result = file.getProject().getLocation()
                                    .toString();
                        }
                    }
                    return result;
                }
            });
            
            substitutions.put(WORKSPACE, new Supplier<String>() {
                @Override
                public String get() {
                    return ResourcesPlugin.getWorkspace().getRoot()
                            .getLocation().toString();
                }
            });
            
            substitutions.put(PROCESSOR, new Supplier<String>() {
                @Override
                public String get() {
                    IFSImage image = getIFSImage();
                    return image != null ? image.getCpu().key() : null;
                }
            });
            
            substitutions.put(CPU, new Supplier<String>() {
                @Override
                public String get() {
                    IFSImage image = getIFSImage();
                    return image != null ? image.getCpu().cpu().key() : null;
                }
            });
            
            substitutions.put(ENDIAN, new Supplier<String>() {
                @Override
                public String get() {
                    IFSImage image = getIFSImage();
                    return image != null ? image.getCpu().endian().key() : null;
                }
            });
            
            substitutions.put(VARIANT, new Supplier<String>() {
                @Override
                public String get() {
                    IFSImage image = getIFSImage();
                    String result = null;
                    if (image != null) {
                        // Keeps only CPUVariant entries and joins their string forms with "-", so
                        // two variants a and b give "a-b"; with no such variant the result is
                        // null.
                        Set<IVariant> variants = Sets.filter(image.getCpu()
                                .variants(),
                                Predicates.instanceOf(CPUVariant.class));
                        if (!variants.isEmpty()) {
                            result = Joiner.on("-").join(variants); //$NON-NLS-1$
                        }
                    }
                    return result;
                }
            });
        }

        /**
         * Null when the model image is not an IFS image, which makes the CPU-related variables
         * stay unresolved.
         */
        final IFSImage getIFSImage() {
            IFSImage result;
            Image image = context.getModel().getImage();
            result = image instanceof IFSImage ? (IFSImage) image : null;
            return result;
        }

        void clear() {
            this.first = true;
            this.changed = false;
        }

        void setContext(Element ctx) {
            this.context = ctx;
        }

        @Override
        public Path apply(Path from) {
            this.clear();
            boolean isDir = from.isDirectory();
            // Folds the segments into one builder; the segment step substitutes variables and
            // inserts separators.
            StringBuilder result = Iterables2.inject(
                    new StringBuilder(from.toString().length()),
                    Arrays.asList(from.segments()), this);
            // Joining segments with / gives no directory form, so it is applied again from the
            // flag read before the fold.
            if (isDir) {
                result = Path.asDirectory(result);
            }
            // Returns the same Path instance when no segment changed; otherwise builds a new one
            // that keeps the host-path flag.
            return this.changed ? new Path(result.toString(), from
                    .isHostPath()) : from;
        }

        @Override
        public StringBuilder apply(StringBuilder from1, String from2) {
            this.matcher.reset(from2);
            if (this.matcher.matches()) {
                // Group 1 holds braced names and group 2 bare ones; exactly one is set when the
                // segment matches.
                String match = this.matcher.group(1);
                if (match == null) {
                    match = this.matcher.group(2);
                }
                // Unknown names and suppliers that return null both give null here, so the
                // original segment text is kept.
                String subst = this.substitute(match);
                if (subst != null) {
                    this.changed = true;
                    from2 = subst;
                }
            }
            if (this.first) {
                this.first = false;
            } else {
                from1.append("/"); //$NON-NLS-1$
            }
            return from1.append(from2);
        }

        private String substitute(String variable) {
            Supplier<String> result = substitutions.get(variable);
            return result == null ? null : result.get();
        }
    }

    /**
     * Gives each thread its own VariableResolver, created on first use, because a resolver holds a
     * matcher, fold flags and context that calls on other threads would overwrite.
     */
    private static class VariableResolverWrapper
    		implements
    			BinaryFunction<Path, Element, Path> {
        private ThreadLocal<VariableResolver> delegate = new ThreadLocal<VariableResolver>();

        public Path apply(Path from1, Element from2) {
            VariableResolver resolver = delegate.get();
            if (resolver == null) {
                resolver = new VariableResolver();
                delegate.set(resolver);
            }
            // The context is replaced on every call, so a resolver reused on the same thread never
            // sees an earlier element.
            resolver.setContext(from2);
            return resolver.apply(from1);
        }
    }

    public static final String IMAGE_VAR = Paths.IMAGE_VAR;
    public static final String CWD = "CWD"; //$NON-NLS-1$
    public static final String CWD_VAR = Paths.CWD_VAR;
    public static final String QNX_TARGET = "QNX_TARGET"; //$NON-NLS-1$
    public static final String QNX_TARGET_VAR = Paths.QNX_TARGET_VAR;
    public static final String QNX_HOST = "QNX_HOST"; //$NON-NLS-1$
    public static final String QNX_HOST_VAR = Paths.QNX_HOST_VAR;
    public static final String PROJECT = "PROJECT"; //$NON-NLS-1$
    public static final String PROJECT_VAR = Paths.PROJECT_VAR;
    
    public static final String WORKSPACE = "WORKSPACE"; //$NON-NLS-1$
    public static final String WORKSPACE_VAR = Paths.WORKSPACE_VAR;
    public static final String PROCESSOR = "PROCESSOR"; //$NON-NLS-1$
    public static final String PROCESSOR_VAR = Paths.PROCESSOR_VAR;
    public static final String CPU = "CPU"; //$NON-NLS-1$
    public static final String CPU_VAR = Paths.CPU_VAR;
    public static final String ENDIAN = "ENDIAN"; //$NON-NLS-1$
    public static final String ENDIAN_VAR = Paths.ENDIAN_VAR;
    public static final String VARIANT = "VARIANT"; //$NON-NLS-1$
    public static final String VARIANT_VAR = Paths.VARIANT_VAR;

    /**
     * Declared but not referenced by the code here.
     */
    private static final String FILE_SEPARATOR = "/"; //$NON-NLS-1$

    private static VariableResolverWrapper variableResolver;
    private static Function<Resource, IFile> resourceToIFile;

    private PathUtil() {
    }

    /**
     * Platform-resource URIs map straight to a workspace file handle by their path; any other URI
     * is looked up as a file-system location, taking the first matching workspace file. Yields
     * null when no file matches or the URI text is not a valid java.net.URI.
     */
    public static IFile toIFile(URI uri) {
        IFile result = null;
        if (uri.isPlatformResource()) {
            result = ResourcesPlugin.getWorkspace().getRoot().getFile(
                    new org.eclipse.core.runtime.Path(uri.toPlatformString(true)));
        } else {
            try {
                IFile[] files = ResourcesPlugin.getWorkspace().getRoot()
                        .findFilesForLocationURI(
                                new java.net.URI(uri.toString()));
                if (files != null && files.length > 0) {
                    result = files[0];
                }
            } catch (URISyntaxException e) {
                // nothing to do here
            }
        }
        return result;
    }


    /**
     * Replaces the last extension with build.xmi, so sys.build becomes sys.build.xmi; the result
     * is parsed again with escaping enabled.
     */
    public static URI getBuildModelURI(URI buildFile) {
        return URI.createURI(buildFile.trimFileExtension()
                .appendFileExtension("build.xmi").toString(), true); //$NON-NLS-1$
    }

    public static URI getBuildModelURI(IFile buildFile) {
        return getBuildModelURI(URI.createPlatformResourceURI(buildFile
                .getFullPath().toString(), true));
    }

    /**
     * Builds from the file's file-system location rather than its workspace path, so the result is
     * a file URI.
     */
    public static URI getBuildModelFileURI(IFile buildFile) {
        return getBuildModelURI(URI.createFileURI(buildFile.getLocation()
                .toString()));
    }

    public static URI getBuildModelFileURI(IPath buildFile) {
        return getBuildModelURI(URI.createFileURI(buildFile.toString()));
    }

    /**
     * Same rule as the build model with Makefile.xmi, so a URI ending in Makefile becomes one
     * ending in Makefile.xmi.
     */
    public static URI getMakefileModelURI(URI makefile) {
        return URI.createURI(makefile.trimFileExtension()
                .appendFileExtension("Makefile.xmi").toString(), true); //$NON-NLS-1$
    }

    public static URI getMakefileModelURI(IFile makefile) {
        return getMakefileModelURI(URI.createPlatformResourceURI(makefile
                .getFullPath().toString(), true));
    }

    /**
     * File-system-location variant of the IFile overload above, producing a file URI.
     */
    public static URI getMakefileModelURIgetMakefileModelURI(IFile makefile) {
        return getMakefileModelURI(URI.createFileURI(makefile.getLocation()
                .toString()));
    }

    public static URI getMakefileModelURI(IPath makefile) {
        return getMakefileModelURI(URI.createFileURI(makefile.toString()));
    }

    public static List<Path> parse(String pathSpec, boolean isHostPath) {
        return Paths.parse(pathSpec, isHostPath);
    }

    public static String unparse(Iterable<Path> paths) {
        return Paths.unparse(paths);
    }

    /**
     * Creates the shared wrapper on first call and returns the same instance afterwards;
     * per-thread state lives inside it.
     */
    public static BinaryFunction<? super Path, ? super Element, Path> getVariableResolver() {
        if (variableResolver == null) {
            variableResolver = new VariableResolverWrapper();
        }
        return variableResolver;
    }

    public static List<Path> resolveVariables(Iterable<Path> paths,
            Atom context) {
        // Copies into a new list so the lazy transform runs once, and each path is resolved
        // against the given atom.
        return Lists.newArrayList(Iterables.transform(paths, BinaryFunctions
                .constant(getVariableResolver(), context)));
    }

    /**
     * Works in the reverse direction of variable resolution, one segment at a time. A blank
     * segment stays empty, a processor key becomes PROCESSOR_VAR and a CPU key becomes CPU_VAR.
     * Other segments are split on . - and _, keeping the separators; endian tokens become
     * ENDIAN_VAR and CPU-variant runs become VARIANT_VAR.
     */
    public static Path inferVariables(Path path) {
        List<String> result = Lists.newArrayListWithCapacity(path
                .segmentCount());
        for (String next : path.segments()) {
            if (StringUtil.isBlank(next)) {
                result.add(""); //$NON-NLS-1$
            } else {
                // The processor check comes before the CPU check, so a segment that is a processor
                // key is never tested as a CPU.
                Variant platform = TargetCPU.variantForKey(next);
                if (!platform.isNull()) {
                    result.add(PROCESSOR_VAR);
                } else {
                    TargetCPU cpu = TargetCPU.forKey(next);
                    if (cpu.isNull()) {
                        StringBuilder buf = new StringBuilder(next.length());
                        // Returning the delimiters as tokens lets separators be copied into the
                        // output unchanged.
                        StringTokenizer tokens = new StringTokenizer(next,
                                ".-_", true); //$NON-NLS-1$
                        while (tokens.hasMoreTokens()) {
                            String token = tokens.nextToken();
                            Endian endian = Endian.forKey(token);
                            if (endian != null) {
                                buf.append(ENDIAN_VAR);
                            } else {
                                CPUVariant variant = CPUVariant.forKey(token);
                                if (variant != null) {
                                    // Everything after a variant that is a separator or another
                                    // variant is dropped into the same VARIANT_VAR. With variant
                                    // keys a and b and a non-variant x, tokens a - b _ x give
                                    // VARIANT_VAR followed by _x: the last separator seen is kept
                                    // before x.
                                    buf.append(VARIANT_VAR);
                                    String separator = null;
                                    while (tokens.hasMoreTokens()) {
                                        token = tokens.nextToken();
                                        if (".-_".contains(token)) { //$NON-NLS-1$
                                            separator = token;
                                        } else {
                                            variant = CPUVariant
                                                    .forKey(token);
                                            if (variant == null) {
                                                if (separator != null) {
                                                    buf.append(separator);
                                                }
                                                buf.append(token);
                                                // Leaves the run; the outer loop carries on with the
                                                // tokens after x. If the segment ends inside a run,
                                                // nothing follows VARIANT_VAR.
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    buf.append(token);
                                }
                            }
                        }
                        result.add(buf.toString());
                    } else {
                        result.add(CPU_VAR);
                    }
                }
            }
        }
        // The new path keeps device, absoluteness and host flag from the input; only segment text
        // changes.
        return new Path(path.device(), result, path.isAbsolute(), path
                .isHostPath());
    }

    /**
     * Prefers the source path and falls back to the target path, resolving against the file
     * itself.
     */
    public static Path resolveHostFile(File file) {
        Path path = file.getSourcePath();
        if (path == null) {
            path = file.getTargetPath();
        }
        return resolveHostFile(path, file);
    }

    /**
     * Same choice of path as above, but variables are resolved against the given image instead of
     * the file.
     */
    public static Path resolveHostFile(File file, Image context) {
        Path path = file.getSourcePath();
        if (path == null) {
            path = file.getTargetPath();
        }
        return resolveHostFile(path, context);
    }

    /**
     * Returns null when the element belongs to no model. A target path is turned into a host path
     * before resolution. The model's registered PathResolver is reused when present; otherwise a
     * BasicPathResolver over the shared variable resolver is created and added to the model's
     * adapters, so the next call on that model finds it.
     */
    public static Path resolveHostFile(Path path, Element context) {
        SystemModel model = context.getModel();
        if (model == null) {
        	return null;
        }
        if (path != null && path.isTargetPath()) {
            path = path.asHostPath();
        }
        PathResolver resolver = EcoreUtil2.getRegisteredAdapter(model, PathResolver.class);
        if (resolver == null) {
        	resolver = new BasicPathResolver(getVariableResolver());
        	model.eAdapters().add((BasicPathResolver) resolver);
        }
		return resolver.resolve(path, context);
    }

    /**
     * Cached on first call; the returned function maps a resource to its workspace file through
     * toIFile and so yields null when none matches.
     */
    public static Function<Resource, IFile> getResourceToIFile() {
        if (resourceToIFile == null) {
            resourceToIFile = new Function<Resource, IFile>() {
                public IFile apply(Resource from) {
                    return toIFile(from.getURI());
                }
            };
        }
        return resourceToIFile;
    }
}
