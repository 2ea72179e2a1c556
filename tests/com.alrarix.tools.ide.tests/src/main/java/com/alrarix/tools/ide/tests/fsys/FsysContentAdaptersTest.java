/*
 * Registers two filtered content providers for the target file system's adapters extension point,
 * one at low and one at high priority, and checks which adapter the registry returns for a folder
 * and for a file. The high provider is listed second, so getting its adapter for the folder shows
 * that priority decides, not document order. The file lookup checks that a provider lacking that
 * kind is passed over. The contribution is not persisted and is removed in a finally block, so
 * later tests see the point unchanged.
 */
package com.alrarix.tools.ide.tests.fsys;

import static org.junit.Assert.assertSame;

import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.ui.FsysWFileResource;
import com.alrarix.tools.ide.fsys.ui.FsysWFolderResource;
import com.alrarix.tools.ide.fsys.ui.IFsysFilteredContentAdapter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * The filtered content adapters contributed to the target file system's adapters point
 * are asked by priority, highest first, and the first provider that serves the element's kind
 * gives its adapter.
 */
public class FsysContentAdaptersTest {

	/**
	 * Two separate instances let assertSame tell which provider answered; their behaviour is never
	 * used.
	 */
	static final IFsysFilteredContentAdapter LOW = adapter(), HIGH = adapter();

	/** Serves folders and files. */
	public static class Low extends IFsysFilteredContentAdapter.Provider {
		@Override
		public IFsysFilteredContentAdapter getAdapter(FsysWFolderResource target) {
			return LOW;
		}

		@Override
		public IFsysFilteredContentAdapter getAdapter(FsysWFileResource target) {
			return LOW;
		}
	}

	/** Serves folders only. */
	public static class High extends IFsysFilteredContentAdapter.Provider {
		@Override
		public IFsysFilteredContentAdapter getAdapter(FsysWFolderResource target) {
			return HIGH;
		}
	}

	@Test
	public void highestPriorityProviderOfTheKindAnswers() throws Exception {
		// a contribution as another plug-in's plugin.xml would make it (the low one first)
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// getTemporaryUserToken is not declared on the IExtensionRegistry interface, so it is
		// called by reflection; the same token goes to addContribution and removeExtension.
		Object token = registry.getClass().getMethod("getTemporaryUserToken").invoke(registry); //$NON-NLS-1$
		String xml = "<plugin><extension id=\"fsysAdaptersTest\" point=\"com.alrarix.tools.ide.fsys.adapters\">" //$NON-NLS-1$
				+ "<filteredContentProvider class=\"" + Low.class.getName() + "\" priority=\"low\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<filteredContentProvider class=\"" + High.class.getName() + "\" priority=\"high\"/></extension></plugin>"; //$NON-NLS-1$ //$NON-NLS-2$
		// The false argument keeps this contribution out of the persisted registry.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(getClass())), false, "fsysAdaptersTest", null, token); //$NON-NLS-1$
		try {
			// The cast picks the constructor overload for a null parent; the folder is only a
			// lookup key.
			FsysWFolderResource folder = new FsysWFolderResource("tmp", (FsysFolderResource) null); //$NON-NLS-1$
			assertSame(HIGH, IFsysFilteredContentAdapter.IRegistry.INSTANCE.getAdapter(folder));
			// High overrides only the folder method, so this file lookup is expected to reach Low.
			assertSame(LOW, IFsysFilteredContentAdapter.IRegistry.INSTANCE.getAdapter(new FsysWFileResource("a.txt", folder))); //$NON-NLS-1$
		} finally {
			// A unique identifier puts the contributor's namespace before the simple id, hence
			// endsWith; extensions without an id give null.
			for (IExtension extension : registry.getExtensionPoint("com.alrarix.tools.ide.fsys.adapters").getExtensions()) //$NON-NLS-1$
				if (extension.getUniqueIdentifier() != null && extension.getUniqueIdentifier().endsWith("fsysAdaptersTest")) //$NON-NLS-1$
					registry.removeExtension(extension, token);
		}
	}

	private static IFsysFilteredContentAdapter adapter() {
		return new IFsysFilteredContentAdapter() {
			@Override
			public boolean hasChildren(Object element) {
				return false;
			}

			@Override
			public Object[] getChildren(Object element) {
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}
		};
	}
}
