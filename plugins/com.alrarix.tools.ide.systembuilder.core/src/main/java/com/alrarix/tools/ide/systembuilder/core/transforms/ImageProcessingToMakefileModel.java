/*
 * Rewrites a makefile model so its rules, shell-script commands and arguments match the
 * image-processing phases and steps of a system model. Makefile elements already traced to
 * system-model objects are reused, and new traced elements are created only where none exist.
 * transform runs a TransformSwitch over the system model. caseSystemModel prepares the makefile
 * and its "all" rule, each phase selects or creates the rule or script that receives its commands,
 * and each of the five step kinds first gets a command line, which the CommandUnparser registered
 * for its EClass then rewrites. The switch shares the target model, the "all" rule and the current
 * rule or script as state, so steps must be visited inside caseSystemModel and after their own
 * phase.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.Definition;
import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MakefileFactory;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableCall;
import com.alrarix.tools.ide.makefile.model.VariableDef;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SymbolStripKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.TimestampStripKind;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemSwitch;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Iterators2;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Its transform override hands the source model to a fresh TransformSwitch, so no switch state
 * survives from one run to the next.
 */
public class ImageProcessingToMakefileModel extends Transform.Invertible<SystemModel, MakefileModel> {
    
    /**
     * Dispatches with EMF switch semantics: when a specific case returns null, the switch falls
     * back to the supertype's case and then to defaultCase. The step cases rely on this to reach
     * caseProcessStep after their command line exists.
     */
    private class TransformSwitch extends SystemSwitch<EObject> {
        
        /**
         * Holds one unparser per step EClass. Lookup uses the step's exact eClass(), so a step
         * type that is not registered here gets no unparser.
         */
        private final Map<EClass, CommandUnparser<? extends ProcessStep>> unparsers = Maps.newHashMap();
        /**
         * Set by caseSystemModel and cleared in its finally block, so it is non-null only while a
         * system model is being visited.
         */
        private MakefileModel targetModel;
        /**
         * The makefile's "all" rule. BUILD phases reuse it as their rule, and IMAGE phases add
         * their output file to its dependencies.
         */
        private Rule allRule;
        
        // working state
        private Rule currentRule;
        /**
         * After caseProcessPhase, exactly one of currentRule and currentScript is non-null.
         * addCommandLine attaches new command lines to whichever one that is.
         */
        private ShellScript currentScript;

        /**
         * Registers the five step unparsers; caseProcessStep needs every step kind it meets to be
         * listed here.
         */
        public TransformSwitch() {
            unparsers.put(SystemPackage.Literals.MKXFS, new MkxfsUnparser());
            unparsers.put(SystemPackage.Literals.OBJCOPY, new ObjcopyUnparser());
            unparsers.put(SystemPackage.Literals.MKREC, new MkrecUnparser());
            unparsers.put(SystemPackage.Literals.MKIMAGE, new MkimageUnparser());
            unparsers.put(SystemPackage.Literals.CLEANUP, new CleanupUnparser());
        }

        /**
         * Recurses into every contained object and returns the target model, which is what
         * doSwitch yields for objects whose own cases return null.
         */
        @Override
        public EObject defaultCase(EObject object) {
            for (EObject next : object.eContents()) {
                doSwitch(next);
            }
            
            return targetModel;
        }

        /**
         * Finds the makefile traced to this system model, or creates and traces a new one, and
         * makes sure an "all" rule and a HOST_MKIFS variable exist. It then visits the combination
         * source files before the image combination.
         */
        @Override
        public EObject caseSystemModel(SystemModel object) {
            // create (or reuse) the makefile model and its "all" rule
            targetModel = Transforms.reverseExpecting(object, MakefileModel.class);
            if (targetModel == null) {
                targetModel = MakefileFactory.eINSTANCE.createMakefileModel();
                Transforms.traceTo(targetModel, object);
            }
            // Looking up an existing "all" rule means repeated runs on the same makefile do not
            // create a second one.
            allRule = targetModel.getRule("all"); //$NON-NLS-1$
            if (allRule == null) {
                allRule = MakefileFactory.eINSTANCE.createRule();
                allRule.getTarget().add(createLiteral("all")); //$NON-NLS-1$
                addDefinition(allRule);
            }
            
            // create (or reuse) a variable definition called "HOST_MKIFS"
            VariableDef hostMkifs = targetModel.getVariable("HOST_MKIFS"); //$NON-NLS-1$
            // HOST_MKIFS is created with the value mkifs only when it is missing, so a value
            // already present in the makefile is kept.
            if (hostMkifs == null) {
                hostMkifs = MakefileFactory.eINSTANCE.createVariableDef();
                hostMkifs.setName("HOST_MKIFS"); //$NON-NLS-1$
                hostMkifs.setValue(createString("mkifs")); //$NON-NLS-1$
                addDefinition(hostMkifs);
            }

            // The result is captured before the finally block nulls targetModel, so the caller
            // still receives the model.
            EObject result = targetModel;
            try {
                // Source files are visited first, so literals already traced to them take the
                // current paths before the image combination's phases and steps are processed.
                for (SourceFile next : object.getCombinationSource()) {
                    doSwitch(next);
                }
                doSwitch(object.getImageCombination());
            } finally {
                // Cleared even when a visit throws, which ends the window in which helpers may use
                // targetModel.
                targetModel = null;
            }
            
            return result;
        }

        /**
         * Adds a definition only once, so a reused rule or variable that the makefile already
         * holds is not duplicated.
         */
        private void addDefinition(Definition definition) {
            if (!targetModel.getDefinition().contains(definition)) {
                targetModel.getDefinition().add(definition);
            }
        }
        
        /**
         * Appends to the current rule's commands, otherwise to the current script's. With neither
         * set, the command line is left unattached, and a line already in the list is not added
         * twice.
         */
        private void addCommandLine(CommandLine commandLine) {
            EList<CommandLine> commands;
            if (currentRule != null) {
                commands = currentRule.getCommand();
            } else if (currentScript != null) {
                commands = currentScript.getCommand();
            } else {
                commands = null;
            }
            
            if (commands != null && !commands.contains(commandLine)) {
                commands.add(commandLine);
            }
        }
        
        /**
         * A null file or null path adds nothing. Otherwise the path text becomes a literal target
         * unless the rule already names it.
         */
        private void addTarget(Rule rule, SourceFile file) {
            Path path = file == null? null : file.getPath();
            addTarget(rule, path);
        }
        
        private void addTarget(Rule rule, Path path) {
            if (path != null) {
                String target = path.toString();
                if (!rule.hasTarget(target)) {
                    rule.getTarget().add(createLiteral(target));
                }
            }
        }
        
        /**
         * Uses the same null handling and duplicate check as addTarget, applied to the rule's
         * dependencies.
         */
        private void addDepend(Rule rule, SourceFile file) {
            Path path = file == null? null : file.getPath();
            addDepend(rule, path);
        }
        
        private void addDepend(Rule rule, Path path) {
            if (path != null) {
                String depend = path.toString();
                if (!rule.hasDepend(depend)) {
                    rule.getDepend().add(createLiteral(depend));
                }
            }
        }

        @Override
        public EObject caseSourceFile(SourceFile object) {
            // for each underlying literal on the makefile model whose
            // value does not match the source file's path, replace the
            // value with that path, unless it is one of the makefile's
            // automatic variables
            String path = pathString(object);
            if (path != null) {
                // Every literal traced back to this source file is examined, so a path used in
                // several arguments, targets or dependencies changes everywhere at once.
                Iterable<? extends LiteralPart> stringParts = Transforms.reverse(object, LiteralPart.class);
                for (LiteralPart next : stringParts) {
                    String text = next.getText();
                    if (!path.equals(text) && !"$@".equals(text) && !"$^".equals(text)) {
                        next.setText(path);
                    }
                }
            }
            
            // Returning null lets the switch fall back to its more general cases for this object.
            return null;
        }

        /**
         * Runs after the step-specific case has ensured a traced command line. It finds that line
         * again through its trace and lets the step's unparser rewrite its arguments, then
         * defaultCase visits the step's contents.
         */
        @Override
        public EObject caseProcessStep(ProcessStep object) {
            // destructively update the command line referenced by the step
            CommandLine commandLine = Transforms.reverseExpecting(object, CommandLine.class);
            getUnparser(object).updateCommandLine(object, commandLine, targetModel);
            return defaultCase(object);
        }

        /**
         * The unchecked cast holds because the constructor registers each unparser under the
         * EClass of the step type it handles.
         */
        @SuppressWarnings("unchecked")
        private <T extends ProcessStep> CommandUnparser<T> getUnparser(T object) {
            return (CommandUnparser<T>) unparsers.get(object.eClass());
        }

        /**
         * Returns the command line traced to the step, or creates one, attaches it to the current
         * rule or script and traces it. A command part is added only when the line has none, so an
         * existing command is kept as written.
         */
        private CommandLine ensureCommandLine(ProcessStep step, String command) {
            CommandLine result = Transforms.reverseExpecting(step, CommandLine.class);
            if (result == null) {
                result = MakefileFactory.eINSTANCE.createCommandLine();
                addCommandLine(result);
                Transforms.traceTo(result, step);
            }
            StringPart commandPart = result.getCommand();
            if (commandPart == null) {
                // A command that is wholly one variable reference becomes a VariableCall. For
                // example, "$(HOST_MKIFS)" gives a call named HOST_MKIFS, while
                // "$(QNX_HOST)/usr/bin/mkrec" does not end with ")" and stays a literal.
                if (command.startsWith("$(") && command.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
                    command = command.substring(2, command.length() - 1);
                    commandPart = createVariableCall(command);
                } else {
                    commandPart = createLiteral(command);
                }
                result.getPart().add(commandPart);
            }
            
            return result;
        }
        
        /**
         * Builds the rule for a phase that has no traced rule or script, choosing its targets and
         * dependencies by phase kind. The result is registered in the makefile once.
         */
        private Rule createRule(ProcessPhase phase) {
            Rule result = MakefileFactory.eINSTANCE.createRule();
            switch (phase.getKind()) {
            case BUILD:
                // BUILD phases share the "all" rule, and the rule created above is dropped unused.
                result = allRule;
                break;
                
            case IMAGE:
                // Uses the Mkxfs step that Iterables2.any picks from the phase: its output file
                // becomes the target and its build file a dependency. The output file also becomes
                // a dependency of "all", so making all makes the image.
                Mkxfs mkxfs = Iterables2.any(phase.getStep(), Mkxfs.class);
                if (mkxfs != null) {
                    addTarget(result, mkxfs.getOutputFile());
                    addDepend(result, mkxfs.getBuildFile());
                    addDepend(allRule, mkxfs.getOutputFile());
                }
                break;

            case COMBINE:
                SourceFile target = null;
                // Searches the steps from the last one backwards for a Mkimage step, and that
                // step's output file names the rule's target.
                Mkimage mkimage = Iterators2.any(Iterators2.reverseIterator(phase.getStep()), Mkimage.class);
                if (mkimage != null) {
                    target = mkimage.getOutputFile();
                }
                
                if (target != null) {
                    // combine all the images
                    addTarget(result, target);
                } else {
                    // Without a Mkimage output file, the rule gets the fixed target "combine".
                    result.getTarget().add(createLiteral("combine")); //$NON-NLS-1$
                }
                break;
                
            case CLEAN:
                // create "clean" rule when it doesn't already exist
                result.getTarget().add(createLiteral("clean")); //$NON-NLS-1$
                break;
                
            default:
                break;
            }
            
            // For BUILD this is allRule, which addDefinition skips because the makefile already
            // holds it.
            addDefinition(result);
            
            return result;
        }

        /**
         * Picks the phase's traced shell script, otherwise its traced rule, otherwise a newly
         * created and traced rule, as the destination for its steps' command lines. It then visits
         * the steps.
         */
        @Override
        public EObject caseProcessPhase(ProcessPhase object) {
            // A script takes precedence: currentRule is cleared, so commands go to the script and
            // caseCleanup chooses plain rm.
            currentScript = Transforms.reverseSingle(object, ShellScript.class);
            if (currentScript != null) {
                currentRule = null;
            } else {
                currentRule = Transforms.reverseSingle(object, Rule.class);
                if (currentRule == null) {
                    currentRule = createRule(object);
                    Transforms.traceTo(currentRule, object);
                }
            }
            
            return defaultCase(object);
        }

        /**
         * IFS images use the HOST_MKIFS variable that caseSystemModel defines. Other kinds run
         * "mk" followed by the kind's literal from the QNX_HOST tree.
         */
        @Override
        public EObject caseMkxfs(Mkxfs object) {
            String command;
            switch (object.getKind()) {
            case IFS:
                command = "$(HOST_MKIFS)"; //$NON-NLS-1$
                break;
            default:
                command = "$(QNX_HOST)/usr/bin/mk" + object.getKind().getLiteral(); //$NON-NLS-1$
                break;
            }
            
            ensureCommandLine(object, command);
            // Returning null sends the switch on to caseProcessStep, which rewrites the arguments
            // of the line just ensured.
            return null;
        }

        @Override
        public EObject caseObjcopy(Objcopy object) {
            // The tool name puts the CPU architecture key between "nto" and "-objcopy".
            ensureCommandLine(object, "$(QNX_HOST)/usr/bin/nto" + object.getCpuArch().key() + "-objcopy"); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }

        @Override
        public EObject caseMkrec(Mkrec object) {
            ensureCommandLine(object, "$(QNX_HOST)/usr/bin/mkrec"); //$NON-NLS-1$
            return null;
        }

        @Override
        public EObject caseMkimage(Mkimage object) {
            // Concatenation mode runs cat, whose output MkimageUnparser sends through a > redirect
            // instead of -o.
            ensureCommandLine(object, object.isCat()? "cat" : "$(QNX_HOST)/usr/bin/mkimage"); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }

        @Override
        public EObject caseCleanup(Cleanup object) {
            // Inside a makefile rule, removal goes through the RM_HOST variable; in a shell
            // script, plain rm is used.
            ensureCommandLine(object, currentRule != null? "$(RM_HOST)" : "rm"); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
    }
    
    /**
     * Base for the per-step rewriters. Each subclass walks the command line's arguments once with
     * a ListIterator, and these helpers edit, replace or remove the part that iterator last
     * returned, so they must be called right after next().
     */
    private abstract class CommandUnparser<T extends ProcessStep> {
        
        /**
         * Rewrites the arguments of the given command line to match the step; caseProcessStep
         * passes the switch's target makefile.
         */
        abstract void updateCommandLine(T step, CommandLine commandLine, MakefileModel makefile);
        
        /**
         * Handles an option written either separately or joined to its value. For "-r" followed by
         * "root", it advances the iterator and returns the "root" part; for "-rroot", it returns
         * the argument itself. It returns null when the option stands last with no value or the
         * text does not start with the option.
         */
        protected StringPart getArgValue(String option, StringPart arg, Iterator<StringPart> remainingArgs) {
            StringPart result = null;
            String text = arg.resolveText();
            if (text.equals(option)) {
                // get the next part
                if (remainingArgs.hasNext()) {
                    result = remainingArgs.next();
                }
            } else if (text.startsWith(option)) {
                // get the rest of this part
                result = arg;
            }
            
            return result;
        }
        
        protected void updateArgValue(String option, String value, StringPart arg, ListIterator<StringPart> remainingArgs) {
            if (StringUtil.isBlank(value)) {
                // remove this argument(s) instead
                removeArg(option, arg, remainingArgs);
            } else {
                // update the argument(s), possibly dropping the option and resolving them into
                // a single part
                StringPart valueArg = getArgValue(option, arg, remainingArgs);
                // With null there is no value part, and the argument is left unchanged.
                if (valueArg != null) {
                    String newValue = value;
                    // For the joined form "-rroot" with value "/x", newValue becomes "-r/x". For
                    // the separate form, only the value part is rewritten, to "/x".
                    if (valueArg == arg) {
                        // rewrite the whole argument
                        newValue = new StringBuilder(option).append(value).toString();
                    }
                    
                    if (valueArg instanceof LiteralPart) {
                        // simply rewrite the arg value
                        ((LiteralPart) valueArg).setText(newValue);
                    } else {
                        // replace the composite string or variable call with a literal
                        remainingArgs.set(createLiteral(newValue));
                    }
                 }
            }
        }
        
        /**
         * Replaces or drops a whole argument that has no option prefix of its own. A blank value
         * removes the part from the list but does not destroy it, unlike removeSingleArg.
         */
        protected void setArgValue(String newValue, StringPart arg, ListIterator<StringPart> remainingArgs) {
            // we're replacing the argument entirely
            if (StringUtil.isBlank(newValue)) {
                remainingArgs.remove();
            } else if (arg instanceof LiteralPart) {
                // replace only the text of the underlying literal
                ((LiteralPart) arg).setText(newValue);
            } else {
                remainingArgs.set(createLiteral(newValue));
            }
        }
        
        /**
         * For the separate form "-r root", both parts are removed and the value part is destroyed;
         * for the joined form, only the one part is removed. The option part is destroyed last in
         * every branch.
         */
        protected void removeArg(String option, StringPart arg, Iterator<StringPart> remainingArgs) {
            String text = arg.resolveText();
            if (text.equals(option)) {
                // remove the option and its value
                remainingArgs.remove();
                if (remainingArgs.hasNext()) {
                    StringPart valueArg = remainingArgs.next();
                    remainingArgs.remove();
                    EcoreUtil2.destroy(valueArg);
                }
            } else if (text.startsWith(option)) {
                // remove this combined argument
                remainingArgs.remove();
            }
            
            EcoreUtil2.destroy(arg);
        }
    }
    
    /**
     * Rewrites mkifs-style arguments: -r for the root directory, -v for verbosity and -n for
     * timestamp stripping. The first two file-like arguments become the build file and then the
     * output file.
     */
    private class MkxfsUnparser extends CommandUnparser<Mkxfs> {

        public MkxfsUnparser() {
            super();
        }

        @Override
        void updateCommandLine(Mkxfs step, CommandLine commandLine, MakefileModel makefile) {
            // These locals hold the model values still to be written. Each branch resets the one
            // it consumes, so the append phase below adds only what the command line lacked.
            Path rootDir = step.getRootDir();
            int verbosity = step.getVerbosity();
            TimestampStripKind stripTimestamps = step.getStripTimestamps();
            SourceFile buildFile = step.getBuildFile();
            SourceFile outputFile = step.getOutputFile();
            
            // update all of the existing arguments
            ListIterator<StringPart> iter = commandLine.getArgument().listIterator();
            while (iter.hasNext()) {
                StringPart argPart = iter.next();
                String arg = resolveText(argPart);
                // Matched by prefix, so both "-r dir" and "-rdir" land here. A second -r argument
                // finds rootDir already null and is removed.
                if (arg.startsWith("-r")) { //$NON-NLS-1$
                    // update the existing root dir value (from the system model) or delete this argument
                    String newValue = pathString(rootDir);
                    updateArgValue("-r", newValue, argPart, iter); //$NON-NLS-1$
                    rootDir = null;
                } else if (arg.startsWith("-v")) { //$NON-NLS-1$
                    // confirm our verbosity level (from the system model)
                    String newValue = getVerbosityArg(verbosity);
                    // With verbosity 2, an existing "-v" becomes "-vv". With 0, getVerbosityArg
                    // returns null and the argument is removed.
                    setArgValue(newValue, argPart, iter);
                    verbosity = 0;
                } else if (arg.startsWith("-n")) { //$NON-NLS-1$
                    // update our strip timestamps option (from the system model)
                    String newValue = stripTimestamps.toMkifsOption();
                    setArgValue(newValue, argPart, iter);
                    // Resetting to NONE marks the option consumed, so no second -n is appended
                    // later.
                    stripTimestamps = TimestampStripKind.NONE;
                } else if (looksLikeFile(arg)) {
                    // update the build file or output file, if we have one,
                    // or leave this extraneous argument alone
                    // -- unless it is one of the makefile's pseudo-variables, in which case it
                    //    is kept as it is
                    if (buildFile != null || "$^".equals(arg)) { //$NON-NLS-1$
                        if (!"$^".equals(arg)) { //$NON-NLS-1$
                            String newValue = mapSourceFile(buildFile, argPart);
                            setArgValue(newValue, argPart, iter);
                        }
                        // Set to null even for $^, so a later file argument is matched against the
                        // output file instead.
                        buildFile = null;
                    } else if (outputFile != null || "$@".equals(arg)) { //$NON-NLS-1$
                        if (!"$@".equals(arg)) { //$NON-NLS-1$
                            String newValue = mapSourceFile(outputFile, argPart);
                            setArgValue(newValue, argPart, iter);
                        }
                        outputFile = null;
                    }
                }
            }
            
            // A fresh iterator starts at index 0, so these options are inserted at the front,
            // ahead of any existing arguments, in the order verbosity, root dir, timestamp option.
            ListIterator<StringPart> iter2 = commandLine.getArgument().listIterator();
            if (verbosity > 0) {
                iter2.add(createLiteral(getVerbosityArg(verbosity)));
            }
            if (rootDir != null) {
                iter2.add(createLiteral("-r" + pathString(rootDir))); //$NON-NLS-1$
            }
            if (stripTimestamps != TimestampStripKind.NONE) {
                iter2.add(createLiteral(stripTimestamps.toMkifsOption()));
            }
            if (buildFile != null) {
                // A command line inside a rule uses make's $^ and $@ instead of spelled-out paths,
                // and the literal is still traced to the source file.
                boolean isMakefile = commandLine.getRule() != null;
                StringPart arg = createLiteral(isMakefile? "$^" : pathString(buildFile)); //$NON-NLS-1$
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, buildFile);
            }
            if (outputFile != null) {
                boolean isMakefile = commandLine.getRule() != null;
                StringPart arg = createLiteral(isMakefile? "$@" : pathString(outputFile)); //$NON-NLS-1$
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, outputFile);
            }
            
            // if this is a rule, fix the targets and dependencies from the system model that mention this mkifs output image
            Rule imageRule = commandLine.getRule();
            if (imageRule != null) {
                // Target and dependency are inserted at index 0, so the image file comes first in
                // the rule's lists. Names already present are not added again.
                String target = pathString(step.getOutputFile());
                String depend = pathString(step.getBuildFile());
                if (target != null && !imageRule.hasTarget(target)) {
                    StringPart targetPart = createLiteral(target);
                    imageRule.getTarget().add(0, targetPart);
                    Transforms.traceTo(targetPart, step.getOutputFile());
                }
                if (depend != null && !imageRule.hasDepend(depend)) {
                    StringPart dependPart = createLiteral(depend);
                    imageRule.getDepend().add(0, dependPart);
                    Transforms.traceTo(dependPart, step.getBuildFile());
                }
                // The "all" rule is looked up in this rule's own makefile, not taken from the
                // switch's allRule, and gains the image as a dependency if it lacks it.
                Rule allRule = imageRule.getMakefile().getRule("all"); //$NON-NLS-1$
                if (allRule != null && target != null && !allRule.hasDepend(target)) {
                    StringPart dependPart = createLiteral(target);
                    allRule.getDepend().add(0, dependPart);
                    Transforms.traceTo(dependPart, step.getOutputFile());
                }
            }
        }

        /**
         * Builds "-" followed by one v per level, so 3 gives "-vvv". Zero or a negative count
         * gives null, which setArgValue treats as a request to remove the argument.
         */
        private String getVerbosityArg(int verbosity) {
            String result = null;
            if (verbosity > 0) {
                StringBuilder buf = new StringBuilder(1 + verbosity);
                buf.append('-');
                for (int i = 0; i < verbosity; i++) {
                    buf.append('v');
                }
                result = buf.toString();
            }
            
            return result;
        }
    }

    /**
     * Rewrites objcopy arguments: input and output BFD formats in short or long form, removed
     * sections, and the -S and -g strip flags. The first two file-like arguments become the input
     * file and then the output file.
     */
    private class ObjcopyUnparser extends CommandUnparser<Objcopy> {

        ObjcopyUnparser() {
            super();
        }

        @Override
        void updateCommandLine(Objcopy step, CommandLine commandLine, MakefileModel makefile) {
            // Sections are consumed in order. With the single model section ".a", the command
            // "-R.x -R.y" becomes "-R.a", and the second -R is removed because the iterator is
            // exhausted.
            Iterator<String> removeSection = step.getRemoveSection().iterator();
            RecordFormatKind inputFormat = step.getInputFormat();
            RecordFormatKind outputFormat = step.getOutputFormat();
            SourceFile inputFile = step.getInputFile();
            SourceFile outputFile = step.getOutputFile();
            // At most one of these is true, since both compare the same strip kind.
            boolean stripAll = step.getStripSymbols() == SymbolStripKind.ALL;
            boolean stripDebug = step.getStripSymbols() == SymbolStripKind.DEBUG;
            
            // update all of the existing arguments
            ListIterator<StringPart> iter = commandLine.getArgument().listIterator();
            while (iter.hasNext()) {
                StringPart argPart = iter.next();
                String arg = resolveText(argPart);
                if (arg.startsWith("-I")) { //$NON-NLS-1$
                    // update the input file format (from the system model) or delete this argument
                    String newValue = inputFormat.toBFDName();
                    updateArgValue("-I", newValue, argPart, iter); //$NON-NLS-1$
                    inputFormat = RecordFormatKind.NONE;
                } else if (arg.startsWith("--input-target=")) { //$NON-NLS-1$
                    // update the input file format (from the system model) or delete this argument
                    String newValue = inputFormat.toBFDName();
                    updateArgValue("--input-target=", newValue, argPart, iter); //$NON-NLS-1$
                    inputFormat = RecordFormatKind.NONE;
                } else if (arg.startsWith("-O")) { //$NON-NLS-1$
                    // update the output file format (from the system model) or delete this argument
                    String newValue = outputFormat.toBFDName();
                    updateArgValue("-O", newValue, argPart, iter); //$NON-NLS-1$
                    outputFormat = RecordFormatKind.NONE;
                } else if (arg.startsWith("--output-target=")) { //$NON-NLS-1$
                    // update the output file format (from the system model) or delete this argument
                    String newValue = outputFormat.toBFDName();
                    updateArgValue("--output-target=", newValue, argPart, iter); //$NON-NLS-1$
                    outputFormat = RecordFormatKind.NONE;
                } else if (arg.startsWith("-R")) { //$NON-NLS-1$
                    // update the remove-section (from the system model) or delete this argument
                    String newValue = removeSection.hasNext()? removeSection.next() : null;
                    updateArgValue("-R", newValue, argPart, iter); //$NON-NLS-1$
                } else if (arg.startsWith("--remove-section=")) { //$NON-NLS-1$
                    // update the remove-section (from the system model) or delete this argument
                    String newValue = removeSection.hasNext()? removeSection.next() : null;
                    updateArgValue("--remove-section=", newValue, argPart, iter); //$NON-NLS-1$
                } else if (arg.equals("-S")) { //$NON-NLS-1$
                    // keep the strip option (from the system model) or delete this argument
                    if (!stripAll) {
                        removeSingleArg(argPart, iter);
                    }
                    // Cleared whether the flag is kept or removed, so -S is appended later only
                    // when the command line lacked it.
                    stripAll = false;
                } else if (arg.equals("-g")) { //$NON-NLS-1$
                    // keep the strip option (from the system model) or delete this argument
                    if (!stripDebug) {
                        removeSingleArg(argPart, iter);
                    }
                    stripDebug = false;
                } else if (looksLikeFile(arg)) {
                    // update the input file or output file, if we have one, or delete this extraneous argument
                    if (inputFile != null) {
                        String newValue = mapSourceFile(inputFile, argPart);
                        setArgValue(newValue, argPart, iter);
                        inputFile = null;
                    } else if (outputFile != null) {
                        String newValue = mapSourceFile(outputFile, argPart);
                        setArgValue(newValue, argPart, iter);
                        outputFile = null;
                    } else {
                        removeSingleArg(argPart, iter);
                    }
                }
            }
            
            // Missing options go to the front of the argument list in the order -I, -O, -S, -g,
            // then one -R per unconsumed section. Missing files are appended at the end.
            ListIterator<StringPart> iter2 = commandLine.getArgument().listIterator();
            if (inputFormat != RecordFormatKind.NONE) {
                iter2.add(createLiteral("-I" + inputFormat.toBFDName())); //$NON-NLS-1$
            }
            if (outputFormat != RecordFormatKind.NONE) {
                iter2.add(createLiteral("-O" + outputFormat.toBFDName())); //$NON-NLS-1$
            }
            if (stripAll) {
                iter2.add(createLiteral("-S")); //$NON-NLS-1$
            }
            if (stripDebug) {
                iter2.add(createLiteral("-g")); //$NON-NLS-1$
            }
            // Each section the command line did not mention is added as its own -R part.
            while (removeSection.hasNext()) {
                iter2.add(createLiteral("-R" + removeSection.next())); //$NON-NLS-1$
            }
            if (inputFile != null) {
                StringPart arg = createLiteral(pathString(inputFile));
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, inputFile);
            }
            if (outputFile != null) {
                StringPart arg = createLiteral(pathString(outputFile));
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, outputFile);
            }
        }
    }

    /**
     * Rewrites mkrec arguments: -f for the record format, -s for the padded size, -o for the
     * offset and -r for reset-vector suppression. It also places the input file and the output
     * file, with the output taken through a > redirect.
     */
    private class MkrecUnparser extends CommandUnparser<Mkrec> {

        MkrecUnparser() {
            super();
        }

        @Override
        void updateCommandLine(Mkrec step, CommandLine commandLine, MakefileModel makefile) {
            RecordFormatKind format = step.getFormat();
            MemorySize paddedSize = step.getSize();
            MemorySize offset = step.getOffset();
            SourceFile inputFile = step.getInputFile();
            SourceFile outputFile = step.getOutputFile();
            boolean suppressReset = step.isSuppressResetVector();
            boolean sawOutputRedirect = false;
            
            // update all of the existing arguments
            ListIterator<StringPart> iter = commandLine.getArgument().listIterator();
            while (iter.hasNext()) {
                StringPart argPart = iter.next();
                String arg = resolveText(argPart);
                if (arg.startsWith("-f")) { //$NON-NLS-1$
                    // update the existing format specification (from the system model) or delete this argument
                    String newValue = format.toMkrecName(step.getSize());
                    updateArgValue("-f", newValue, argPart, iter); //$NON-NLS-1$
                    format = RecordFormatKind.NONE;
                } else if (arg.startsWith("-s")) { //$NON-NLS-1$
                    // update the existing padded size (from the system model) or delete this argument
                    String newValue = sizeString(paddedSize);
                    updateArgValue("-s", newValue, argPart, iter); //$NON-NLS-1$
                    paddedSize = null;
                } else if (arg.startsWith("-o")) { //$NON-NLS-1$
                    // update the existing offset (from the system model) or delete this argument
                    String newValue = sizeString(offset);
                    updateArgValue("-o", newValue, argPart, iter); //$NON-NLS-1$
                    offset = null;
                } else if (arg.equals("-r")) { //$NON-NLS-1$
                    // delete this argument on the command line if the system model does not include suppression
                    // of the reset vector
                    if (!suppressReset) {
                        removeSingleArg(argPart, iter);
                    }
                    suppressReset = false;
                } else if (arg.equals(">")) { //$NON-NLS-1$
                    // The redirect keeps its place after the input file. With the input still
                    // unplaced, "-ffmt > out" becomes "-ffmt in > out": the input literal takes
                    // the redirect's slot and the redirect is re-added right after it, leaving
                    // "out" to be matched as the output file.
                    sawOutputRedirect = true;
                    // insert the input file before the redirect if it hasn't already been placed
                    if (inputFile != null) {
                        StringPart newPart = createLiteral(pathString(inputFile));
                        iter.set(newPart);
                        Transforms.traceTo(newPart, inputFile);
                        iter.add(argPart);
                        inputFile = null;
                    }
                } else if (looksLikeFile(arg)) {
                    // update the input file or output file, if we have one, or delete this extraneous argument
                    if (inputFile != null) {
                        String newValue = mapSourceFile(inputFile, argPart);
                        setArgValue(newValue, argPart, iter);
                        inputFile = null;
                    } else if (outputFile != null) {
                        String newValue = mapSourceFile(outputFile, argPart);
                        setArgValue(newValue, argPart, iter);
                        outputFile = null;
                    } else {
                        removeSingleArg(argPart, iter);
                    }
                }
            }
            
            // Missing options are inserted at the front in the order -f, -o, -s, -r.
            ListIterator<StringPart> iter2 = commandLine.getArgument().listIterator();
            if (format != RecordFormatKind.NONE) {
                iter2.add(createLiteral("-f" + format.toMkrecName(step.getSize()))); //$NON-NLS-1$
            }
            if (offset != null) {
                iter2.add(createLiteral("-o" + offset.toString())); //$NON-NLS-1$
            }
            if (paddedSize != null) {
                iter2.add(createLiteral("-s" + paddedSize.toString())); //$NON-NLS-1$
            }
            if (suppressReset) {
                iter2.add(createLiteral("-r")); //$NON-NLS-1$
            }
            if (inputFile != null) {
                StringPart arg = createLiteral(pathString(inputFile));
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, inputFile);
            }
            if (outputFile != null) {
                // A > is added only when none was seen among the existing arguments.
                if (!sawOutputRedirect) {
                    commandLine.getArgument().add(createLiteral(">")); //$NON-NLS-1$
                }
                StringPart arg = createLiteral(pathString(outputFile));
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, outputFile);
            }
        }
    }
    
    /**
     * Rewrites mkimage arguments: -b for the block size, the output file (given with -o for
     * mkimage, or after > for cat), and the input files in order.
     */
    private class MkimageUnparser extends CommandUnparser<Mkimage> {
        
        MkimageUnparser() {
            super();
        }

        @Override
        void updateCommandLine(Mkimage step, CommandLine commandLine, MakefileModel makefile) {
            Iterator<SourceFile> inputFiles = step.getInputFile().iterator();
            SourceFile outputFile = step.getOutputFile();
            MemorySize blockSize = step.getBlockSize();
            boolean isCat = step.isCat();

            // A non-cat step whose command is not already mkimage gets a literal mkimage command
            // in the line's first part, and the replaced part is destroyed.
            if (!isCat && !isMkimage(commandLine.getCommand())) {
                // replace whatever command used to be there with plain mkimage
                LiteralPart newCommand = createLiteral("mkimage");
                if (commandLine.getPart().isEmpty()) {
                    commandLine.getPart().add(newCommand);
                } else {
                    EcoreUtil2.destroy(commandLine.getPart().set(0, newCommand));
                }
            }
            
            // update all of the existing arguments
            ListIterator<StringPart> iter = commandLine.getArgument().listIterator();
            while (iter.hasNext()) {
                StringPart argPart = iter.next();
                String arg = resolveText(argPart);
                if (arg.startsWith("-b")) { //$NON-NLS-1$
                    // update the existing block size (from the system model) or delete this argument
                    String newValue = sizeString(blockSize);
                    updateArgValue("-b", newValue, argPart, iter); //$NON-NLS-1$
                    blockSize = null;
                } else if (arg.startsWith("-o")) { //$NON-NLS-1$
                    // update the existing output file (from the system model) or delete this argument
                    if (isCat) {
                        removeArg("-o", argPart, iter); //$NON-NLS-1$
                    } else {
                        String newValue = pathString(outputFile);
                        updateArgValue("-o", newValue, argPart, iter); //$NON-NLS-1$
                        outputFile = null;
                    }
                } else if (arg.equals(">")) { //$NON-NLS-1$
                    // mkimage writes through -o, so the redirect and the part after it are both
                    // removed. For cat, the part after > is rewritten to the output path, or
                    // removed when the step has no output file, because mapSourceFile then returns
                    // null.
                    if (!isCat) {
                        removeSingleArg(argPart, iter);
                        if (iter.hasNext()) {
                            argPart = iter.next();
                            arg = resolveText(argPart);
                            removeSingleArg(argPart, iter);
                        }
                    } else if (iter.hasNext()) {
                        argPart = iter.next();
                        arg = resolveText(argPart);
                        String newValue = mapSourceFile(outputFile, argPart);
                        setArgValue(newValue, argPart, iter);
                        outputFile = null;
                    }
                } else if (looksLikeFile(arg)) {
                    // update the next input file, if we have one, or delete this extraneous argument
                    if (inputFiles.hasNext()) {
                        String newValue = mapSourceFile(inputFiles.next(), argPart);
                        setArgValue(newValue, argPart, iter);
                    } else {
                        removeSingleArg(argPart, iter);
                    }
                }
            }

            // deal with any leftover or new mkimage stuff
            ListIterator<StringPart> iter2 = commandLine.getArgument().listIterator();
            if (blockSize != null) {
                iter2.add(createLiteral("-b" + blockSize.toString())); //$NON-NLS-1$
            }
            // -o and the output path go in as two separate parts at the front.
            if (!isCat && outputFile != null) {
                iter2.add(createLiteral("-o")); //$NON-NLS-1$
                StringPart arg = createLiteral(pathString(outputFile));
                iter2.add(arg);
                Transforms.traceTo(arg, outputFile);
            }
            // Moves iter2 to just before the first >, or to the end when there is none, so new
            // input files land ahead of any redirect.
            while (iter2.hasNext()) {
                if (">".equals(resolveText(iter2.next()))) {
                    iter2.previous(); // back up before this redirect
                    break;
                }
            }
            while (inputFiles.hasNext()) {
                SourceFile inputFile = inputFiles.next();
                StringPart arg = createLiteral(pathString(inputFile));
                iter2.add(arg);
                Transforms.traceTo(arg, inputFile);
            }
            // For cat, a remaining output file is appended as "> path".
            if (isCat && outputFile != null) {
                commandLine.getArgument().add(createLiteral(">")); //$NON-NLS-1$
                StringPart arg = createLiteral(pathString(outputFile));
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, outputFile);
            }
            
        }

        // recognizes command lines that already run mkimage, so that they are not rewritten
        private boolean isMkimage(StringPart command) {
            String text = resolveText(command);
            // Matches "$(QNX_HOST)/usr/bin/mkimage" by its ending. A null text, as for a missing
            // command part, counts as not mkimage.
            if (text != null && (text.endsWith("mkimage") || text.equals("$(HOST_MKIMAGE)"))) {
                return true;
            }
            return false;
        }
    }

    
    /**
     * Maps file-like arguments to the step's files in order, removes surplus ones and appends any
     * files left over.
     */
    private class CleanupUnparser extends CommandUnparser<Cleanup> {
        
        CleanupUnparser() {
            super();
        }

        @Override
        void updateCommandLine(Cleanup step, CommandLine commandLine, MakefileModel makefile) {
            Iterator<SourceFile> files = step.getFile().iterator();
            
            // update all of the existing arguments
            ListIterator<StringPart> iter = commandLine.getArgument().listIterator();
            while (iter.hasNext()) {
                StringPart argPart = iter.next();
                String arg = resolveText(argPart);
                if (looksLikeFile(arg)) {
                    // update the next file, if we have one, or delete this extraneous argument
                    if (!files.hasNext()) {
                        removeSingleArg(argPart, iter);
                    } else {
                        String newValue = mapSourceFile(files.next(), argPart);
                        setArgValue(newValue, argPart, iter);
                    }
                }
            }
            
            // add any additional source files
            while (files.hasNext()) {
                SourceFile next = files.next();
                // New parts are traced to their source files, so later runs find them through
                // caseSourceFile and update their paths.
                StringPart arg = createLiteral(pathString(next));
                commandLine.getArgument().add(arg);
                Transforms.traceTo(arg, next);
            }
        }
    }



    /**
     * The cast holds because doSwitch on a SystemModel returns the makefile that caseSystemModel
     * captured.
     */
    @Override
    protected MakefileModel transform(SystemModel sourceModel) {
        return (MakefileModel) new TransformSwitch().doSwitch(sourceModel);
    }
    
    /**
     * Null-safe, so callers such as isMkimage can pass a missing command part.
     */
    static String resolveText(StringPart stringPart) {
        return stringPart == null? null : stringPart.resolveText();
    }
    
    /**
     * Dash options and "$(" references are rejected, but make's $@ and $^ and the redirect > all
     * count as files. Callers that treat > specially test for it first.
     */
    static boolean looksLikeFile(String argument) {
        // a file argument is one that is NOT an option or variable reference
        if (argument != null && !argument.startsWith("-") && !argument.startsWith("$(")) {
            return true;
        } else {
            return false;
        }
    }
    
    static LiteralPart createLiteral(String literal) {
        LiteralPart result = MakefileFactory.eINSTANCE.createLiteralPart();
        result.setText(literal);
        return result;
    }

    /**
     * Used for variable values, which the makefile model holds as composite strings of parts.
     */
    static CompositeString createString(String literal) {
        CompositeString result = MakefileFactory.eINSTANCE.createCompositeString();
        result.getPart().add(createLiteral(literal));
        return result;
    }

    /**
     * The variable's name is stored as a literal part, for example "HOST_MKIFS" for a call written
     * $(HOST_MKIFS).
     */
    static VariableCall createVariableCall(String name) {
        VariableCall result = MakefileFactory.eINSTANCE.createVariableCall();
        result.getPart().add(createLiteral(name));
        return result;
    }
    
    /**
     * Null stays null, so updateArgValue reads a missing size as a request to remove the option.
     */
    static String sizeString(MemorySize size) {
        return size == null? null : size.toString();
    }
    
    static String pathString(Path path) {
        return path == null? null : path.toString();
    }
    
    static String pathString(SourceFile file) {
        return file == null? null : pathString(file.getPath());
    }
    
    /**
     * Returns the file's path for setArgValue and retraces the argument part to this file when it
     * was not traced from it. A null file or path yields null, which setArgValue turns into
     * removal, and leaves traces untouched.
     */
    static String mapSourceFile(SourceFile file, EObject object) {
        String result = pathString(file);
        if (result != null && !Transforms.tracesFrom(file, object)) {
            // keep the mapping one-to-one by dropping the object's other traces
            Transforms.untrace(object);
            Transforms.traceTo(object, file);
        }
        return result;
    }

    /**
     * Removes only the part the iterator last returned, then destroys it.
     */
    private static void removeSingleArg(StringPart arg, Iterator<StringPart> remainingArgs) {
        remainingArgs.remove();
        EcoreUtil2.destroy(arg);
    }

}
