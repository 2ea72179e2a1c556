package com.alrarix.tools.ide.tests.qdetemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.templates.ui.ITemplateWizardPage;
import com.alrarix.tools.ide.qde.templates.ui.internal.DefaultTemplateWizardPage;
import com.alrarix.tools.ide.qde.templates.ui.internal.WizardPagesFactory;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * WizardPagesFactory makes the wizard pages a code template's description names: a
 * default page for a page of attributes, the page a template_wizard_pages contribution (this
 * bundle's plugin.xml) gives for a custom page id, and a null slot for a custom page id nothing
 * contributes. The template comes from this bundle's templateCollection contribution, read by the
 * templates repository.
 */
public class TemplateWizardPagesTest {

	private static final String TEMPLATE = "com.alrarix.tools.ide.tests.qdetemplates.template"; //$NON-NLS-1$
	private static File archive;

	/** The page this bundle contributes for the custom page id "com.alrarix.tools.ide.tests.qdetemplates.page". */
	public static class Page extends WizardPage implements ITemplateWizardPage {
		public Page() {
			super("qdetemplates"); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			setControl(new Composite(parent, SWT.NONE));
		}

		public Map getAttributes(Map attributes) {
			return attributes;
		}
	}

	@BeforeClass
	public static void writeTemplate() throws Exception {
		// The tests bundle packs no template archive, so it is written into the folder its
		// templateCollection contribution names, where the repository looks on first use.
		String root = FileLocator.toFileURL(FrameworkUtil.getBundle(TemplateWizardPagesTest.class).getEntry("/")).getFile(); //$NON-NLS-1$
		archive = new File(root, "qdetemplates/pages.zip"); //$NON-NLS-1$
		archive.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			out.putNextEntry(new ZipEntry("template.xml")); //$NON-NLS-1$
			out.write(("<template id='" + TEMPLATE + "' category='file'><wizard_pages><wizard_page id='main' label='Main'><attributes>" //$NON-NLS-1$ //$NON-NLS-2$
					+ "<attribute name='debug' label='Debug' control='checkbox' default='false'/>" //$NON-NLS-1$
					+ "<attribute name='level' label='Level' control='text' default='2'>" //$NON-NLS-1$
					+ "<condition><equals arg1='$debug$' arg2='TRUE'/></condition></attribute></attributes></wizard_page>" //$NON-NLS-1$
					+ "<wizard_page id='custom' wizard_page_id='com.alrarix.tools.ide.tests.qdetemplates.page'/>" //$NON-NLS-1$
					+ "<wizard_page id='lost' wizard_page_id='com.alrarix.tools.ide.tests.qdetemplates.none'/>" //$NON-NLS-1$
					+ "</wizard_pages></template>").getBytes()); //$NON-NLS-1$
		}
	}

	@AfterClass
	public static void deleteTemplate() {
		archive.delete();
		archive.getParentFile().delete();
	}

	@Test
	public void makesThePagesATemplateNames() {
		ITemplateWizardPage[] pages = WizardPagesFactory.getInstance().getTemplatePages(TEMPLATE);
		assertEquals(3, pages.length);
		assertTrue(pages[0] instanceof DefaultTemplateWizardPage);
		assertTrue(pages[1] instanceof Page);
		assertNull(pages[2]);
		assertEquals(0, WizardPagesFactory.getInstance().getTemplatePages("com.alrarix.tools.ide.tests.qdetemplates.other").length); //$NON-NLS-1$
	}

	@Test
	public void defaultPageEnablesAnAttributeByItsCondition() throws Exception {
		UiSupport.sync(() -> {
			ITemplateWizardPage page = WizardPagesFactory.getInstance().getTemplatePages(TEMPLATE)[0];
			Shell shell = new Shell();
			try {
				page.createControl(shell);
				Button debug = UiSupport.find(page.getControl(), Button.class).get(0);
				Text level = UiSupport.find(page.getControl(), Text.class).get(0);
				assertFalse(level.isEnabled());
				debug.setSelection(true);
				debug.notifyListeners(SWT.Selection, null);
				assertTrue(level.isEnabled());
				Map attributes = page.getAttributes(null);
				assertEquals("TRUE", attributes.get("debug")); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("2", attributes.get("level")); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				page.dispose();
				shell.dispose();
			}
			return null;
		});
	}
}
