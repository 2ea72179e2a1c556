/*
 * Defines every build option that can be written into a generated make build, giving each one a
 * type, a lookup key and a make macro name, plus behavior specific to that option. Options arrive
 * in two ways. create reads a few values straight from a configuration, while forOption maps a
 * managed-build IOption to a kind by key suffix and getValue pulls out its raw value. transform
 * then turns a value into make text, joiner joins the values, filter limits them to certain output
 * paths, and corollaries may add further options. only and not read the layout's OS set once, when
 * they build their predicate.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.internal.core.toolchains.QCCDelegate;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.RecursiveMakeSpec;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.LineWrappingJoiner;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Provides enumeration of all individual build options.
 */
public enum BuildOptionKind implements IEnumerator<BuildOptionKind> {
  /**
   * Marked as the enumerator's null value; isNull, isSet and forOption all treat it as no option.
   */
  @IEnumerator.NullValue NULL(BuildOptionTypeKind.NULL, ""),
  /**
   * Keys that begin with a dot are matched by forOption as suffixes of a managed-build option's
   * type id. create builds values for five of the camel-case keys directly from the configuration.
   */
  MAKE_QCC_DELEGATE(BuildOptionTypeKind.GENERAL, "qccDelegates"),
  ARTIFACT_NAME(BuildOptionTypeKind.GENERAL, "artifactName", "NAME"),
  ARTIFACT_FULLNAME(BuildOptionTypeKind.GENERAL_OVERRIDE, "artifactFullName", "BUILDNAME"),
  SOURCE_FOLDERS(BuildOptionTypeKind.GENERAL, "sourceFolders", "EXTRA_SRCVPATH"),
  MAKE_USEFILE(BuildOptionTypeKind.MACRO, ".make.options.general.usefile", "USEFILE"),
  MAKE_INSTALLDIR(BuildOptionTypeKind.MACRO, ".make.options.general.installdir", "INSTALLDIR"),
  MAKE_EXTRA_MAKEFILES(BuildOptionTypeKind.MAKEFILE, ".make.options.general.makefiles"),
  MAKE_DEPS_MAKEFILES(BuildOptionTypeKind.MAKEFILE, ".make.options.general.makefiles.deps"),
  PREPROCESSOR_OUTPUT(BuildOptionTypeKind.CCFLAGS, ".compiler.option.preprocessor.output"),
  PREPROCESSOR_DEPENDENCIES(BuildOptionTypeKind.CCFLAGS, ".compiler.option.preprocessor.deps"),
  /**
   * corollaries adds this kind with the pattern "*.d", together with MAKE_DEPS_MAKEFILES, whenever
   * PREPROCESSOR_DEPENDENCIES is produced.
   */
  PREPROCESSOR_DEPS_CLEAN(BuildOptionTypeKind.EXTRA_CLEAN, ".compiler.option.preprocessor.deps.clean"),
  INCLUDE_PATHS(BuildOptionTypeKind.PATH, ".compiler.option.include.paths", "EXTRA_INCVPATH"),
  MACRO_DEFINES(BuildOptionTypeKind.CCFLAGS, ".compiler.option.preprocessor.def.symbols"),
  MACRO_UNDEFINES(BuildOptionTypeKind.CCFLAGS, ".compiler.option.preprocessor.undef.symbols"),
  OPTIMIZATION(BuildOptionTypeKind.CCFLAGS, ".compiler.option.optimization.level"),
  WARNINGS_SYNTAX_ONLY(BuildOptionTypeKind.CCFLAGS, ".compiler.option.warnings.syntax"),
  WARNINGS_PEDANTIC(BuildOptionTypeKind.CCFLAGS, ".compiler.option.warnings.pedantic"),
  WARNINGS_PEDANTIC_ERRORS(BuildOptionTypeKind.CCFLAGS, ".compiler.option.warnings.pedantic.error"),
  WARNINGS_LEVEL(BuildOptionTypeKind.CCFLAGS, ".compiler.option.warnings.level"),
  WARNINGS_ERRORS(BuildOptionTypeKind.CCFLAGS, ".compiler.option.warnings.toerrors"),
  COMPILER_DEBUG_LEVEL(BuildOptionTypeKind.CCFLAGS, ".compiler.option.debugging.level"),
  COMPILER_PROF_COUNT(BuildOptionTypeKind.CCFLAGS, ".compiler.option.debugging.prof"),
  COMPILER_PROF_INSTR(BuildOptionTypeKind.CCFLAGS, ".compiler.option.debug.profinstr"),
  COMPILER_COVERAGE(BuildOptionTypeKind.CCFLAGS, ".compiler.option.debug.coverage"),
  PREPROCESSOR_COVERAGE_CLEAN(BuildOptionTypeKind.EXTRA_CLEAN, ".compiler.option.debug.coverage.clean"),
  COMPILER_MUDFLAP(BuildOptionTypeKind.CCFLAGS, ".compiler.option.debug.mudflap"),
  /**
   * The _LINUX kinds carry the same settings as their plain twins. filter limits them to Linux
   * paths, and corollaries adds them only when the layout includes Linux.
   */
  COMPILER_MUDFLAP_LINUX(BuildOptionTypeKind.CCFLAGS, ".compiler.option.debug.mudflap.linux"),
  COMPILER_SECURITY(BuildOptionTypeKind.CCFLAGS, ".compiler.option.misc.security"),
  COMPILER_PIE(BuildOptionTypeKind.CCFLAGS, ".compiler.option.misc.pie"),
  COMPILER_OTHER(BuildOptionTypeKind.CCFLAGS, ".compiler.option.other.flags"),
  COMPILER_PASSTHRU(BuildOptionTypeKind.CCFLAGS, ".compiler.option.passthru"),
  COMPILER_PP_PASSTHRU(BuildOptionTypeKind.CCFLAGS, ".compiler.option.preprocessor.passthru"),
  COMPILER_CPP_RUNTIME(BuildOptionTypeKind.CCFLAGS, ".cpp.compiler.option.runtime"),
  COMPILER_CPP_SUFFIXES(BuildOptionTypeKind.PATH, ".cpp.compiler.option.extra.suffixes", "EXTRA_SUFFIXES"),
  COMPILER_CPP_FLAGS(BuildOptionTypeKind.PATH, ".cpp.compiler.option.extra.flags", "VFLAG"),
  PREPROCESSOR_CPP_CLEAN(BuildOptionTypeKind.EXTRA_CLEAN, ".compiler.option.preprocessor.output.clean"),
  ARCHIVER_OTHER(BuildOptionTypeKind.ARFLAGS, ".archiver.option.arflags"),
  ASSEMBLER_WARNINGS_SYNTAX_ONLY(BuildOptionTypeKind.ASFLAGS, ".assembler.option.warnings.syntax"),
  ASSEMBLER_WARNINGS_LEVEL(BuildOptionTypeKind.ASFLAGS, ".assembler.option.warnings.level"),
  ASSEMBLER_WARNINGS_ERRORS(BuildOptionTypeKind.ASFLAGS, ".assembler.option.warnings.toerrors"),
  ASSEMBLER_OTHER(BuildOptionTypeKind.ASFLAGS, ".assembler.option.asflags"),
  ASSEMBLER_PASSTHRU(BuildOptionTypeKind.ASFLAGS, ".assembler.option.passthru"),
  ASSEMBLER_PP_PASSTHRU(BuildOptionTypeKind.ASFLAGS, ".assembler.option.preprocessor.passthru"),
  LINKER_LIBRARIES(BuildOptionTypeKind.LIBS, ".linker.option.libs"),
  LINKER_LIBRARY_PATHS(BuildOptionTypeKind.PATH, ".linker.option.paths", "EXTRA_LIBVPATH"),
  LINKER_PROF_COUNT(BuildOptionTypeKind.LDFLAGS, ".linker.option.debugging.prof"),
  LINKER_PROF_INSTR(BuildOptionTypeKind.LIBS, ".linker.option.debugging.profinstr"),
  LINKER_PROF_INSTR_LINUX(BuildOptionTypeKind.LIBS, ".linker.option.debugging.profinstr.linux"),
  LINKER_COVERAGE(BuildOptionTypeKind.LDFLAGS, ".linker.option.debugging.coverage"),
  LINKER_MUDFLAP(BuildOptionTypeKind.LDFLAGS, ".linker.option.debugging.mudflap"),
  LINKER_MUDFLAP_LINUX(BuildOptionTypeKind.LIBS, ".linker.option.debugging.mudflap.linux"),
  LINKER_MAPFILE(BuildOptionTypeKind.LDFLAGS, ".linker.option.mapfile"),
  LINKER_STACKSIZE(BuildOptionTypeKind.LDFLAGS, ".linker.option.stacksize"),
  LINKER_EXPORTS(BuildOptionTypeKind.LDFLAGS, ".linker.option.exports"),
  LINKER_SONAME(BuildOptionTypeKind.MACRO, ".linker.option.soname", "SONAME_SO"),
  LINKER_SOVERSION(BuildOptionTypeKind.VERBATIM, ".linker.option.soversion"),
  /**
   * getValue gives this kind the owning configuration's name when the option is on, and an empty
   * string when it is off.
   */
  LINKER_SILENT_VARIANTS(BuildOptionTypeKind.SILENT_VARIANTS, ".linker.option.silentvariant"),
  LINKER_SECURITY(BuildOptionTypeKind.LDFLAGS, ".linker.option.security"),
  LINKER_PIE(BuildOptionTypeKind.LDFLAGS, ".linker.option.pie"),
  LINKER_OTHER(BuildOptionTypeKind.LDFLAGS, ".linker.option.ldflags"),
  LINKER_PASSTHRU(BuildOptionTypeKind.LDFLAGS, ".linker.option.passthru"),
  LINKER_EXTRA_OBJS(BuildOptionTypeKind.PATH_OVERRIDE, ".linker.option.userobjs", "EXTRA_OBJS"),
  LINKER_CPP_LANG(BuildOptionTypeKind.LDFLAGS, ".cpp.linker.option.langcpp"),
  LINKER_CPP_RUNTIME(BuildOptionTypeKind.LDFLAGS, ".cpp.linker.option.runtime"),
  LINKER_CPP_STDLIB(BuildOptionTypeKind.LIBS, ".cpp.linker.option.libstdcpp"),
  PRE_BUILD(BuildOptionTypeKind.BUILD_STEP, "preBuild", "PRE_BUILD"),
  POST_BUILD(BuildOptionTypeKind.BUILD_STEP, "postBuild", "POST_BUILD");

  /**
   * Decides the default assignment kind, whether the value is a list, and the fallback macro name.
   */
  private final BuildOptionTypeKind type;
  /**
   * Either a dotted suffix of an option type id or a camel-case name; forKey and forOption look
   * kinds up by it.
   */
  private final String key;
  /**
   * Make variable the value is assigned to; it may come from the type rather than from the
   * constant.
   */
  private final String macroName;
  private BuildOptionKind(BuildOptionTypeKind type, String key, String macroName) {
    this.type = type;
    this.key = key;
    this.macroName = macroName;
  }
  /**
   * With no explicit macro name, the kind writes to its type's macro, so every CCFLAGS kind shares
   * one variable.
   */
  private BuildOptionKind(BuildOptionTypeKind type, String key) {
    this(type, key, type.macroName());
  }

  public BuildOptionTypeKind type() {
    return type;
  }

  public String displayName() {
    return name();
  }

  public String macroName() {
    return macroName;
  }

  /**
   * The four listed kinds override their type's assignment kind; every other kind inherits it from
   * BuildOptionTypeKind.
   */
  MacroAssignmentKind assignmentKind() {
    MacroAssignmentKind result;

    switch(this) {
    case MAKE_QCC_DELEGATE:
      result = MacroAssignmentKind.NONE;
      break;
    case ARTIFACT_NAME:
      result = MacroAssignmentKind.STATIC;
      break;
    case SOURCE_FOLDERS:
      result = MacroAssignmentKind.APPEND;
      break;
    case LINKER_SONAME:
      result = MacroAssignmentKind.STATIC;
      break;
    default:
      result = type().assignmentKind();
      break;
    }

    return result;
  }

  /**
   * Only NULL and a blank QCC delegate value count as unset; every other kind is set whatever its
   * value, including an empty string.
   */
  public boolean isSet(BuildOption option) {
    boolean result;

    switch(this) {
    case NULL:
      result = false;
      break;
    case MAKE_QCC_DELEGATE:
      result = !StringUtil.isBlank(option.stringValue());
      break;
    default:
      result = true;
      break;
    }

    return result;
  }

  /**
   * Returns the function that rewrites one raw option value into make text. Functions.compose(g,
   * f) applies f first, so the makefile kinds unquote before adding "-include ". Kinds not listed
   * pass through unchanged.
   */
  public Function<String, String> transform() {
    Function<String, String> result;

    switch (this) {
    case MAKE_EXTRA_MAKEFILES:
    case MAKE_DEPS_MAKEFILES:
      result = Functions.compose(Functions2.prepend("-include "), Functions2.unquote());
      break;
    case MACRO_DEFINES:
      result = prependListwise("-D");
      break;
    case MACRO_UNDEFINES:
      result = prependListwise("-U");
      break;
    case COMPILER_MUDFLAP:
      // Appends to the whole value: "-fmudflap" becomes "-fmudflapth".
      result = Functions2.append("th");
      break;
    case COMPILER_PASSTHRU:
      result = prependListwise("-Wc,");
      break;
    case COMPILER_PP_PASSTHRU:
    case ASSEMBLER_PP_PASSTHRU:
      result = prependListwise("-Wp,");
      break;
    case ASSEMBLER_PASSTHRU:
      result = prependListwise("-Wa,");
      break;
    case LINKER_STACKSIZE:
      // Prefixes the whole value once, not word by word: "64k" becomes "-N64k".
      result = Functions2.prepend("-N");
      break;
    case LINKER_SONAME:
      // conditionallyPrepend("lib") runs first and conditionallyAppend(".so") second, because
      // compose applies its second argument first.
      result = Functions.compose(Functions2.conditionallyAppend(".so"), Functions2.conditionallyPrepend("lib"));
      break;
    case LINKER_PASSTHRU:
      result = prependListwise("-Wl,");
      break;
    default:
      result = Functions.identity();
    }

    return result;
  }

  /**
   * List-typed kinds are joined on one line with single spaces. Every other kind gets
   * backslash-newline continuations, tab-indented lines, balanced parentheses, and an empty string
   * in place of null.
   */
  public LineWrappingJoiner joiner() {
    LineWrappingJoiner result = LineWrappingJoiner.on(" ");

    if (!type().isList()) {
      result = result.separateLinesWith(" \\" + StringUtil.NEWLINE)
          .tabIndentLines(true)
          .balanceParentheses(true)
          .useForNull("");
    }

    return result;
  }

  /**
   * Returns a predicate over output-relative paths that decides where this kind's value is
   * emitted. Kinds not listed apply everywhere.
   */
  public Predicate<IPath> filter(final QNXProjectLayout layout) {
    Predicate<IPath> result;

    switch (this) {
    case COMPILER_DEBUG_LEVEL:
      // the option is enabled only on custom build variants
      result = new Predicate<IPath>() {
        @Override
        public boolean apply(IPath input) {
          boolean result = false;

          // One- or two-segment paths end in a build variant name, which is resolved directly
          // through the layout.
          if (input.segmentCount() >= 1 && input.segmentCount() <= 2) {
            QNXProjectLayout.BuildVariant variant = layout.getBuildVariant(input.lastSegment());
            result = variant != null && variant.isCustom();
          } else if (input.segmentCount() > 2) {
            // last segment is the variant; search the preceding segments for the CPU
            TargetCPU cpu = TargetCPU.NULL;
            // The scan starts at the last segment and moves toward the first, stopping at the
            // first segment that forKey resolves to a non-null CPU. If none does, cpu keeps the
            // lookup result for segment 0.
            for (int i = input.segmentCount() - 1; i >= 0; --i) {
              cpu = TargetCPU.forKey(input.segment(i));
              if (!cpu.isNull())
                break;
            }
            VariantSpec variant = new VariantSpec(cpu, input.lastSegment());
            // The variant must be valid, resolve to a build variant, and be custom. A path of zero
            // segments falls through both branches and yields false.
            result = variant.isValid() && variant.buildVariant() != null && variant.isCustom();
          }

          return result;
        }
      };
      break;
    case COMPILER_MUDFLAP:
    case LINKER_MUDFLAP:
      result = only(TargetOS.NEUTRINO, layout);
      break;
    case COMPILER_MUDFLAP_LINUX:
    case LINKER_MUDFLAP_LINUX:
      result = only(TargetOS.LINUX, layout);
      break;
    case COMPILER_CPP_RUNTIME:
    case LINKER_CPP_LANG:
    case LINKER_CPP_RUNTIME:
      result = only(TargetOS.NEUTRINO, layout);
      break;
    case LINKER_PROF_INSTR_LINUX:
      result = only(TargetOS.LINUX, layout);
      break;
    case LINKER_CPP_STDLIB:
      // The C++ standard library link applies to any target OS except NEUTRINO.
      result = not(TargetOS.NEUTRINO, layout);
      break;
    default:
      result = Predicates.alwaysTrue();
      break;
    }

    return result;
  }

  /**
   * Returns a function from a path to the extra options implied by this kind. Every function built
   * here ignores its path argument.
   */
  public Function<IPath, ? extends Iterable<? extends BuildOption>> corollaries(QNXProjectLayout layout) {
    Function<IPath, ? extends Iterable<? extends BuildOption>> result;

    switch (this) {
    case PREPROCESSOR_DEPENDENCIES:
      result = corollaries(BuildOption.create(PREPROCESSOR_DEPS_CLEAN, "*.d"),
          BuildOption.create(MAKE_DEPS_MAKEFILES, "*.d"));
      break;
    case COMPILER_COVERAGE:
      result = corollaries(BuildOption.create(PREPROCESSOR_COVERAGE_CLEAN, "*.gcno"));
      break;
    case COMPILER_MUDFLAP:
      // Check for OS because this intersects with COMPILER_MUDFLAP_LINUX
      if (layout.getOSes().contains(TargetOS.LINUX)) {
        result = corollaries(BuildOption.create(COMPILER_MUDFLAP_LINUX, "-fmudflap"));
      } else {
        result = NoCorollaries.INSTANCE;
      }
      break;
    case COMPILER_CPP_SUFFIXES:
      result = corollaries(BuildOption.create(PREPROCESSOR_CPP_CLEAN, "*.ii"));
      break;
    case LINKER_PROF_INSTR:
      // Check for OS because this intersects with LINKER_PROF_INSTR_LINUX
      if (layout.getOSes().contains(TargetOS.LINUX)) {
        result = corollaries(BuildOption.create(LINKER_PROF_INSTR_LINUX, "rt"));
      } else {
        result = NoCorollaries.INSTANCE;
      }
      break;
    case LINKER_MUDFLAP:
      // Check for OS because this intersects with LINKER_MUDFLAP_LINUX
      if (layout.getOSes().contains(TargetOS.LINUX)) {
        result = corollaries(BuildOption.create(LINKER_MUDFLAP_LINUX, "mudflap"));
      } else {
        result = NoCorollaries.INSTANCE;
      }
      break;
    default:
      result = NoCorollaries.INSTANCE;
    }

    return result;
  }

  /**
   * Lists.asList keeps first followed by rest in order, so the implied options come out in the
   * order they were passed.
   */
  private static Function<IPath, Iterable<? extends BuildOption>> corollaries(
      final BuildOption first, final BuildOption... rest) {
    // The same collection is returned on each invocation, so callers always see the same option objects
    final List<BuildOption> options = Lists.asList(first, rest);

    return new Function<IPath, Iterable<? extends BuildOption>>() {
      @Override
      public Iterable<? extends BuildOption> apply(IPath from) {
        return options;
      }
    };
  }

  /**
   * Builds this kind's option from configuration data, not from an IOption. Only the five cases
   * below can produce a value; every other kind, and a case with nothing to emit, returns
   * BuildOption.NULL.
   */
  public BuildOption create(IConfiguration config) {
    BuildOption result = BuildOption.NULL;

    switch (this) {
    case MAKE_QCC_DELEGATE: {
      Map<TargetCPU, QCCDelegate> qccDelegates = ToolchainUtil.getQCCDelegates(config.getToolChain());

      if (!qccDelegates.isEmpty()) {
        // A toolchain with no QCC delegates leaves the result NULL, so no selection macros are
        // written.
        result = BuildOption.create(this, RecursiveMakeSpec.getQCCSelectionMacros(qccDelegates));
      }
    } break;

    case ARTIFACT_NAME: {
      String name = config.getArtifactName();
      String projectName = config.getOwner().getProject().getName();

      // A blank name, or one equal to the project name, needs no override.
      if (!StringUtil.isBlank(name) && !name.equals(projectName)) {
        result = BuildOption.create(this, name);

        // The name can still resolve to the project name through the configuration, for example
        // when it is a macro; such a value is dropped as well.
        if (Objects.equal(result.resolve(config), projectName)) {
          // The detected artifactName is not a meaningful value
          result = BuildOption.NULL;
        }
      }
    } break;

    case SOURCE_FOLDERS: {
      // Source paths could be anywhere; paths are assumed to be
      // Make-relative so use the project root
      IPath base = new Path("$(PROJECT_ROOT)");
      List<IPath> sources = Lists.newArrayList();

      for (ICSourceEntry next : config.getSourceEntries()) {
        IPath path = next.getFullPath();

        // Empty and root entries are skipped, so a configuration whose only source entry is the
        // project root produces no option.
        if (!path.isEmpty() && !path.isRoot()) {
          // IPath.append treats the full path as relative, so "/proj/src" becomes
          // "$(PROJECT_ROOT)/proj/src".
          sources.add(base.append(path));
        }
      }

      if (!sources.isEmpty()) {
        // The collected paths are joined with this kind's own joiner, so its type decides whether
        // they wrap.
        result = BuildOption.create(this, joiner().join(sources));
      }
    } break;

    case PRE_BUILD: {
      String preBuild = config.getPrebuildStep();

      if (!StringUtil.isBlank(preBuild)) {
        result = BuildOption.create(this, preBuild);
      }
    } break;

    case POST_BUILD: {
      String postBuild = config.getPostbuildStep();

      if (!StringUtil.isBlank(postBuild)) {
        result = BuildOption.create(this, postBuild);
      }
    } break;
    }

    return result;
  }

  @Override
  public boolean isNull() {
    if (this == NULL) {
      return true;
    } else {
      return false;
    }
  }

  public String key() {
    return key;
  }

  @SuppressWarnings("unchecked")
  @Override
  public BuildOptionKind[] otherValues() {
    return IEnumerator.Util.otherValues(this);
  }

  /**
   * Looks up by key(), not by the constant's name.
   */
  public static BuildOptionKind forKey(String key) {
    return IEnumerator.Util.valueForKey(BuildOptionKind.class, key);
  }

  /**
   * Scans the constants for one whose key is a suffix of the option's type id. For example, an id
   * ending in ".compiler.option.warnings.level" maps to WARNINGS_LEVEL. NULL is excluded
   * explicitly.
   */
  public static BuildOptionKind forOption(IOption option) {
    final String id = MBSMetadataUtil.getTypeID(option);

    return IEnumerator.Util.any(BuildOptionKind.class, new Predicate<BuildOptionKind>() {
      @Override
      public boolean apply(BuildOptionKind input) {
        // Match the option's type id against the key suffix
        if (!input.isNull() && id.endsWith(input.key())) {
          return true;
        } else {
          return false;
        }
      }
    });
  }

  /**
   * Filters a fresh list of values(), so each iteration sees the constants in declaration order.
   */
  public static Iterable<BuildOptionKind> forType(BuildOptionTypeKind type) {
    return Iterables.filter(Arrays.asList(values()), ofType(type));
  }

  public static Iterable<BuildOptionKind> forType(BuildOptionTypeKind first, BuildOptionTypeKind... rest) {
    return Iterables.filter(Arrays.asList(values()), ofType(first, rest));
  }

  public static Predicate<BuildOptionKind> ofType(final BuildOptionTypeKind type) {
    return new Predicate<BuildOptionKind>() {
      @Override
      public boolean apply(BuildOptionKind input) {
        // A null kind never matches, so filtering a collection that holds nulls does not throw
        // here.
        return input == null ? false : input.type() == type;
      }
    };
  }

  public static Predicate<BuildOptionKind> ofType(
      final BuildOptionTypeKind first, final BuildOptionTypeKind... rest) {
    // The types are copied into an EnumSet when the predicate is built; duplicates in rest
    // collapse.
    final Set<BuildOptionTypeKind> types = EnumSet.of(first, rest);
    return new Predicate<BuildOptionKind>() {
      @Override
      public boolean apply(BuildOptionKind input) {
        return input == null ? false : types.contains(input.type());
      }
    };
  }

  /**
   * Splits the value on runs of whitespace, prefixes each word, and rejoins with single spaces.
   * For example, "-z relro" with "-Wl," becomes "-Wl,-z -Wl,relro".
   */
  private static Function<String, String> prependListwise(String prefix) {
    Function<String, Iterable<String>> split = Functions2.split("\\s+");
    Function<Iterable<String>, Iterable<String>> prepend = Functions2.transformFunction(Functions2.prepend(prefix));
    Function<Iterable<String>, String> join = Functions2.join(" ");

    return Functions.compose(join, Functions.compose(prepend, split));
  }

  /**
   * When the layout targets exactly os, every path passes. Otherwise a path passes only if its
   * first segment names os.
   */
  private static Predicate<IPath> only(final TargetOS os, final QNXProjectLayout layout) {
    Predicate<IPath> result;

    if (layout.getOSes().equals(Collections.singleton(os))) {
      result = Predicates.alwaysTrue();
    } else {
      result = new Predicate<IPath>() {
        @Override
        public boolean apply(IPath input) {
          if (firstSegment(input, TargetOS.class) == os) {
            return true;
          } else {
            return false;
          }
        }
      };
    }

    return result;
  }

  /**
   * When the layout targets only os, no path passes; when it lacks os, every path passes.
   * Otherwise a path needs a first segment naming a different, non-null OS, so paths with no OS
   * segment are rejected.
   */
  private static Predicate<IPath> not(final TargetOS os, final QNXProjectLayout layout) {
    Predicate<IPath> result;

    if (layout.getOSes().equals(Collections.singleton(os))) {
      result = Predicates.alwaysFalse();
    } else if (!layout.getOSes().contains(os)) {
      result = Predicates.alwaysTrue();
    } else {
      result = new Predicate<IPath>() {
        @Override
        public boolean apply(IPath input) {
          TargetOS actual = firstSegment(input, TargetOS.class);

          if (actual != os && !actual.isNull()) {
            return true;
          } else {
            return false;
          }
        }
      };
    }

    return result;
  }

  private static <E extends Enum<E> & IEnumerator<E>> E firstSegment(IPath path, Class<E> type) {
    // A path with no segments is looked up by an empty string rather than by indexing segment 0.
    String firstSeg = path.segmentCount() == 0 ? "" : path.segment(0);
    return IEnumerator.Util.valueForKey(type, firstSeg);
  }

  /**
   * Gets the value to apply to an option of this kind during the make build process. For
   * {@link IOption} types that are not baked into the template project, the value will vary from
   * configuration to configuration and value can be obtained (and updated) through
   * {@link BuildOption}.
   *
   * @param option an {@link IOption option} object
   * @return the current configuration-specific value for the option, or {@code null} if the
   *         {@code option}'s value type is not handled
   * @throws BuildException
   */
  public Object getValue(IOption option) throws BuildException {
    // Only the two kinds below bypass basicGetValue. MAKE_QCC_DELEGATE returns the selected enum
    // id, not its command.
    Object result;

    switch(this) {
    case MAKE_QCC_DELEGATE:
      result = option.getSelectedEnum();
      break;
    case LINKER_SILENT_VARIANTS: {
      // When enabled, the value is the name of the configuration owning the option's tool
      result = "";

      if (option.getBooleanValue()) {
        // The cast requires the option to be held by a tool; the configuration is reached through
        // the tool's parent resource info.
        ITool tool = (ITool) option.getOptionHolder();
        IConfiguration config = tool.getParentResourceInfo().getParent();
        result = config.getName();
      }
    } break;
    default:
      result = basicGetValue(option);
    }

    return result;
  }

  /**
   * Maps the option's value type to a value: list types give the option's raw list value, BOOLEAN
   * gives its true or false command, ENUMERATED gives the selected entry's command, and STRING
   * gives the string itself.
   */
  protected final Object basicGetValue(IOption option) throws BuildException {
    Object result = null;
    boolean isString = false;
    boolean isList = false;

    switch(option.getValueType()) {
    case IOption.UNDEF_PREPROCESSOR_SYMBOLS:
    case IOption.STRING_LIST:
    case IOption.INCLUDE_PATH:
    case IOption.PREPROCESSOR_SYMBOLS:
    case IOption.LIBRARIES:
    case IOption.OBJECTS:
    case IOption.INCLUDE_FILES:
    case IOption.LIBRARY_PATHS:
      isList = true;
      result = (Iterable<String>) option.getValue();
      break;
    case IOption.BOOLEAN:
      isString = true;
      result = option.getBooleanValue() ? option.getCommand() : option.getCommandFalse();
      break;
    case IOption.ENUMERATED:
      isString = true;
      result = option.getEnumCommand(option.getSelectedEnum());
      break;
    case IOption.STRING:
      isString = true;
      result = option.getStringValue();
      break;
    default:
      break;
    }

    // A null string-like value becomes "" and a null list becomes an empty list. Value types not
    // handled above stay null, which getValue documents.
    if (result == null) {
      result = isString ? "" : isList ? Collections.emptyList() : result;
    }

    return result;
  }

  /**
   * Shared stateless function that yields an empty collection for any path. Used by every
   * corollaries case that adds nothing.
   */
  private static class NoCorollaries implements Function<IPath, Iterable<BuildOption>> {
    static NoCorollaries INSTANCE = new NoCorollaries();

    @Override
    public Iterable<BuildOption> apply(IPath from) {
      return Collections.emptySet();
    }
  }
}
