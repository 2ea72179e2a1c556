package com.alrarix.tools.ide.qde.managedbuilder.internal.core.validation.rules;

import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.core.validation.AbstractValidationRule;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Warns when the linker -h (soname) value does not name the artifact this configuration builds.
 */
public class QCCLinkerSONameRule extends AbstractValidationRule {

   public QCCLinkerSONameRule() {
      super("com.alrarix.qcc.linker.soname"); //$NON-NLS-1$
   }

   @Override
   public IStatus validate(IConfiguration configuration, IResourceInfo resInfo) {
      IStatus result = Status.OK_STATUS;
      ITool[] tools = MBSMetadataUtil.getFilteredTools(resInfo);
      // the linker, or the tool a configuration's tool chain overrides it with
      ITool linker = null;
      for (ITool next : tools)
         for (ITool test = next; linker == null && test != null; test = test.getSuperClass())
            if (MBSMetadataUtil.isBuildObjectID(test, "com.alrarix.qcc.tool.linker")) //$NON-NLS-1$
               linker = next;
      if (linker != null) {
         IOption option = 
            linker.getOptionBySuperClassId("com.alrarix.qcc.option.linker.soname"); //$NON-NLS-1$
         if (option != null && MBSMetadataUtil.isBuildObjectID(option, "com.alrarix.qcc.option.linker.soname")) { //$NON-NLS-1$
            try {
               String soname = option.getStringValue();
               // The expected name is computed from the configuration; see
               // getCompleteArtifactName.
               result = validateSOName(configuration, soname, getCompleteArtifactName(configuration));
            } catch (BuildException e) {
               // An unreadable option value is only logged, and the result stays OK.
               Activator.getDefault().getLog().log(
                  new Status(IStatus.WARNING, "com.alrarix.tools.ide.qde.managedbuilder.core", //$NON-NLS-1$
                     "Unable to validate -h QCC linker option.", e)); //$NON-NLS-1$
            }
         }
      }
      return result;
   }

   private IStatus validateSOName(IConfiguration config, String soname, String expectedName) {
      IStatus result = Status.OK_STATUS;
      // A null or empty soname, or an empty expected name, skips the check.
      if (soname != null && soname.length() > 0 && expectedName.length() > 0) {
         boolean isPrefix = soname.startsWith(expectedName);
         // A longer soname passes only if the expected name is followed by a dot and at least one
         // more character. For expected "libfoo.so", "libfoo.so.1" passes, while "libfoo.so." and
         // "libfoo.sox" fail.
         if (isPrefix && !soname.equals(expectedName)) {
            isPrefix = soname.length() > expectedName.length() + 1 && soname.charAt(expectedName.length()) == '.';
         }
         if (!isPrefix) {
            // XXX: I18N using NLS
            result = new Status(
               IStatus.WARNING, 
               "com.alrarix.tools.ide.qde.managedbuilder.core", //$NON-NLS-1$
               301, //TODO: define constants for validation status codes
               NLS.bind(
                  "Internal library name \"{0}\" should start with \"{1}\" in {2} configuration.", //$NON-NLS-1$
                  new Object[] {soname, expectedName, config.getName()}),
               null
               );
         }
      }
      return result;
   }

   /**
    * Builds output prefix, name, then a dot and the extension, as the build names the artifact. For
    * example, "lib", "foo" and "so" give "libfoo.so". A program (empty extension) takes neither the
    * prefix nor the dot, and a null name adds nothing.
    */
   public static String getCompleteArtifactName(IConfiguration configuration) {
      String artifactName = configuration.getArtifactName();
      try {
         // macros in the name, such as ${ProjName}, are resolved as the build resolves them
         artifactName = ManagedBuildManager.getBuildMacroProvider().resolveValue(artifactName, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
            IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
      } catch (BuildMacroException e) {
         // the name is taken as it is
      }
      String artifactExtension = configuration.getArtifactExtension();
      ITool target = configuration.calculateTargetTool();
      // With no target tool, or for a program, there is no prefix.
      String outputPrefix = (target == null || artifactExtension == null || artifactExtension.length() == 0) ? "" : target.getOutputPrefix(); //$NON-NLS-1$
      StringBuilder result = new StringBuilder();
      result.append(outputPrefix);
      if (artifactName != null) {
         result.append(artifactName);
      }
      if (artifactExtension != null && artifactExtension.length() > 0) {
         result.append('.').append(artifactExtension);
      }
      return result.toString();
   }

}
