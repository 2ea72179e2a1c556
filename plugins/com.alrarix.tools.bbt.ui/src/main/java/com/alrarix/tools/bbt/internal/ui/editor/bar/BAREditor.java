/*
 * Shows a BAR manifest read-only in a text editor wrapped in a forms header with the application
 * name, a decorated input image, a locale drop-down and install/uninstall buttons.
 * createSourceViewer builds the header and a stacked body in which the viewer and an error label
 * take turns. The locale listener swaps document content through DocProvider, which always loads
 * the manifest for currentLocale. When the file changes, DocProvider checks currentLocale against
 * the manifest, reloads, and calls update to refresh title, image and drop-down. Images, theme and
 * toolkit created along the way are released in dispose.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import com.alrarix.tools.bbt.internal.core.localization.SupportedLocales;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.actions.DeploymentCommandHandler;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

@SuppressWarnings("restriction")
public class BAREditor extends TextEditor {

	/**
	 * Shared entry for the base manifest, marked by a null locale. Because LocaleEntry.equals
	 * checks the exact class, it never equals a plain LocaleEntry with the same fields.
	 */
	private static final ManifestEntry MANIFEST_ENTRY = new ManifestEntry();
	/**
	 * Entry for the empty-string locale; updateLocalesDropDown lists it only when content for ""
	 * loads as non-null.
	 */
	private static final LocaleEntry DEFAULT_LOCALE = new LocaleEntry("", Messages.BAREditor_defaultLanguage); //$NON-NLS-1$

	private BAREditorTheme theme;
	private FormToolkit toolKit;
	private Form form;

	private StackLayout stackLayout;
	private Composite viewerComposite;
	private Composite errorComposite;
	private Composite stackComposite;
	private Label errorLabel;

	private ComboViewer localesCombo;

	private Image displayImage;

	private Image baseImage;

	/**
	 * Locale whose manifest is shown, also read by DocProvider on every load. It becomes null when
	 * a changed manifest drops it or cannot be read, and a null value loads with a null locale,
	 * just as MANIFEST_ENTRY does.
	 */
	private LocaleEntry currentLocale = MANIFEST_ENTRY;

	@SuppressWarnings("synthetic-access")
	final private ISelectionChangedListener localesChangeListener = new ISelectionChangedListener() {

		public void selectionChanged(SelectionChangedEvent event) {

			final ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {
				LocaleEntry locale = (LocaleEntry) ((IStructuredSelection) selection).getFirstElement();
				// Also skips the reload when updateLocalesDropDown reselects the entry already
				// shown; if currentLocale is null, any selection counts as a change.
				if (locale.equals(currentLocale)) {
					return;
				}
				// Set before loading, so after a failure currentLocale and the drop-down already
				// point at the new locale while the error panel is shown.
				currentLocale = locale;
				// Pushes the locale's stream into the existing document through DocProvider's
				// stream overload, with a null encoding, rather than reconnecting the input.
				try {
					((DocProvider) getDocumentProvider()).setDocumentContent(getDocumentProvider().getDocument(getEditorInput()),
							new BARManifestStorage(convert(getEditorInput()), locale.locale).getContents(), null);
					// A successful load brings the viewer back if an earlier load had switched to
					// the error panel.
					showError(null);
				} catch (CoreException e) {
					showError(NLS.bind(Messages.BAREditor_locale_loadManifestFailure, locale.name));
				}
			}
		}
	};



	@SuppressWarnings("synthetic-access")
	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {

		toolKit = new FormToolkit(parent.getDisplay());

		Composite top = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		top.setLayout(gridLayout);


		form = toolKit.createForm(top);
		form.setText(getDisplayName());
		form.setImage(getDisplayImage());
		toolKit.decorateFormHeading(form);
		GridData gd = new GridData(GridData.FILL_BOTH);
		form.setLayoutData(gd);

		// Filling the toolbar and calling update(true) creates the locale combo now, which runs
		// updateLocalesDropDown before the viewer or error panel exist; this works because the
		// selection listener is attached only after the first selection is set.
		final IToolBarManager toolbar = form.getToolBarManager();
		addToolBarActions(toolbar);
		toolbar.update(true);
		form.getHead().layout();

		theme = new BAREditorTheme(top);

		stackComposite = form.getBody();
		stackComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);

		viewerComposite = toolKit.createComposite(stackComposite);
		viewerComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		// The configuration draws on the theme, so it has to follow the theme's creation.
		setSourceViewerConfiguration(new BARManifestSourceConfiguration(theme));

		// The READ_ONLY style together with setEditable(false) keeps the viewer from taking edits;
		// its parent is the fill-layout composite that the stack shows.
		ISourceViewer result = super.createSourceViewer(viewerComposite, ruler, styles | SWT.READ_ONLY);
		result.setEditable(false);
		result.getTextWidget().setForeground(theme.getManifestValueColor());
		result.getTextWidget().setFont(theme.getManifestValueFont());
		// The viewer is shown first; the error composite created below stays hidden until
		// showError selects it.
		stackLayout.topControl = viewerComposite;


		errorComposite = toolKit.createComposite(stackComposite);
		errorComposite.setLayout(new GridLayout());

		errorLabel = new Label(errorComposite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Caps the preferred width at 300 pixels so long messages wrap instead of widening the
		// panel.
		gd.widthHint = 300;
		errorLabel.setLayoutData(gd);

		return result;
	}

	@SuppressWarnings("synthetic-access")
	private void showError(String error) {

		if (error == null) {
			errorLabel.setText(""); //$NON-NLS-1$
			stackLayout.topControl = viewerComposite;
		} else {
			errorLabel.setText(error);
			stackLayout.topControl = errorComposite;
		}
		// StackLayout swaps the visible child only when the composite is laid out again.
		stackComposite.layout();
	}

	private void addToolBarActions(IToolBarManager toolBar) {

		addLanguageSelectionAction(toolBar);
		addInstallUninstallActions(toolBar);
	}

	@SuppressWarnings("synthetic-access")
	private void updateLocalesDropDown() {

		// Returns while the toolbar control does not exist yet; the combo fills itself when it is
		// created.
		if (localesCombo == null) {
			return;
		}

		List<String> manifestLocales;
		try {
			// On a read failure the status is logged and the combo keeps its previous items.
			manifestLocales = new BARManifestStorage(convert(getEditorInput())).getLocales();
		} catch (CoreException e) {
			Activator.log(e.getStatus());
			return;
		}

		ArrayList<LocaleEntry> locales = new ArrayList<LocaleEntry>();
		// Falls back to MANIFEST_ENTRY whenever currentLocale is null or no longer listed.
		LocaleEntry toSelect = MANIFEST_ENTRY;
		// Insertion positions do not fix the shown order: LanguageComparator puts the null-locale
		// entry first and sorts the rest, DEFAULT_LOCALE included, by label.
		locales.add(0, MANIFEST_ENTRY);
		try {
			// A CoreException here only leaves out the DEFAULT_LOCALE entry.
			if (new BARManifestStorage(convert(getEditorInput()), "").getContents() != null) { //$NON-NLS-1$
				locales.add(1, DEFAULT_LOCALE);
			}
		} catch (CoreException e) {
		}

		Map<String, String> supportedLocales = SupportedLocales.getSupportedLocales();

		for (String locale : manifestLocales) {
			// Example: "en_US " normalizes to "en-US" for the lookup; a code missing from the map
			// is shown as its raw string.
			String name = supportedLocales.get(LocaleEntry.normalize(locale));
			LocaleEntry entry = new LocaleEntry(locale, name == null ? locale : name);
			locales.add(entry);
			// Equality covers locale and label, so the previous selection is kept only when both
			// still match.
			if (entry.equals(currentLocale)) {
				toSelect = entry;
			}
		}

		localesCombo.setInput(locales.toArray());
		// Once the listener is attached, setSelection notifies it, and its early return avoids a
		// reload when toSelect is already currentLocale.
		localesCombo.setSelection(new StructuredSelection(toSelect));
	}

	private void addLanguageSelectionAction(IToolBarManager toolBar) {

		// ControlContribution builds its control when the toolbar is updated, which here happens
		// inside createSourceViewer.
		toolBar.add(new ControlContribution("switchLocale") { //$NON-NLS-1$

			@Override
			protected Control createControl(Composite parent) {

				localesCombo = new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
				localesCombo.getControl().setToolTipText(Messages.BAREditor_language);
				localesCombo.setContentProvider(new ArrayContentProvider());
				// LabelProvider shows each entry's toString, which is its name.
				localesCombo.setLabelProvider(new LabelProvider());
				localesCombo.setComparator(new LanguageComparator());
				updateLocalesDropDown();
				// Attached after the first fill so that the initial selection does not trigger a
				// content reload.
				localesCombo.addSelectionChangedListener(localesChangeListener);
				return localesCombo.getControl();
			}
		});
		toolBar.add(new Separator());
	}

	@SuppressWarnings("synthetic-access")
	private void addInstallUninstallActions(IToolBarManager toolBar) {

		toolBar.add(new Action(Messages.BAREditor_install) {
			@Override
			public void run() {
				// The action id tells the shared deployment handler what to do.
				final Map<String, String> param = new HashMap<String, String>();
				param.put(DeploymentCommandHandler.PARAM_ACTION, "com.alrarix.tools.bbt.ui.actions.Install"); //$NON-NLS-1$

				// We need input from the editor, but need command state, which
				// is resolved by expressions (based on selection).
				// Here we 'fake' the ExecutionEvent so that we can use the
				// command infrastructure.

				EvaluationContext context = new EvaluationContext(null, getEditorInput());
				context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(getEditorInput()));

				try {
					// Failures are reported through Activator.error rather than escaping run.
					new DeploymentCommandHandler().execute(new ExecutionEvent(null, param, null, context));
				} catch (ExecutionException e) {
					Activator.error(e);
				}

			}
		});

		// Same as the install action except for the action id.
		toolBar.add(new Action(Messages.BAREditor_uninstall) {
			@Override
			public void run() {
				final Map<String, String> param = new HashMap<String, String>();
				param.put(DeploymentCommandHandler.PARAM_ACTION, "com.alrarix.tools.bbt.ui.actions.Uninstall"); //$NON-NLS-1$


				// We need input from the editor, but need command state, which
				// is resolved by expressions (based on selection).
				// Here we 'fake' the ExecutionEvent so that we can use the
				// command infrastructure.

				EvaluationContext context = new EvaluationContext(null, getEditorInput());
				context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(getEditorInput()));

				try {
					new DeploymentCommandHandler().execute(new ExecutionEvent(null, param, null, context));
				} catch (ExecutionException e) {
					Activator.error(e);
				}
			}
		});
	}

	/**
	 * Called after the manifest file changes on disk.
	 */
	private void update() {

		if (form != null) {
			form.setText(getDisplayName());
			// Both images are disposed and displayImage cleared so getDisplayImage builds a fresh
			// decorated image; baseImage is reassigned there.
			if (displayImage != null) {
				displayImage.dispose();
			}
			if (baseImage != null) {
				baseImage.dispose();
			}
			displayImage = null;
			form.setImage(getDisplayImage());
		}
		updateLocalesDropDown();
	}

	@Override
	protected void setDocumentProvider(IEditorInput input) {

		// The input is not used: every input gets a new DocProvider, which makes loading
		// locale-aware and read-only.
		setDocumentProvider(new DocProvider());
	}


	@Override
	public void dispose() {

		// Releases what createSourceViewer and getDisplayImage created before the superclass tears
		// down the editor.
		if (displayImage != null) {
			displayImage.dispose();
		}
		if (baseImage != null) {
			baseImage.dispose();
		}
		if (theme != null) {
			theme.dispose();
		}
		if (toolKit != null) {
			toolKit.dispose();
		}
		super.dispose();
	}

	@Override
	public boolean isSaveAsAllowed() {

		return false;
	}

	private String getDisplayName() {

		try {
			// Prefers the application name from the manifest; on a CoreException falls back to the
			// editor input's name.
			return new BARManifestStorage(convert(getEditorInput())).getApplicationName();
		} catch (CoreException e) {
		}
		return getEditorInput().getName();
	}

	private Image getDisplayImage() {

		// Cached until update or dispose clears it; with no input or descriptor it returns null
		// and tries again on the next call.
		if (displayImage == null) {
			IEditorInput editorInput = getEditorInput();
			if (editorInput != null) {
				ImageDescriptor imageDescriptor = editorInput.getImageDescriptor();
				if (imageDescriptor != null) {
					// Both the base and the decorated image are kept in fields so each can be
					// disposed later.
					baseImage = imageDescriptor.createImage();
					displayImage = PlatformUI.getWorkbench().getDecoratorManager().decorateImage(baseImage, getEditorInput().getAdapter(IFile.class));
				}
			}
		}
		return displayImage;
	}

	private static BARManifestStorage.EditorInput convert(IEditorInput editorInput) throws CoreException {

		// Inputs already backed by a storage are reused as they are; any other input is wrapped by
		// a new storage.
		if (editorInput instanceof BARManifestStorage.EditorInput) {
			return (BARManifestStorage.EditorInput) editorInput;
		}
		return (new BARManifestStorage(editorInput)).new EditorInput();
	}

	private static class LanguageComparator extends ViewerComparator {

		@Override
		public int category(Object element) {

			// MANIFEST_ENTRY gets category 0 and every other entry, including DEFAULT_LOCALE with
			// "", gets 1, so within 1 the comparator's label order applies.
			LocaleEntry l = (LocaleEntry) element;
			// Have manifest on top
			return l.locale == null  ? 0 : 1;
		}
	}

	private static class ManifestEntry extends LocaleEntry {

		ManifestEntry() {

			// The null locale marks the base manifest for LanguageComparator and for DocProvider's
			// loads.
			super(null, "MANIFEST.MF"); //$NON-NLS-1$
		}
	}

	private static class LocaleEntry {

		public final String locale;
		public final String name;

		LocaleEntry(String locale, String name) {

			this.locale = locale;
			this.name = name;
		}


		@Override
		public String toString() {

			return name;
		}

		@Override
		public int hashCode() {

			final int prime = 31;
			int result = 1;
			// Mixes both fields, matching what equals compares.
			result = prime * result + ((locale == null) ? 0 : locale.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {

			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class comparison keeps ManifestEntry and LocaleEntry instances apart.
			if (getClass() != obj.getClass()) {
				return false;
			}
			LocaleEntry other = (LocaleEntry) obj;
			if (locale == null) {
				if (other.locale != null) {
					return false;
				}
			} else if (!locale.equals(other.locale)) {
				return false;
			}
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			return true;
		}

		public static String normalize(String locale) {

			// Example: " de_DE " becomes "de-DE".
			return locale.trim().replace('_', '-');
		}
	}

	private class DocProvider extends FileDocumentProvider {

		@Override
		public boolean canSaveDocument(Object element) {

			// Since isReadOnly always returns true, this reduces to super.canSaveDocument.
			if (isReadOnly(element) && super.canSaveDocument(element)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isModifiable(Object element) {

			// Always false, because isReadOnly always returns true.
			return !isReadOnly(element);
		}

		@Override
		public boolean isReadOnly(Object element) {

			return true;
		}

		@SuppressWarnings("restriction")
		@Override
		protected boolean setDocumentContent(IDocument document, IEditorInput editorInput) throws CoreException {

			// Forwards with a null encoding into the three-argument overload below, which picks
			// the locale.
			return super.setDocumentContent(document, editorInput, null);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected boolean setDocumentContent(IDocument document, IEditorInput editorInput, String encoding) throws CoreException {

			// Load the manifest content for the currently selected locale.
			return super.setDocumentContent(document, new BARManifestStorage(convert(getEditorInput()), currentLocale == null ? null : currentLocale.locale).new EditorInput(), encoding);
		}

		@Override
		protected void setDocumentContent(IDocument document, InputStream contentStream, String encoding) throws CoreException {

			// Redeclared so the locale listener in the enclosing editor can call this protected
			// method.
			super.setDocumentContent(document, contentStream, encoding);
		}


		/**
		 * Both hooks are empty, so nothing is registered here that would need removing.
		 */
		@Override
		protected void addUnchangedElementListeners(Object element, AbstractDocumentProvider.ElementInfo info) {
		}

		@Override
		protected void removeUnchangedElementListeners(Object element, AbstractDocumentProvider.ElementInfo info) {
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected void handleElementContentChanged(IFileEditorInput fileEditorInput) {

			// Drop the selected locale if the changed manifest no longer provides it
			if (currentLocale != null) {
				try {
					List<String> manifestLocales = new BARManifestStorage(fileEditorInput).getLocales();
					if (!manifestLocales.contains(currentLocale.locale)) {
						currentLocale = null;
					}
				} catch (CoreException e) {
					// A read failure also clears the locale, so the reload falls back to the null
					// locale.
					currentLocale = null;
				}
			}

			// The superclass reloads the document through setDocumentContent, so currentLocale
			// must be settled first; update then refreshes title, image and drop-down for the new
			// file.
			super.handleElementContentChanged(fileEditorInput);
			update();
		}
	}
}
