/*
 * Adds an input file to the selected process step, handled per step type. CanCreateSwitch decides
 * whether another input is allowed. Mkrec and Objcopy take one input file and Mkxfs one build
 * file, so each is refused once that file is set, while other process steps accept inputs.
 * AddInputFileSwitch stores the new file, setting the single reference or appending to the Mkimage
 * or Cleanup list. For Mkxfs the created file type is SourceBuildFile, which the cast in caseMkxfs
 * relies on.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemSwitch;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.resource.ImageDescriptor;

public class AddProcessStepInputAction extends AbstractAddProcessStepFileAction {
	private static class CanCreateSwitch extends SystemSwitch<Boolean> {

		/**
		 * Objects that are not process steps get FALSE.
		 */
		public Boolean defaultCase(EObject object) {
			return Boolean.FALSE;
		}

		/**
		 * Fallback for step types without a more specific case. These cases never return null, so
		 * Mkrec, Objcopy and Mkxfs are decided by their own methods and never reach this one.
		 */
		public Boolean caseProcessStep(ProcessStep object) {
			return Boolean.TRUE;
		}

		public Boolean caseMkrec(Mkrec object) {
			if(object.getInputFile( ) == null) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}


		public Boolean caseObjcopy(Objcopy object) {
			if(object.getInputFile( ) == null) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}

		public Boolean caseMkxfs(Mkxfs object) {
			// Example: a fresh Mkxfs has no build file, so this gives TRUE. Once one build file is
			// added, the action is refused for that step.
			if(object.getBuildFile( ) == null) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}

	}

	private SystemSwitch<Boolean> canCreateSwitch = new CanCreateSwitch( );
	public AddProcessStepInputAction() {
		this("Add Input File", Images.getComposedImage(SystemPackage.Literals.SOURCE_FILE, "full/ovr16/input_co"));
	}

	public AddProcessStepInputAction(String label, ImageDescriptor icon) {
		super(label, icon);
	}

	@Override
	protected boolean canCreateSourceFile(ProcessStep context) {
		return canCreateSwitch.doSwitch(context);
	}

	@Override
	protected void addFile(ProcessStep context, SourceFile file) {
		new AddInputFileSwitch(file).doSwitch(context);
	}
	
	@Override
	protected EClass getFileType() {
		// Mkxfs needs a SourceBuildFile so that caseMkxfs can cast the created file. All other
		// steps use the inherited file type.
		return getProcessStep( ) instanceof Mkxfs ? SystemPackage.Literals.SOURCE_BUILD_FILE : super.getFileType( );
	}
	
	private static class AddInputFileSwitch extends SystemSwitch<Object> {

		private SourceFile inputFile;
		
		AddInputFileSwitch(SourceFile file) {
			this.inputFile = file;
		}
		
		public Object caseMkrec(Mkrec object) {
			object.setInputFile(inputFile);
			return inputFile;
		}

		public Object caseObjcopy(Objcopy object) {
			object.setInputFile(inputFile);
			return inputFile;
		}

		public Object caseMkxfs(Mkxfs object) {
			object.setBuildFile((SourceBuildFile) inputFile);
			return inputFile;
		}
		
		/**
		 * Mkimage and Cleanup hold lists, so each call appends another file instead of replacing
		 * an existing one.
		 */
		public Object caseMkimage(Mkimage object) {
			object.getInputFile( ).add(inputFile);
			return inputFile;
		}
		
		public Object caseCleanup(Cleanup object) {
			object.getFile( ).add(inputFile);
			return inputFile;
		}
		
	}

	
	
}
