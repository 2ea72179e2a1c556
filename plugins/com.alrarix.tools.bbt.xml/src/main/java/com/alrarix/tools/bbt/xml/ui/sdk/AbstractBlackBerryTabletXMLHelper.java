/*
 * Gives SDK helpers their defaults: an empty action list for every page and no advanced general
 * section. Its two nested actions are what subclasses build from. One looks up the project's SDK
 * and its UI provider when run and hands that provider to a subclass. The other opens the
 * preference dialog filtered down to a single page.
 */
package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProvider;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.forms.BBTSectionPart;
import com.alrarix.tools.bbt.xml.internal.ui.util.FormFactory;

import com.google.common.base.Supplier;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Base of the SDK helpers: no page actions and no extra general part unless a subclass adds them,
 * and the actions subclasses build theirs from.
 */
public abstract class AbstractBlackBerryTabletXMLHelper implements IBlackBerryTabletXMLHelper {

	/**
	 * Returns the same empty list for every page; the project supplier is never read here.
	 */
	public Iterable<? extends IBlackBerryTabletXMLEditorAction> createEditorActions(Supplier<IProject> project, PageKind page) {
		return Collections.emptyList();
	}

	public BBTSectionPart createGeneralAdvancedPart(FormFactory factory, Supplier<IBlackBerryTabletSDKDescriptor> sdk) {
		return null;
	}

	/**
	 * An action run against the SDK UI provider of the project's SDK.
	 */
	protected abstract static class UIProviderAction extends AbstractBlackBerryTabletXMLEditorAction {

		private final IShellProvider shellProvider;

		public UIProviderAction(ActionKind kind, IShellProvider shellProvider, Supplier<IProject> project, String label) {
			this(kind, shellProvider, project, label, null);
		}

		public UIProviderAction(ActionKind kind, IShellProvider shellProvider, Supplier<IProject> project, String label, ImageDescriptor image) {
			super(kind, project, label, image);
			this.shellProvider = shellProvider;
		}

		protected Shell getShell() {
			return shellProvider.getShell();
		}

		public void run() {
			// The SDK is looked up with a null first argument and the project read from the
			// supplier at this moment, so each run goes to the provider of the project's current
			// SDK.
			IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, getProject());
			run(ISDKUIProviderRegistry.INSTANCE.getProvider(sdk));
		}

		protected abstract void run(ISDKUIProvider ui);
	}

	/**
	 * Opens the preference dialog on one page, showing only that page.
	 */
	protected static class OpenPreferencePageAction extends AbstractBlackBerryTabletXMLEditorAction {

		private final IShellProvider shellProvider;
		private final String pageId;

		public OpenPreferencePageAction(IShellProvider shellProvider, Supplier<IProject> project, String label, String pageId) {
			super(project, label);
			this.shellProvider = shellProvider;
			this.pageId = pageId;
		}

		public void run() {
			// The page id is passed both as the page to select and as the only entry of the
			// filter, so the dialog lists just that page; no data is handed to it.
			PreferencesUtil.createPreferenceDialogOn(shellProvider.getShell(), pageId, new String[] { pageId }, null).open();
		}
	}
}
