/*
 * Converts a parsed makefile into an image-processing description inside a SystemModel. Each
 * recognised tool invocation (filesystem image builders, mkimage, cat, mkrec, objcopy, rm) becomes
 * a typed process step, and steps are grouped into phases by the rule that runs them. Work happens
 * in two passes. checkInitialConditions runs PrepareSwitch to record the mkifs reference and the
 * all and clean rules, sorts every recognised command line into filesystem, ordinary and clean
 * lists, and validates what it found. Only when validation passes does transform call
 * buildImageProcess, which creates phases and steps. Every element is linked to its makefile
 * source through Transforms trace calls, and each builder first looks up an already traced element
 * before creating one.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableDef;
import com.alrarix.tools.ide.makefile.model.util.MakefileSwitch;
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
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SymbolStripKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.TimestampStripKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Predicates2;
import com.alrarix.tools.utils.elements.Pair;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.osgi.util.NLS;

/**
 * The prepare field carries the scan state from checkInitialConditions into transform. The static
 * helpers find or create SourceFile elements so that one file path named in several commands maps
 * to one element.
 */
public class MakefileToImageProcessingModel extends Transform.Invertible<MakefileModel, SystemModel> {

    /**
     * Accumulates state in its fields while the makefile tree is scanned (caseMakefileModel,
     * caseVariableDef, caseRule, caseCommandLine), and buildImageProcess later consumes that
     * state. checkInitialConditions creates a new instance for every check.
     */
    private class PrepareSwitch extends MakefileSwitch<EObject> {

        /**
         * Recognises one tool by its command name and maps one command line of that tool to a
         * ProcessStep inside a phase. Each subclass walks the argument list with its own option
         * rules.
         */
        private abstract class CommandParser implements Predicate<String> {

            private final Pattern commandPattern;

            CommandParser(String pattern) {
                commandPattern = pattern == null ? null : Pattern.compile(pattern);
            }

            public boolean apply(String input) {
                // find with a pattern that is anchored by $ and preceded by start-of-text or a
                // slash or backslash. So "cat", "/bin/cat" and "C:\tools\cat" match, but "concat"
                // does not.
                return commandPattern.matcher(input).find();
            }

            /**
             * Each implementation reuses the step traced from command or creates and traces a new
             * one. It makes sure the step is in parent's step list, then fills the step's
             * attributes from the arguments.
             */
            abstract ProcessStep createStep(ProcessPhase parent, CommandLine command, MakefileModel makefile);

            /**
             * A non-blank value is the attached form, as in "-b4k" giving "4k". Otherwise the
             * value is the next argument, consumed from iter so the caller's loop does not see it
             * again. When no argument is left, the result is null.
             */
            protected String getArgValue(String value, Iterator<StringPart> iter) {
                return !StringUtil.isBlank(value) ? value : iter.hasNext() ? iter.next().resolveText() : null;
            }

            /**
             * Queried by checkInitialConditions and caseCommandLine. Only the IFS filesystem
             * parser answers true.
             */
            boolean isMkifs() {
                return false;
            }

            /**
             * Only CleanupParser answers true. caseCommandLine uses this so that rm commands do
             * not mark their rule as a combine rule.
             */
            boolean isCleanup() {
                return false;
            }
        }

        /**
         * Models "cat a b > out" as an Mkimage step with cat set to true. Every file-like argument
         * before the redirection is an input.
         */
        private class CatParser extends CommandParser {

            CatParser() {
                super("(?:^|[\\\\/])cat$"); //$NON-NLS-1$
            }

            @Override
            ProcessStep createStep(ProcessPhase parent, CommandLine command, MakefileModel makefile) {
                EList<ProcessStep> steps = parent.getStep();
                Mkimage step = Transforms.<Mkimage>traceSingle(command, Mkimage.class);
                if (step == null) {
                    step = SystemFactory.eINSTANCE.createMkimage();
                    Transforms.traceTo(command, step);
                }
                add(steps, step);
                step.setCat(true);

                List<SourceFile> inputFiles = Lists.newArrayList();
                SourceFile outputFile = null;
                ListIterator<StringPart> iter = command.getArgument().listIterator();
                while (iter.hasNext()) {
                    StringPart fragment = iter.next();
                    String arg = resolveText(fragment);
                    // At the redirection the loop stops, so any arguments after the output name
                    // are ignored.
                    if (arg.equals(">")) { // $NON-NLS-1$
                        String value = getArgValue(null, iter);
                        if (value != null) {
                            // getArgValue has already advanced past the output name. previous()
                            // steps back and returns that same part, and next() restores the
                            // position. As a result the output SourceFile is traced to the part
                            // holding the file name, not to the ">" part.
                            fragment = iter.previous();
                            iter.next();
                            outputFile = mapSourceFile(targetModel, fragment, value);
                        }
                        break;
                    }
                    // Only "-" options and "$(" references are excluded, so automatic variables
                    // such as "$^" count as input files.
                    if (looksLikeFile(arg)) {
                        inputFiles.add(mapSourceFile(targetModel, fragment, arg));
                    }
                }
                // setEList replaces the whole list, so inputs no longer present in the makefile
                // disappear from a reused step.
                ECollections.setEList(step.getInputFile(), inputFiles);
                step.setOutputFile(outputFile);
                return step;
            }
        }

        /**
         * "-b" gives the block size and "-o" gives the output, each in attached or separate form.
         * Every other file-like argument is an input, kept in order. cat is reset to false because
         * the step may have been reused.
         */
        private class MkimageParser extends CommandParser {

            MkimageParser() {
                super("(?:^|[\\\\/])mkimage$"); //$NON-NLS-1$
            }

            @Override
            ProcessStep createStep(ProcessPhase parent, CommandLine command, MakefileModel makefile) {
                EList<ProcessStep> steps = parent.getStep();
                Mkimage step = Transforms.<Mkimage>traceSingle(command, Mkimage.class);
                if (step == null) {
                    step = SystemFactory.eINSTANCE.createMkimage();
                    Transforms.traceTo(command, step);
                }
                add(steps, step);
                step.setCat(false);

                List<SourceFile> inputFiles = Lists.newArrayList();
                SourceFile outputFile = null;
                MemorySize blockSize = null;
                Iterator<StringPart> iter = command.getArgument().iterator();
                while (iter.hasNext()) {
                    StringPart fragment = iter.next();
                    String arg = resolveText(fragment);
                    if (arg.startsWith("-b")) { // $NON-NLS-1$
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            blockSize = new MemorySize(value);
                        }
                    } else if (arg.startsWith("-o")) { // $NON-NLS-1$
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            outputFile = mapSourceFile(targetModel, fragment, value);
                        }
                    } else if (looksLikeFile(arg)) {
                        inputFiles.add(mapSourceFile(targetModel, fragment, arg));
                    }
                }
                ECollections.setEList(step.getInputFile(), inputFiles);
                step.setOutputFile(outputFile);
                step.setBlockSize(blockSize);
                return step;
            }
        }

        /**
         * Unlike mkimage, "-o" here is a padding offset, built with MemorySize.Unit.BYTE given
         * explicitly, while "-s" uses the one-argument MemorySize constructor. The output comes
         * only from "> file", and "-r" sets the reset-vector suppression flag.
         */
        private class MkrecParser extends CommandParser {

            MkrecParser() {
                super("(?:^|[\\\\/])mkrec$"); //$NON-NLS-1$
            }

            @Override
            ProcessStep createStep(ProcessPhase parent, CommandLine command, MakefileModel makefile) {
                EList<ProcessStep> steps = parent.getStep();
                Mkrec step = Transforms.<Mkrec>traceSingle(command, Mkrec.class);
                if (step == null) {
                    step = SystemFactory.eINSTANCE.createMkrec();
                    Transforms.traceTo(command, step);
                }
                add(steps, step);

                boolean suppressReset = false;
                RecordFormatKind format = RecordFormatKind.NONE;
                MemorySize paddedSize = null;
                MemorySize paddedOffset = null;
                SourceFile inputFile = null;
                SourceFile outputFile = null;
                boolean needInputFile = true;
                ListIterator<StringPart> iter = command.getArgument().listIterator();
                while (iter.hasNext()) {
                    StringPart fragment = iter.next();
                    String arg = resolveText(fragment);
                    if (arg.startsWith("-f")) { // $NON-NLS-1$
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            format = RecordFormatKind.forMkrecName(value);
                        }
                    } else if (arg.startsWith("-s")) { // $NON-NLS-1$
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            paddedSize = new MemorySize(value);
                        }
                    } else if (arg.startsWith("-o")) { // $NON-NLS-1$
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            paddedOffset = new MemorySize(value, MemorySize.Unit.BYTE);
                        }
                    } else if (arg.equals("-r")) { //$NON-NLS-1$
                        suppressReset = true;
                    } else if (arg.equals(">")) {
                        String value = getArgValue(null, iter);
                        if (value != null) {
                            fragment = iter.previous();
                            iter.next();
                            outputFile = mapSourceFile(targetModel, fragment, value);
                        }
                        break;
                    } else if (looksLikeFile(arg) && needInputFile) {
                        // needInputFile makes the first file-like argument the input, and later
                        // file-like arguments before ">" are ignored.
                        inputFile = mapSourceFile(targetModel, fragment, arg);
                        needInputFile = false;
                    }
                }
                step.setFormat(format);
                step.setInputFile(inputFile);
                step.setOutputFile(outputFile);
                step.setSize(paddedSize);
                step.setOffset(paddedOffset);
                step.setSuppressResetVector(suppressReset);
                return step;
            }
        }

        /**
         * Maps a target-prefixed objcopy call to an Objcopy step: CPU from the command name,
         * formats, removed sections, symbol stripping, and input and output files.
         */
        private class ObjcopyParser extends CommandParser {

            /**
             * Captures the architecture key between "nto" and "-objcopy". For example,
             * "ntoarm-objcopy" yields "arm", which is then looked up with TargetCPU.forKey.
             */
            private Pattern cpuExtractor = Pattern.compile("nto(\\w+)-objcopy"); //$NON-NLS-1$

            ObjcopyParser() {
                // \w* also accepts a plain "nto-objcopy". cpuExtractor needs at least one
                // character there, so for that name the CPU already stored on the step is kept.
                super("(?:^|[\\\\/])nto\\w*-objcopy$"); //$NON-NLS-1$
            }

            @Override
            ProcessStep createStep(ProcessPhase parent, CommandLine command, MakefileModel makefile) {
                EList<ProcessStep> steps = parent.getStep();
                Objcopy step = Transforms.<Objcopy>traceSingle(command, Objcopy.class);
                if (step == null) {
                    step = SystemFactory.eINSTANCE.createObjcopy();
                    // X86 is only the starting value for a newly created step. A reused step keeps
                    // the architecture from its earlier run when the command name carries none.
                    step.setCpuArch(TargetCPU.X86);
                    Transforms.traceTo(command, step);
                }
                add(steps, step);
                TargetCPU cpu = step.getCpuArch();
                if (command.getCommand() != null) {
                    Matcher m = cpuExtractor.matcher(command.getCommand().resolveText());
                    if (m.find()) {
                        cpu = TargetCPU.forKey(m.group(1));
                    }
                }

                RecordFormatKind inputFormat = RecordFormatKind.NONE;
                RecordFormatKind outputFormat = RecordFormatKind.NONE;
                SourceFile inputFile = null;
                SourceFile outputFile = null;
                List<String> removeSections = Lists.newArrayList();
                boolean stripAll = false;
                boolean stripDebug = false;
                boolean needInputFile = true;
                boolean needOutputFile = true;
                Iterator<StringPart> iter = command.getArgument().iterator();
                while (iter.hasNext()) {
                    StringPart fragment = iter.next();
                    String arg = resolveText(fragment);
                    if (arg.startsWith("-I")) { // $NON-NLS-1$ input format
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            inputFormat = RecordFormatKind.forBFDName(value);
                        }
                    } else if (arg.startsWith("--input-target=")) { // $NON-NLS-1$
                        // 15, 16 and 17 below are the lengths of "--input-target=",
                        // "--output-target=" and "--remove-section=", so substring leaves just the
                        // text after "=".
                        String value = getArgValue(arg.substring(15), iter);
                        if (value != null) {
                            inputFormat = RecordFormatKind.forBFDName(value);
                        }
                    } else if (arg.startsWith("-O")) { // $NON-NLS-1$ output format
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            outputFormat = RecordFormatKind.forBFDName(value);
                        }
                    } else if (arg.startsWith("--output-target=")) { // $NON-NLS-1$
                        String value = getArgValue(arg.substring(16), iter);
                        if (value != null) {
                            outputFormat = RecordFormatKind.forBFDName(value);
                        }
                    } else if (arg.startsWith("-R")) {
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            removeSections.add(value);
                        }
                    } else if (arg.startsWith("--remove-section=")) {
                        String value = getArgValue(arg.substring(17), iter);
                        if (value != null) {
                            removeSections.add(value);
                        }
                    } else if (arg.equals("-S")) {
                        stripAll = true;
                    } else if (arg.equals("-g")) {
                        stripDebug = true;
                    } else if (looksLikeFile(arg)) {
                        if (needInputFile) {
                            inputFile = mapSourceFile(targetModel, fragment, arg);
                            needInputFile = false;
                            if (needOutputFile) {
                                outputFile = inputFile;
                            }
                        } else if (needOutputFile) {
                            outputFile = mapSourceFile(targetModel, fragment, arg);
                            needOutputFile = false;
                        }
                    }
                }
                step.setCpuArch(cpu);
                step.setInputFormat(inputFormat);
                step.setOutputFormat(outputFormat);
                step.setInputFile(inputFile);
                step.setOutputFile(outputFile);
                ECollections.setEList(step.getRemoveSection(), removeSections);
                // stripAll is tested first, so "-g -S" gives ALL, "-g" alone gives DEBUG, and
                // neither gives NONE.
                step.setStripSymbols(stripAll ? SymbolStripKind.ALL : (stripDebug ? SymbolStripKind.DEBUG : SymbolStripKind.NONE));
                return step;
            }
        }

        /**
         * Maps rm commands to a Cleanup step listing the files to delete.
         */
        private class CleanupParser extends CommandParser {

            CleanupParser() {
                super("(?:^|[\\\\/])rm$"); //$NON-NLS-1$
            }

            @Override
            public boolean apply(String input) {
                // Also accepts the literal command "$(RM_HOST)", which the rm pattern cannot match
                // because it ends in ")".
                return "$(RM_HOST)".equals(input) || super.apply(input); //$NON-NLS-1$
            }

            @Override
            boolean isCleanup() {
                return true;
            }

            @Override
            ProcessStep createStep(ProcessPhase parent, CommandLine command, MakefileModel makefile) {
                EList<ProcessStep> steps = parent.getStep();
                Cleanup step = Transforms.<Cleanup>traceSingle(command, Cleanup.class);
                if (step == null) {
                    step = SystemFactory.eINSTANCE.createCleanup();
                    Transforms.traceTo(command, step);
                }
                add(steps, step);
                createCleanPatterns(step, command.getArgument());
                return step;
            }

            /**
             * Entries are appended through add, which skips duplicates already in the step's file
             * list.
             */
            private void createCleanPatterns(Cleanup step, Iterable<? extends StringPart> rmArgs) {
                for (StringPart fileName : rmArgs) {
                    String pattern = resolveText(fileName);
                    // Options and "$(...)" references are skipped, so "rm -f $(OUT) img.bin"
                    // contributes only img.bin.
                    if ((pattern != null) && looksLikeFile(pattern)) {
                        SourceFile source = mapSourceFile(targetModel, fileName, pattern);
                        add(step.getFile(), source);
                    }
                }
            }
        }

        /**
         * One instance exists per filesystem image kind. The command pattern is "mk" followed by
         * the kind's literal, so the kind decides which builder tool the parser recognises.
         */
        private class MkxfsParser extends CommandParser {

            private final ImageKind kind;

            public MkxfsParser(ImageKind kind) {
                super("(?:^|[\\\\/])mk" + kind.getLiteral() + "$"); //$NON-NLS-1$ //$NON-NLS-2$
                this.kind = kind;
            }

            @Override
            boolean isMkifs() {
                // Only the IFS kind counts for the "builds the IFS image" check and for taking
                // hostMkifs from a command name.
                return kind == ImageKind.IFS;
            }

            @Override
            ProcessStep createStep(ProcessPhase parent, CommandLine command, MakefileModel makefile) {
                EList<ProcessStep> steps = parent.getStep();
                Mkxfs step = Transforms.<Mkxfs>traceSingle(command, Mkxfs.class);
                if (step == null) {
                    step = SystemFactory.eINSTANCE.createMkxfs();
                    Transforms.traceTo(command, step);
                }
                add(steps, step);
                step.setKind(kind);

                // phaseFor traced the phase from its rule, so the reverse trace recovers that
                // rule. Its first dependency is taken as the build file and its first target as
                // the image name. checkInitialConditions rejects filesystem rules without
                // dependencies.
                Rule rule = Transforms.reverseSingle(parent, Rule.class);
                Path buildFilePath = Path.newHostPath(resolveText(rule.getDepend().get(0)));
                // The build file element is traced to the command line and added to the model with
                // the dependency's path even when no argument names it. It is attached to the step
                // only if matched below.
                SourceBuildFile buildFile = mapSourceBuildFile(targetModel, command);
                buildFile.setPath(buildFilePath);
                buildFile.setName(buildFilePath.lastSegment());
                String targetName = resolveText(rule.getTarget().get(0));
                Path outputFilePath = Path.newHostPath(targetName);
                Path rootDir = null;
                SourceBuildFile sourceFile = null;
                SourceFile outputFile = null;
                TimestampStripKind stripTimestamps = TimestampStripKind.NONE;
                int verbosity = 0;
                Iterator<StringPart> iter = command.getArgument().iterator();
                while (iter.hasNext()) {
                    StringPart fragment = iter.next();
                    String arg = resolveText(fragment);
                    if (arg.startsWith("-r")) { // $NON-NLS-1$
                        String value = getArgValue(arg.substring(2), iter);
                        if (value != null) {
                            rootDir = Path.newHostPath(value);
                        }
                    } else if (arg.startsWith("-v")) { // $NON-NLS-1$
                        verbosity++;
                        for (int i = 2; i < arg.length(); i++) {
                            if (arg.charAt(i) != 'v') {
                                break;
                            }
                            verbosity++;
                        }
                    } else if (arg.startsWith("-n")) { // $NON-NLS-1$
                        // The whole "-n..." argument is passed to forMkifsOption to choose the
                        // timestamp stripping kind.
                        stripTimestamps = TimestampStripKind.forMkifsOption(arg);
                    } else if (arg.equals("$^") || Path.newHostPath(arg).equals(buildFilePath)) { //$NON-NLS-1$
                        sourceFile = buildFile;
                    } else if (arg.equals("$@") || arg.equals(targetName)) { //$NON-NLS-1$
                        outputFile = mapSourceFile(targetModel, fragment, outputFilePath);
                    }
                }
                // The build file and output stay null when no argument matched them.
                step.setBuildFile(sourceFile);
                step.setOutputFile(outputFile);
                step.setRootDir(rootDir);
                step.setStripTimestamps(stripTimestamps);
                step.setVerbosity(verbosity);
                return step;
            }
        }

        /**
         * Candidate parsers for every command name. The IFS entry is an anonymous subclass that
         * also accepts the recorded mkifs variable reference or its value, so commands written
         * through that variable are recognised. It reads hostMkifsVar and hostMkifs when matching,
         * so only definitions already visited count. Objects.equal copes with them still being
         * null.
         */
        private final List<? extends CommandParser> commandParsers = ImmutableList.of(
                new MkxfsParser(ImageKind.IFS) {

                    @Override
                    public boolean apply(String input) {
                        return Objects.equal(hostMkifsVar, input) || Objects.equal(hostMkifs, input) || super.apply(input);
                    }
                },
                new CleanupParser(),
                new ObjcopyParser(),
                new MkrecParser(),
                new MkimageParser(),
                new CatParser(),
                new MkxfsParser(ImageKind.EFS),
                new MkxfsParser(ImageKind.ETFS));

        /**
         * The SystemModel that receives all elements. buildImageProcess takes it from the
         * makefile's trace or creates it.
         */
        private SystemModel targetModel;
        /**
         * The ImageProcess returned by buildImageProcess. insertPhase orders the phases inside it.
         */
        private ImageProcess process;
        /**
         * Phase of the command whose step is being created in createSteps.
         */
        private ProcessPhase currentPhase;
        /**
         * "$(NAME)" form of the variable found to hold mkifs. hostMkifs holds that variable's
         * value or, when no variable matched, the first IFS-builder command name seen.
         */
        private String hostMkifsVar;
        private String hostMkifs;
        /**
         * The rule with target "all". It and cleanRule decide the BUILD and CLEAN phase kinds.
         */
        private Rule allRule;
        /**
         * Rules that run a filesystem image builder of any kind. checkInitialConditions checks
         * them for dependencies, and they get IMAGE phases.
         */
        private List<Rule> xfsRules;
        /**
         * Rules that run some tool other than rm or a filesystem builder. They get COMBINE phases.
         */
        private List<Rule> comboRules;
        /**
         * Maps each called shell script to the rule whose command called it, so the script's
         * commands land in that rule's phase.
         */
        private Map<ShellScript, Rule> comboScripts;
        private Rule cleanRule;
        /**
         * Recognised commands paired with their parser, split into ordinary, filesystem-rule and
         * clean-rule buckets. buildImageProcess handles the filesystem bucket first, then
         * ordinary, then clean.
         */
        private List<Pair<CommandLine, CommandParser>> commandLines;
        private List<Pair<CommandLine, CommandParser>> xfsCommandLines;
        private List<Pair<CommandLine, CommandParser>> cleanCommandLines;
        /**
         * Phases mapped in the current buildImageProcess pass, keyed by rule. It is non-null only
         * during that pass, and its size is the insertion index used by insertPhase.
         */
        private Map<Rule, ProcessPhase> phases;
        /**
         * Rule whose contents are being traversed. Commands inside scripts called from it are
         * attributed to it as well.
         */
        private Rule currentRule;

        private PrepareSwitch() {
            super();
        }

        @Override
        public EObject defaultCase(EObject object) {
            // Visits every child so that the whole makefile tree is reached from the root.
            for (EObject next : object.eContents()) {
                doSwitch(next);
            }
            return object;
        }

        @Override
        public EObject caseMakefileModel(MakefileModel object) {
            // Gives fresh collections for each scan. The rule and mkifs fields are not reset here;
            // they rely on a new PrepareSwitch being created per check.
            commandLines = Lists.newArrayList();
            xfsCommandLines = Lists.newArrayList();
            cleanCommandLines = Lists.newArrayList();
            xfsRules = Lists.newArrayList();
            comboRules = Lists.newArrayList();
            comboScripts = Maps.newHashMap();
            return defaultCase(object);
        }

        /**
         * Reports every failed condition through fail instead of stopping at the first. Returns
         * true only when all of these hold: a mkifs reference exists, at least one filesystem rule
         * exists, every filesystem rule has a dependency, and some filesystem-rule command uses
         * the IFS parser.
         */
        boolean checkInitialConditions() {
            boolean result = true;
            if (hostMkifs == null) {
                result = false;
                fail("No reference to mkifs utility."); //$NON-NLS-1$
            }
            if (!xfsRules.isEmpty()) {
                for (Rule rule : xfsRules) {
                    if (rule.getDepend().isEmpty()) {
                        result = false;
                        fail(NLS.bind("Rule for {0} does not depend on a build file.", rule.getTarget().get(0))); //$NON-NLS-1$
                    }
                }
            } else {
                result = false;
                fail("No rule defined to build the image."); //$NON-NLS-1$
            }
            // Only xfsCommandLines is searched, so an IFS command that landed in the clean bucket
            // does not satisfy this check.
            boolean buildsIfs = Iterables2.exists(xfsCommandLines, new Predicate<Pair<CommandLine, CommandParser>>() {

                public boolean apply(Pair<CommandLine, CommandParser> input) {
                    return input.getSecond().isMkifs();
                }
            });
            if (!buildsIfs) {
                fail("No rule builds the IFS image."); //$NON-NLS-1$
            }
            return result && buildsIfs;
        }

        ImageProcess buildImageProcess(MakefileModel makefile) {
            // Reuses the SystemModel traced from the makefile if one exists, so a rerun fills the
            // same model.
            this.targetModel = Transforms.<SystemModel>traceSingle(makefile, SystemModel.class);
            if (this.targetModel == null) {
                this.targetModel = SystemFactory.eINSTANCE.createSystemModel();
                Transforms.traceTo(makefile, this.targetModel);
            }

            createImageProcess(makefile);

            // The order of the three calls sets the order of phases placed in this pass:
            // filesystem image phases first, then combine and other phases, then clean. The map is
            // meaningful only during these calls.
            this.phases = Maps.newHashMap();
            createSteps(this.xfsCommandLines, makefile);
            createSteps(this.commandLines, makefile);
            createSteps(this.cleanCommandLines, makefile);
            this.phases = null;

            // The local copy is what the anonymous switch below reads.
            final SystemModel targetModel = this.targetModel;
            // Final sweep: every literal text anywhere in the makefile that names the path of an
            // existing combination source is traced to it. optionalMapSourceFile never creates
            // elements, so unrelated words are left alone.
            new MakefileSwitch<Object>() {

                @Override
                public Object defaultCase(EObject object) {
                    for (EObject next : object.eContents()) {
                        doSwitch(next);
                    }
                    return null;
                }

                @Override
                public Object caseLiteralPart(LiteralPart object) {
                    optionalMapSourceFile(targetModel, object, resolveText(object));
                    return object;
                }
            }.doSwitch(makefile);
            return this.process;
        }

        /**
         * Moves or inserts phases so that those reached in this pass come first, in first-reached
         * order, ahead of older phases. With existing [A,B,C], a first rule mapped to C gives
         * [C,A,B], then a new phase D gives [C,D,A,B].
         */
        private void insertPhase(Rule rule, ProcessPhase phase) {
            EList<ProcessPhase> phases = this.process.getPhase();
            // Place the phase right after those already mapped in this pass
            if (phases.contains(phase)) {
                // When the pass has already mapped as many phases as the list holds, an existing
                // phase is left where it is and a new one is appended.
                if (this.phases.size() < phases.size()) {
                    phases.move(this.phases.size(), phase);
                }
            } else {
                if (this.phases.size() < phases.size()) {
                    phases.add(this.phases.size(), phase);
                } else {
                    phases.add(phase);
                }
            }
            this.phases.put(rule, phase);
        }

        /**
         * For each recognised command, finds or creates the phase of its rule or calling script
         * and lets the paired parser add the step there.
         */
        private void createSteps(Iterable<? extends Pair<? extends CommandLine, ? extends CommandParser>> commandLines, MakefileModel makefile) {
            for (Pair<? extends CommandLine, ? extends CommandParser> next : commandLines) {
                this.currentPhase = phaseFor(next.getFirst());
                next.getSecond().createStep(this.currentPhase, next.getFirst(), makefile);
            }
        }

        /**
         * A command inside a rule takes that rule's phase. A command inside a shell script takes
         * the phase of the rule that called the script. Otherwise the result is null.
         */
        private ProcessPhase phaseFor(CommandLine command) {
            ProcessPhase result = null;
            Rule outerRule = command.getRule();
            if (outerRule != null) {
                result = phaseFor(outerRule);
            } else {
                ShellScript outerScript = command.getScript();
                if (outerScript != null) {
                    result = phaseFor(outerScript);
                }
            }
            return result;
        }

        /**
         * The first request for a rule in a pass reuses the traced phase or creates one, then
         * places it. Later requests in the same pass hit the map and are not placed again. The
         * tests run in order, so the all rule wins over everything and a rule that is both combine
         * and filesystem gets COMBINE. Kind and name are set only on creation.
         */
        private ProcessPhase phaseFor(Rule rule) {
            ProcessPhase result = this.phases.get(rule);
            if (result == null) {
                result = Transforms.<ProcessPhase>traceSingle(rule, ProcessPhase.class);
                if (result == null) {
                    result = SystemFactory.eINSTANCE.createProcessPhase();
                    if (rule == this.allRule) {
                        result.setKind(ProcessPhaseKind.BUILD);
                        result.setName("Build All"); //$NON-NLS-1$
                    } else if (rule == this.cleanRule) {
                        result.setKind(ProcessPhaseKind.CLEAN);
                        result.setName("Clean Build"); //$NON-NLS-1$
                    } else if (this.comboRules.contains(rule)) {
                        result.setKind(ProcessPhaseKind.COMBINE);
                        result.setName("Combine Images"); //$NON-NLS-1$
                    } else if (this.xfsRules.contains(rule)) {
                        result.setKind(ProcessPhaseKind.IMAGE);
                        result.setName("Build Filesystem Image"); //$NON-NLS-1$
                    } else {
                        // Rules with none of these roles get a name but no kind here.
                        result.setName("Other Image Processing"); //$NON-NLS-1$
                    }
                    Transforms.traceTo(rule, result);
                }
                insertPhase(rule, result);
            }
            return result;
        }

        /**
         * A script already traced to a phase returns that phase directly. Otherwise it shares the
         * phase of its calling rule and is traced to it, so later lookups take the first branch. A
         * script with no recorded caller gives null.
         */
        private ProcessPhase phaseFor(ShellScript script) {
            ProcessPhase result = Transforms.<ProcessPhase>traceSingle(script, ProcessPhase.class);
            if (result == null) {
                Rule outerRule = this.comboScripts.get(script);
                if (outerRule != null) {
                    result = phaseFor(outerRule);
                    Transforms.traceTo(script, result);
                }
            }
            return result;
        }

        /**
         * Reuses the traced ImageProcess or creates one. It is added to the model's elements only
         * if absent.
         */
        private void createImageProcess(MakefileModel makefile) {
            this.process = Transforms.<ImageProcess>traceSingle(makefile, ImageProcess.class);
            if (this.process == null) {
                this.process = SystemFactory.eINSTANCE.createImageProcess();
                Transforms.traceTo(makefile, this.process);
            }
            add(this.targetModel.getElement(), this.process);
        }

        /**
         * Detects the variable holding mkifs: it is either named HOST_MKIFS or has the value
         * "mkifs" or a path ending in it. For example, "MK = /opt/bin/mkifs" sets hostMkifsVar to
         * "$(MK)" and hostMkifs to "/opt/bin/mkifs". A later matching definition overwrites both,
         * and a null value never matches.
         */
        @Override
        public EObject caseVariableDef(VariableDef object) {
            String key = object.getName();
            String value = resolveText(object.getValue());
            if ((value != null) && (("HOST_MKIFS".equals(key)) || ("mkifs".equals(value)) || value.endsWith("/mkifs") || value //$NON-NLS-1$ //$NON-NLS-2$
                .endsWith("\\mkifs"))) { //$NON-NLS-1$
                this.hostMkifsVar = new StringBuilder("$(").append(key).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                this.hostMkifs = value;
            }
            return object;
        }

        /**
         * Records the all and clean rules by target. currentRule stays set while the rule's
         * contents are visited, so caseCommandLine can attribute commands to it.
         */
        @Override
        public EObject caseRule(Rule object) {
            this.currentRule = object;
            if (!object.getTarget().isEmpty()) {
                if (object.hasTarget("all")) { //$NON-NLS-1$
                    this.allRule = object;
                } else if (object.hasTarget("clean")) { //$NON-NLS-1$
                    this.cleanRule = object;
                }
            }
            EObject result = defaultCase(object);
            this.currentRule = null;
            return result;
        }

        @Override
        public EObject caseCommandLine(CommandLine object) {
            // A script call records which rule called the script and then visits the script's own
            // commands, which are attributed to the same currentRule.
            if (object.isShellScriptCall()) {
                ShellScript script = object.getCalledScript();
                if (script != null) {
                    this.comboScripts.put(script, this.currentRule);
                    return doSwitch(script);
                }
            } else {
                String commandName = resolveText(object.getCommand());
                if (commandName != null) {
                    // Picks a parser whose apply accepts the command name. Unrecognised commands
                    // are not collected.
                    CommandParser parser = Iterables2.any(this.commandParsers, Predicates2.<String>selects(commandName));
                    if (parser != null) {
                        if (parser instanceof MkxfsParser) {
                            // Accumulate fs image rules regardless of kind
                            if (!this.xfsRules.contains(this.currentRule)) {
                                this.xfsRules.add(this.currentRule);
                            }
                            // A command name is used as the mkifs reference only when neither a
                            // variable nor an earlier command has supplied one.
                            if (this.hostMkifs == null) {
                                if (parser.isMkifs()) {
                                    this.hostMkifs = commandName;
                                }
                            }
                        } else if (!parser.isCleanup() && !this.comboRules.contains(this.currentRule)) {
                            // Any other non-cleanup tool marks its rule as a combine rule, so one
                            // rule can be in both comboRules and xfsRules.
                            this.comboRules.add(this.currentRule);
                        }
                        // The bucket depends on the rule's status at this moment: the clean rule
                        // first, then filesystem rules, else ordinary. xfsRules grows as commands
                        // are seen, so a rule's commands that come before its first
                        // filesystem-builder command go to commandLines.
                        if (this.currentRule == this.cleanRule) {
                            this.cleanCommandLines.add(Pair.<CommandLine, CommandParser>of(object, parser));
                        } else if (this.xfsRules.contains(this.currentRule)) {
                            this.xfsCommandLines.add(Pair.<CommandLine, CommandParser>of(object, parser));
                        } else {
                            this.commandLines.add(Pair.<CommandLine, CommandParser>of(object, parser));
                        }
                    }
                }
            }
            return super.caseCommandLine(object);
        }

    }

    /**
     * Treats anything not starting with "-" and not a "$(" reference as a file name. "$@", "$^"
     * and plain words pass, while null is rejected.
     */
    static boolean looksLikeFile(String argument) {
        return ((argument != null) && !argument.startsWith("-") && !argument.startsWith("$("));
    }

    /**
     * List add that skips values already present and otherwise appends at the end.
     */
    static <T> void add(EList<T> elements, T value) {
        if (!elements.contains(value)) {
            elements.add(value);
        }
    }

    /**
     * Null-safe text resolution for an optional part.
     */
    static String resolveText(StringPart stringPart) {
        return stringPart == null ? null : stringPart.resolveText();
    }

    /**
     * Linear search over the model's combination sources for the first one with an equal path, or
     * null. path must be non-null because equals is called on it.
     */
    static SourceFile findSourceFile(SystemModel container, Path path) {
        SourceFile result = null;
        for (SourceFile next : container.getCombinationSource()) {
            if (path.equals(next.getPath())) {
                result = next;
                break;
            }
        }
        return result;
    }

    /**
     * Find-or-create keyed only by trace. A new element gets no path or name, so callers such as
     * MkxfsParser set them afterwards. The result is added to the model's elements if absent.
     */
    static <T extends SourceFile> T mapSourceFile(SystemModel targetModel, EObject makefileElement, Class<T> clazz) {
        T result = Transforms.<T>traceSingle(makefileElement, clazz);
        if (result == null) {
            result = createSourceFile(clazz);
            Transforms.traceTo(makefileElement, result);
        }
        add(targetModel.getElement(), result);
        return result;
    }

    /**
     * SourceBuildFile.class yields a SourceBuildFile, and every other class yields a plain
     * SourceFile.
     */
    @SuppressWarnings("unchecked")
    static <T extends SourceFile> T createSourceFile(Class<T> clazz) {
        T result;
        if (clazz == SourceBuildFile.class) {
            result = (T) SystemFactory.eINSTANCE.createSourceBuildFile();
        } else {
            result = (T) SystemFactory.eINSTANCE.createSourceFile();
        }
        return result;
    }

    static SourceBuildFile mapSourceBuildFile(SystemModel targetModel, EObject makefileElement) {
        return mapSourceFile(targetModel, makefileElement, SourceBuildFile.class);
    }

    static SourceFile mapSourceFile(SystemModel targetModel, EObject makefileElement) {
        return mapSourceFile(targetModel, makefileElement, SourceFile.class);
    }

    /**
     * Converts the name to a host Path and delegates.
     */
    static SourceFile mapSourceFile(SystemModel targetModel, EObject makefileElement, String sourceFileName) {
        return mapSourceFile(targetModel, makefileElement, Path.newHostPath(sourceFileName));
    }

    /**
     * Lookup order: first an element already traced from makefileElement, even if its path
     * differs. Next an existing combination source with an equal path, so two commands naming
     * "out.ifs" share one element. Last a new element named after the path's last segment and
     * added to the model. Only the second and third cases record a trace.
     */
    static SourceFile mapSourceFile(SystemModel targetModel, EObject makefileElement, Path sourceFilePath) {
        SourceFile result = Transforms.<SourceFile>traceSingle(makefileElement, SourceFile.class);
        if (result == null) {
            result = findSourceFile(targetModel, sourceFilePath);
            if (result == null) {
                result = createSourceFile(SourceFile.class);
                result.setPath(sourceFilePath);
                result.setName(sourceFilePath.lastSegment());
                targetModel.getElement().add(result);
            }
            Transforms.traceTo(makefileElement, result);
        }
        return result;
    }

    static SourceFile optionalMapSourceFile(SystemModel targetModel, EObject makefileElement, String sourceFileName) {
        return optionalMapSourceFile(targetModel, makefileElement, Path.newHostPath(sourceFileName));
    }

    /**
     * Like mapSourceFile but never creates. Without a traced or same-path element it returns null
     * and records nothing.
     */
    static SourceFile optionalMapSourceFile(SystemModel targetModel, EObject makefileElement, Path sourceFilePath) {
        SourceFile result = Transforms.<SourceFile>traceSingle(makefileElement, SourceFile.class);
        if (result == null) {
            result = findSourceFile(targetModel, sourceFilePath);
            if (result != null) {
                Transforms.traceTo(makefileElement, result);
            }
        }
        return result;
    }

    /**
     * Set by checkInitialConditions and cleared when the checks fail. transform builds only while
     * it is non-null.
     */
    private PrepareSwitch prepare;

    /**
     * Scans the whole makefile once and keeps the resulting state for transform only if validation
     * succeeds.
     */
    @Override
    protected void checkInitialConditions(MakefileModel sourceModel) {
        this.prepare = new PrepareSwitch();
        this.prepare.doSwitch(sourceModel);
        if (!this.prepare.checkInitialConditions()) {
            this.prepare = null;
        }
    }

    @Override
    protected String getSummaryMessage(Iterable<? extends Diagnostic> problems) {
        // Returns the same text whatever problems are passed.
        return "Makefile is not a system image building/combining makefile."; //$NON-NLS-1$
    }

    /**
     * Returns null when the initial checks failed. Otherwise it builds the process and returns the
     * model reported by its getModel.
     */
    @Override
    protected SystemModel transform(MakefileModel sourceModel) {
        SystemModel result = null;
        if (this.prepare != null) {
            ImageProcess process = this.prepare.buildImageProcess(sourceModel);
            result = process.getModel();
        }
        return result;
    }
}
