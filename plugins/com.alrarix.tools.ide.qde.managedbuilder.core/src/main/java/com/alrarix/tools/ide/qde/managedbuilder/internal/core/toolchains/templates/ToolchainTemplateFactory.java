/*
 * Builds a toolchain template from an XML file packaged in this plug-in's bundle, where the
 * template kind picks the file name for the given toolchain kind. The static initializer runs
 * once, when the class is first used, and registers a ForeignToolchainUpdater with the registry.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class ToolchainTemplateFactory {

   static {
      // once templates are in use, the definitions they generate follow toolchains added, changed
      // or removed later
      IForeignToolchain.Registry.INSTANCE.addToolchainListener(new ForeignToolchainUpdater());
   }

   private ToolchainTemplateFactory() {}

   /**
    * Returns null when the bundle has no file at the computed path. A file that exists but cannot
    * be read or parsed fails with the CoreException thrown by the XMLToolchainTemplate
    * constructor.
    */
   public static IToolchainTemplate createTemplate(TemplateKind kind, ToolchainKind toolchain) throws CoreException {
      IToolchainTemplate result = null;
      String templateFile = kind.getTemplateFileName(toolchain);
      URL url = FileLocator.find(Activator.getDefault().getBundle(),
            new Path(templateFile), null);
      if (url != null) {
         result = new XMLToolchainTemplate(kind, url);
      }
      return result;
   }
}
