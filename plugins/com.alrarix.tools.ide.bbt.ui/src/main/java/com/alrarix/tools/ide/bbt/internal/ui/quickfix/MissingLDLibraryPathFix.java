/*
 * Builds the marker resolution that adds an LD_LIBRARY_PATH environment variable with the value
 * app/native/lib to an application descriptor. The label and description come from the quick-fix
 * messages. When the fix runs, the element it is given must be an Asset inside an AppDescriptor,
 * and the change is made through an EMF operation passed to execute.
 */
package com.alrarix.tools.ide.bbt.internal.ui.quickfix;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorFactory;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Variable;
import com.alrarix.tools.bbt.xml.core.commands.IStatusWithResult;
import com.alrarix.tools.bbt.xml.core.commands.StatusWithResult;
import com.alrarix.tools.bbt.xml.core.model.AppDescriptorUtil;
import com.alrarix.tools.bbt.xml.core.model.EMFOperationWithResult;
import com.alrarix.tools.bbt.xml.internal.ui.quickfix.Fix;
import com.alrarix.tools.bbt.xml.internal.ui.quickfix.IQuickFixFactory;
import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLHelper;
import com.alrarix.tools.utils.Reflector;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IMarkerResolution;

public class MissingLDLibraryPathFix implements IQuickFixFactory {

	@Override
	public IMarkerResolution create(IFile bbtXML, IMarker marker) {
		return new Fix(Messages.MissingLDLibraryPathFix_label,
					   Messages.MissingLDLibraryPathFix_description,
				       bbtXML) {
            @Override
            protected void doRun(IMarker marker, IBlackBerryTabletXMLHelper helper,
                    EObject element) {
                // An element that is not an Asset yields null here, and the fix then does nothing.
                final Asset asset = Reflector.tryCast(element, Asset.class);
                if (asset != null) {
                    // The descriptor is found from the asset. If none is found, no operation runs.
                    final AppDescriptor app = AppDescriptorUtil.getAppDescriptor(asset);
                    if (app != null) {
                        // The change is wrapped in an operation labelled with the command message
                        // and handed to the Fix's execute, rather than applied directly.
                        execute(new EMFOperationWithResult<Variable>(Messages.MissingLDLibraryPathFix_command) {
                            @Override
                            public IStatusWithResult<Variable> execute(IProgressMonitor monitor,
                                    IAdaptable info) throws ExecutionException {
                                Variable result = AppDescriptorFactory.eINSTANCE.createVariable();
                                result.setName("LD_LIBRARY_PATH");  //$NON-NLS-1$
                                result.setValue("app/native/lib");  //$NON-NLS-1$
                                // The variable is appended without checking for an existing
                                // LD_LIBRARY_PATH entry, so running the fix twice adds a second
                                // one.
                                app.getEnvironment().add(result);
                                return StatusWithResult.ok(result);
                            }
                        });
                    }
                }
            }
        };
	}

}
