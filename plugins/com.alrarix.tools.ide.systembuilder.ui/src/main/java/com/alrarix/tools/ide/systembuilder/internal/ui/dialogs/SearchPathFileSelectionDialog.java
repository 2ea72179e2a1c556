/*
 * Lets the user pick one file or host directory from the directories on an Atom's search path. The
 * constructor resolves the search paths once from the model's default attributes.
 * fillContentProvider lists the immediate children of each existing search directory. FileFilter
 * keeps only directories when isHostDirectory is set, and otherwise only non-directories whose
 * computed binary kind equals the requested one, then matches the file name against the typed
 * pattern. For executables and DLLs an extra text area shows the selected file's use message,
 * extracted through a DispatchQueue and written back through DisplayUtil.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.dialogs;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.core.util.IQNXUse;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IOperation;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

/**
 * Dialog that shows a file selection from a model configuration's
 * search paths.
 */
public class SearchPathFileSelectionDialog extends FilteredItemsSelectionDialog {
	
	/**
	 * Key of this dialog's own section in the plugin's dialog settings; getDialogSettings creates
	 * it on first use.
	 */
	private static final String DIALOG_SETTINGS_SECTION = "com.alrarix.tools.ide.systembuilder.ui.SearchPathFileSelectionDialog";

	// Collaborators
	private final BinaryKindProvider binaryKindProvider;
	private final Atom context;
	/**
	 * Search directories with variables already resolved against context, computed once in the
	 * constructor.
	 */
	private final List<Path> searchPaths;
	private final BinaryKind binaryKind;
	/**
	 * When true, only directories are listed and binaryKind plays no part in filtering.
	 */
	private final boolean isHostDirectory;
	
	// Other state
	private Text useText;
	/**
	 * Created only together with useText, so both stay null for binary kinds other than
	 * executables and DLLs.
	 */
	private DispatchQueue useQueue;

	/**
	 * Initializes me on a parent with a context {@linkplain Atom model element}
	 * on which to compute search paths, a {@code binaryKind} of files to show,
	 * and whether to show only directories or only files.
	 * 
	 * @param parentShell My parent shell.
	 * @param context The model element to consider for search paths.
	 * @param binaryKind The kind of files to select (ignored if {@code isHostDirectory}).
	 * @param isHostDirectory Whether to select only host directories or only files.
	 */
	public SearchPathFileSelectionDialog(Shell parentShell, Atom context, BinaryKind binaryKind, boolean isHostDirectory) {
		// false makes this a single-selection dialog.
		super(parentShell, false);
		
		SystemModel model = context.getModel();
		// Adapter looked up on the model; FileFilter uses it to compute each candidate file's
		// binary kind.
		this.binaryKindProvider = EcoreUtil2.getRegisteredAdapter(model, BinaryKindProvider.class);
		this.context = context;
		DefaultAttributeAnalyzer defaults = DefaultAttributeAnalyzer.getInstance(model);
		this.searchPaths = PathUtil.resolveVariables(defaults.getSearch(context), context);
		this.binaryKind = binaryKind;
		this.isHostDirectory = isHostDirectory;
		
		// One icon descriptor, chosen from binaryKind and isHostDirectory, is shared by every Path
		// in the list.
		setListLabelProvider(new MyLabelProvider(Images.getFileType(TypeKind.FILE, binaryKind, isHostDirectory)));
		setTitle("Add Item to Build File");
		setMessage("Select an item to add (? = any character, * = any string)");
	}

	@Override
	protected Control createExtendedContentArea(Composite parent) {
		Control result = null;
		
		// Only executables and DLLs get the use message area. For other kinds this returns null
		// and useText stays null, which also turns off the extra work in updateStatus.
		if ((binaryKind == BinaryKind.EXECUTABLE) || (binaryKind == BinaryKind.DLL)) {
			UIFactory factory = UIFactory.on(parent, null);
			
			// No need for margins, as this is on a blank dialog area
			UIFactory.margins(UIFactory.fill(factory.composite(1), true, false), 0, 0, 0, 0);
			factory.label("Use message:");
			// Multi-line text area sized to six rows and shown in the text font.
			useText = UIFactory.rows(factory.textArea(null, true, null), 6);
			useText.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
			
			result = factory.pop();
			useQueue = new DispatchQueue("Extract use message");
		}
		
		return result;
	}
	
	@Override
	protected void updateStatus(IStatus status) {
		super.updateStatus(status);
		
		// Runs only when the use area exists and the base dialog reports an OK status; each such
		// update queues one extraction for the first selected item.
		if ((useText != null) && status.isOK()) {
			// Compute the selected path and its binary
			final Path selectedPath = Reflector.tryCast(getSelectedItems().getFirstElement(), Path.class);
			// A null here, meaning the first selected item was not taken as a Path, means nothing
			// is queued.
			if (selectedPath != null) {
				// Extract the use message from the selected path
				useQueue.dispatch(new IOperation() {
					@Override
					public void execute(IProgressMonitor monitor) throws CoreException {
						String useMessage = null;
						
						try {
							// createQNXUse may return null or throw IOException; both leave
							// useMessage null, and the text area is then set from the blank-safe,
							// trimmed form of null.
							IQNXUse use = IQNXUse.Factory.INSTANCE.createQNXUse(selectedPath.toString());
							if (use != null) {
								useMessage = use.getUseMessage();
							}
						} catch (IOException e) {
							// Whatever exception we encounter is only reason to leave the
							// use message blank
						}
						
						
						// Final copy so the anonymous Runnable can capture the value.
						final String _useMessage = useMessage;
						// The widget is updated through DisplayUtil.run with useText, rather than
						// set directly from inside the queued operation.
						DisplayUtil.run(useText, new Runnable() {
							@Override
							public void run() {
								useText.setText(StringUtil.safeBlank(_useMessage).trim());
							}
						});
					}
				});
			}
		}
	}

	@Override
	protected ItemsFilter createFilter() {
		return new FileFilter();
	}

	@Override
	protected void fillContentProvider(final AbstractContentProvider contentProvider, final ItemsFilter itemsFilter, IProgressMonitor monitor) throws CoreException {
		// One work unit per search path, so progress advances once per path whether or not the
		// directory exists or has children.
		monitor.beginTask("Searching for files...", searchPaths.size());
		
		// Wraps each child File in a Path and adds it to the provider with itemsFilter, returning
		// the same provider so inject folds all children into it.
		BinaryFunction<AbstractContentProvider, File, AbstractContentProvider> injectPath = new BinaryFunction<AbstractContentProvider, File, AbstractContentProvider>() {
			@Override
			public AbstractContentProvider apply(AbstractContentProvider provider, File file) {
				provider.add(new Path(file), itemsFilter);
				return provider;
			}
		};

		try {
			for (Path next : searchPaths) {
				if (next.directoryExists()) {
					// Only direct children are listed, not the contents of subdirectories; a null
					// from listFiles skips that path.
					File[] children = next.toFile().listFiles();
					if (children != null) {
						Iterables2.inject(contentProvider, Arrays.asList(children), injectPath);
					}
				}
				
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		// Looks up the section and adds it if missing, so later openings reuse the same section.
		IDialogSettings result = UIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS_SECTION);
		if (result == null) {
			result = UIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS_SECTION);
		}
		
		return result;
	}

	@Override
	public String getElementName(Object item) {
		// The file name serves as the element name; non-Path items give null.
		return (item instanceof Path)? ((Path)item).lastSegment() : null;
	}

	@Override
	protected Comparator getItemsComparator() {
		return new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				// Orders by last segment with the default-locale Collator, then segment by segment
				// from the start, then by depth. For example, /a/x and /a/x/x tie on the name x
				// and on the segments a and x, and the lengths 2 - 3 = -1 put the shallower path
				// first.
				Collator collator = Collator.getInstance();
				// The casts assume only Path items reach this comparator.
				Path path1 = (Path)o1;
				Path path2 = (Path)o2;
				
				// Compare file names first
				int result = collator.compare(path1.lastSegment(), path2.lastSegment());
				if (result == 0) {
					String[] segs1 = path1.segments();
					String[] segs2 = path2.segments();
					int limit = Math.min(segs1.length, segs2.length);
					
					for (int i = 0; (result == 0) && (i < limit); i++) {
						result = collator.compare(segs1[i], segs2[i]);
					}
					
					if (result == 0) {
						// Prefer the one with less segments (higher in the
						// directory tree)
						result = segs1.length - segs2.length;
					}
				}
				
				return result;
			}
		};
	}

	@Override
	protected IStatus validateItem(Object item) {
		// Every item is accepted; all narrowing is done by FileFilter.
		return Status.OK_STATUS;
	}
	
	/**
	 * Queries the single selected path, or {@code null} if none has been
	 * selected.
	 * 
	 * @return The selected path, if any.
	 */
	public Path getSelectedPath() {
		Path result = null;
		
		Object[] selection = getResult();
		// The null and length checks cover a result that was never set or is empty. Only the first
		// element is taken because the dialog is single-select.
		if ((selection != null) && (selection.length > 0)) {
			result = (Path)selection[0];
		}
		
		return result;
	}
	
	private class FileFilter extends ItemsFilter {
		FileFilter() {
			super();
		}
		
		@Override
		public boolean isConsistentItem(Object item) {
			// A consistent item is a Path of the wanted kind, judged without the name pattern.
			if ((item instanceof Path) && isConsistentPath((Path)item)) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean matchItem(Object item) {
			boolean result = false;
			
			if (item instanceof Path) {
				Path path = (Path)item;
				result = isConsistentPath(path);
				if (result) {
					// The pattern is applied only to the last segment, so typing a directory name
					// does not match the files under it.
					result = matches(path.lastSegment());
				}
			}
			
			return result;
		}
		
		protected boolean isConsistentPath(Path path) {
			// For files, computeBinaryKind runs once per candidate with the context atom, and the
			// file is kept only when the result equals the requested binaryKind.
			return isHostDirectory?
					path.isDirectory()
					: (!path.isDirectory()
							&& (binaryKind == binaryKindProvider.computeBinaryKind(path, context)));
		}
	}
	
	/**
	 * Shows each Path as its name followed by its parent directory, with the parent in qualifier
	 * style in the styled variant. Non-Path elements fall back to the plain LabelProvider.
	 */
	private class MyLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
		
		private final ImageDescriptor desc;
		private Image icon;
		
		public MyLabelProvider(ImageDescriptor icon) {
			super();
			
			this.desc = icon;
		}

		@Override
		public Image getImage(Object element) {
			if (!(element instanceof Path)) {
				return super.getImage(element);
			}
			
			// The image is created on first use and reused for every Path afterwards.
			if (icon == null) {
				icon = desc.createImage();
			}
			
			return icon;
		}

		@Override
		public String getText(Object element) {
			if (!(element instanceof Path)) {
				return super.getText(element);
			}
			
			Path path = (Path)element;
			return path.lastSegment() + " - " + path.parent().toString();
		}
		
		@Override
		public StyledString getStyledText(Object element) {
			if (!(element instanceof Path)) {
				return new StyledString(super.getText(element));
			}
			
			Path path = (Path)element;
			StyledString result = new StyledString(path.lastSegment());
			result.append(" - ", StyledString.QUALIFIER_STYLER);
			result.append(path.parent().toString(), StyledString.QUALIFIER_STYLER);
			
			return result;
		}
		
		@Override
		public void dispose() {
			if (icon != null) {
				// Released through the same descriptor that created it, before the base dispose.
				desc.destroyResource(icon);
			}
			
			super.dispose();
		}
	}

}
