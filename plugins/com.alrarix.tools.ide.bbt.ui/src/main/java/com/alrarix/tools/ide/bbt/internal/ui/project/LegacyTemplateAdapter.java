/*
 * Adapts a template from ProjectTemplateRegistry to the project generator interface, with one
 * nested subclass per template id. assignDefaults stores the resolved template and its project
 * name in the wizard model, and getProjectNameLenLimit derives how long a project name may be from
 * the bar specification limits and the template's extra strings.
 */
package com.alrarix.tools.ide.bbt.internal.ui.project;

import com.alrarix.tools.bbt.appdescriptor.internal.constraints.BarSpecification;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplate;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.project.ui.model.IProjectGenerator;
import com.alrarix.tools.ide.project.ui.model.NewProject;
import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class LegacyTemplateAdapter implements IProjectGenerator {

	/**
	 * Starting cap for the name length, read once when the class loads.
	 */
	private static final int MAX_PROJ_NAME_LEN = BarSpecification.BAR_SPEC_MAP.get("BAR_SPEC_LIMITATION_APPLICATION_NAME");
	/**
	 * Each name is prefixed with BAR_SPEC_LIMITATION_ to find its limit and with EXTRA_STR_ to
	 * find the template's manifest attribute.
	 */
	private static final String[] BAR_SPECS_TO_VALIDATE = new String[] { "ENTRY_POINT_KEY",
																	     "ENTRY_POINT_NAME",
																	     "APPLICATION_NAME",
																	     "PACKAGE_NAME",
																	     "INVOKE_TARGET_KEY",
																	     "INVOKE_TARGET_ENTRY_POINT_REF",
																	     "INVOKE_TARGET_LABEL" };
	
	private ProjectTemplate template;
	
	public LegacyTemplateAdapter(String templateId) {
		template = ProjectTemplateRegistry.INSTANCE.getTemplate(templateId);
	}
	
	@Override
	public void assignDefaults(AnnotationModel model) {
		model.set(BlackBerryProjectGenerator.LEGACY_TEMPLATE, template);
		model.set(NewProject.PROJECT_NAME, template.getProjectName());
	}

	@Override
	public void createProjectContents(IProject pid, AnnotationModel model,
									IProgressMonitor progress) throws CoreException {
	}
	
	/**
	 * Each subclass differs only in the template id handed to the constructor.
	 */
	public static class EmptyApp extends LegacyTemplateAdapter{
		public EmptyApp() {
			super("com.alrarix.tools.ide.bbt.core.app.empty");
		}
	}

	public static class EmptyScreenApp extends LegacyTemplateAdapter{
		public EmptyScreenApp() {
			super("com.alrarix.tools.ide.bbt.core.app.screen");
		}
	}

	public static class EmptyArchive extends LegacyTemplateAdapter{
		public EmptyArchive() {
			super("com.alrarix.tools.ide.bbt.core.archive.empty");
		}
	}
	
	public static class EmptySharedLibrary extends LegacyTemplateAdapter{
		public EmptySharedLibrary() {
			super("com.alrarix.tools.ide.bbt.core.shlib.empty");
		}
	}
	
	public static class OpenGL11 extends LegacyTemplateAdapter{
		public OpenGL11() {
			super("com.alrarix.tools.ide.bbt.core.app.OpenGLES1_1");
		}
	}

	public static class OpenGL20 extends LegacyTemplateAdapter{
		public OpenGL20() {
			super("com.alrarix.tools.ide.bbt.core.app.OpenGLES2_0");
		}
	}
	
	/**
	 * Lowers the cap by the room each listed field needs for its extra strings. A non-blank extra
	 * string counts as its length less two, and only the longest counts per field. For example,
	 * with a field limit of 50 and extra strings of lengths 12 and 7, extraStrLen is 10 and the
	 * field allows 40, so a cap of 100 drops to 40.
	 */
	public int getProjectNameLenLimit() {
		int maxProjectNameLen = MAX_PROJ_NAME_LEN;
		// Convert the maximum project name length to a bar-descriptor string that can hold it
		for (String spec : BAR_SPECS_TO_VALIDATE) {
			int limitation = BarSpecification.BAR_SPEC_MAP.get("BAR_SPEC_LIMITATION_" + spec);
			// The largest extra string length is what we should base our limit validation on
			int maxSpecLen = limitation;
			int extraStrLen = 0;
			Iterable<String> extraStrs = template.getManifestMultivaluedAttribute("EXTRA_STR_" + spec);
			if (extraStrs != null) {
				for (String extraStr : extraStrs) {
					if (StringUtil.isBlank(extraStr)) {
						continue;
					}
					
					int len = extraStr.length() - 2;
					if (len > extraStrLen) {
						extraStrLen =  len;
					}
				}
			}
			// A field's own limit only matters when it has extra strings; strings of length two or
			// less count zero or less, so they never lower the cap.
			if (extraStrLen > 0) {
				maxSpecLen = limitation - extraStrLen;
				if (maxSpecLen < maxProjectNameLen) {
					maxProjectNameLen = maxSpecLen;
				}
			}
		}
		
		return maxProjectNameLen;
	}

}
