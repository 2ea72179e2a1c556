/*
 * Keeps an editable list of execution signatures, each an executable with the shared libraries
 * mapped into it, and shows it as a two-level tree beside a column of buttons. Add, Add Library
 * and Edit open a LoadMapEntryDialog; the BinaryBlock it returns becomes a new signature, replaces
 * an existing one, or joins the selected signature's libraries. Import replaces the whole list
 * with signatures read from a 'pidin mem' output file. fExecutionSignatureList is both the
 * viewer's input and the list the dialogs check for duplicates, and each edit through the buttons
 * calls notifyListeners before refreshing the tree. The locations given to
 * setBinarySearchLocations decide which imported binaries are kept and which files the browse
 * dialog offers.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.SPAddressTranslatorPlugin;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.qde.core.internal.QDEElfParser;
import com.alrarix.tools.utils.Fmt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.internal.ui.CPluginImages;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

/**
 * Needed because every collection here is a raw type and is cast on each read.
 */
@SuppressWarnings("unchecked")
public class BinaryLoadMapping {

    /**
     * Set by buildUI and used only as the source of the shell that each dialog is opened on.
     */
    Composite fParent;
    /**
     * Holds ExecutionSignature objects. The same instance is the viewer's input, so code that
     * changes it in place must call refresh or setInput afterwards; setExecutionSignatures and
     * handleImport clear and refill it rather than replace it.
     */
    ArrayList fExecutionSignatureList = new ArrayList();
    TreeViewer fBinaryMappingViewer;
    /**
     * updateButtonStates reads all of these except fAddButton and fImportButton, so buildUI must
     * create the buttons before the first call to it.
     */
    Button fAddButton, fAddLibraryButton, fRemoveButton, fEditButton, fImportButton;
    Composite fTableComposite, fEditComposite;
    /**
     * Created lazily and set back to null when the last listener is removed, so null means nobody
     * is listening.
     */
    private List listeners;

    public BinaryLoadMapping(final Composite parent)
    {
        // The widgets exist as soon as construction returns, so every other method may assume the
        // viewer and buttons are present.
        buildUI(parent);
    }

    /*
     * Allows clients to listen for changes to this list.
     */
    public void addListener(final Listener listener)
    {
        if (listeners == null)
        {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    public void removeListener(final Listener listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
            if (listeners.isEmpty())
            {
                // Dropping the empty list returns to the no-listener state; addListener creates a
                // new one when needed.
                listeners = null;
            }
        }
    }

    public void notifyListeners()
    {
        if (listeners != null)
        {
            for(final Iterator iterator = listeners.iterator(); iterator.hasNext();)
            {
                final Listener listener = (Listener)iterator.next();
                // The event is null and carries no detail, so a listener must call
                // getExecutionSignatures to see what changed.
                listener.handleEvent(null);
            }
        }
    }

    public ExecutionSignature[] getExecutionSignatures()
    {
        // Returns a new array, so resizing it does not affect the list, but the signature objects
        // are the same ones the tree shows and edits.
        return (ExecutionSignature[])fExecutionSignatureList.toArray(new ExecutionSignature[fExecutionSignatureList.size()]);
    }

    public void setExecutionSignatures(final ExecutionSignature[] executable)
    {
        // Clearing and refilling keeps the viewer's input the same object; unlike the button
        // handlers, this does not notify listeners.
        fExecutionSignatureList.clear();
        fExecutionSignatureList.addAll(Arrays.asList(executable));
        // setInput is called again, not just refresh, so the viewer rebuilds every row from the
        // new contents.
        if (fBinaryMappingViewer != null)
            fBinaryMappingViewer.setInput(fExecutionSignatureList);
    }

    /**
     * Builds the UI that this class provides.
     *
     */
    protected void buildUI(final Composite parent)
    {
        fParent = parent;
        final Composite control = new Composite(parent, SWT.NONE);
        control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        // Two columns: the tree area on the left and the button column on the right.
        control.setLayout(new GridLayout(2, false));
        fTableComposite = new Composite(control, SWT.NONE);
        fTableComposite.setLayout(new GridLayout(1, true));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        // Asks for a width of about 500 pixels for the tree area; the FILL flags still let it grow
        // with the parent.
        gd.widthHint = 500;
        fTableComposite.setLayoutData(gd);
        buildTable(fTableComposite);
        fEditComposite = new Composite(control, SWT.NONE);
        fEditComposite.setLayout(new GridLayout(1, true));
        // Keeps the buttons at the top-right rather than stretching them down beside the tree.
        fEditComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_END));
        buildButtons(fEditComposite);
        // Nothing is selected yet, so this disables Remove, Edit and Add Library.
        updateButtonStates();
    }

    protected void buildTable(final Composite parent)
    {
        // MULTI permits several rows at once; Remove acts on all of them, while updateButtonStates
        // disables Edit and Add Library when more than one is selected.
        fBinaryMappingViewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        fBinaryMappingViewer.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        final Tree tree = fBinaryMappingViewer.getTree();
        final TableLayout layout = new TableLayout();
        final ExecutionSignatureLabelProvider lp = new ExecutionSignatureLabelProvider();
        final String[] columnHeaders = lp.getColumnHeaders();
        for(int i = 0; i < columnHeaders.length; i++ )
        {
            final TreeColumn column = new TreeColumn(tree, SWT.NONE);
            column.setText(columnHeaders[i]);
            // Each column gets weight 1, so the columns share the width equally.
            layout.addColumnData(new ColumnWeightData(1));
        }
        tree.setLayout(layout);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        fBinaryMappingViewer.setLabelProvider(lp);
        fBinaryMappingViewer.setContentProvider(new ExecutionSignatureContentProvider());
        // A plain ViewerSorter orders the rows by their label text, so the list's own order is not
        // what the tree displays.
        fBinaryMappingViewer.setSorter(new ViewerSorter());
        fBinaryMappingViewer.setInput(fExecutionSignatureList);
        // Add selection listener so the button is correctly disabled/enabled.
        fBinaryMappingViewer.getTree().addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e)
            {
                updateButtonStates();
            }
        });
    }

    /**
     * With a null argument this adds a new top-level signature; with a signature it adds a library
     * to it. The dialog is in library mode exactly when the signature is non-null.
     */
    private void handleAddItem(final ExecutionSignature selectedSignature)
    {
        final LoadMapEntryDialog dialog = selectedSignature == null ? new LoadMapEntryDialog(fParent.getShell(),
                selectedSignature, null) : new LoadMapEntryDialog(fParent.getShell(), selectedSignature, null);
        // A cancelled dialog, or one that produced no mapping, leaves the list and listeners
        // untouched.
        if (dialog.open() == Window.CANCEL)
            return;
        final BinaryBlock theMap = dialog.getLoadMapping();
        if (theMap == null)
            return;
        ExecutionSignature signature = selectedSignature;
        if (selectedSignature == null)
        {
            // Only the name entered in the dialog is used to build the new signature here.
            signature = new ExecutionSignature(theMap.getName());
            fExecutionSignatureList.add(signature);
        } else
        {
            signature.addLibrary(theMap);
        }
        notifyListeners();
        fBinaryMappingViewer.refresh();
        // Expands the affected signature one level so a newly added library is visible straight
        // away.
        fBinaryMappingViewer.expandToLevel(signature, 1);
    }
    /**
     * Expected to hold IContainer objects; null means no search locations, so isFoundInSearchPaths
     * returns false and the browse dialog finds nothing.
     */
    List binarySearchLocations;

    public void setBinarySearchLocations(final List binarySearchLocations)
    {
        // The list is stored as given, not copied, so later changes the caller makes to it are
        // seen by imports and browsing.
        this.binarySearchLocations = binarySearchLocations;
    }

    /**
     * Builds up the necessary button objects on the right side.
     *
     */
    protected void buildButtons(final Composite parent)
    {
        fAddButton = new Button(parent, SWT.NONE);
        fAddButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fAddButton.setText("Add Binary...");
        fAddButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e)
            {
                // Null tells handleAddItem to create a new signature rather than add a library.
                handleAddItem(null);
            }
        });
        fAddLibraryButton = new Button(parent, SWT.NONE);
        fAddLibraryButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fAddLibraryButton.setText("Add Library...");
        fAddLibraryButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e)
            {
                final IStructuredSelection selection = (IStructuredSelection)fBinaryMappingViewer.getSelection();
                // The button is enabled only when exactly one signature row is selected, so the
                // first element can be cast to ExecutionSignature.
                handleAddItem((ExecutionSignature)selection.getFirstElement());
            }
        });
        fRemoveButton = new Button(parent, SWT.NONE);
        fRemoveButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fRemoveButton.setText("Remove");
        fRemoveButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e)
            {
                // Works on TreeItems rather than the structured selection because a library row is
                // removed through its parent item's signature.
                final TreeItem[] items = fBinaryMappingViewer.getTree().getSelection();
                for(int i = 0; i < items.length; i++ )
                {
                    final TreeItem item = items[i];
                    final Object obj = item.getData();
                    if (obj instanceof ExecutionSignature)
                    {
                        // Removing a signature also removes every library listed under it.
                        fExecutionSignatureList.remove(obj);
                    } else if (obj instanceof BinaryBlock)
                    {
                        // A library row's parent item holds the signature that owns that library.
                        final TreeItem parentItem = item.getParentItem();
                        try
                        {
                            final ExecutionSignature parent = (ExecutionSignature)parentItem.getData();
                            parent.removeLibrary((BinaryBlock)obj);
                        } catch (final Exception ex)
                        {
                            // fail quietly
                        }
                    }
                }
                // One notification, refresh and button update after all removals; the button
                // update is needed because the removed rows leave the selection empty.
                notifyListeners();
                fBinaryMappingViewer.refresh();
                updateButtonStates();
            }
        });
        fEditButton = new Button(parent, SWT.NONE);
        fEditButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fEditButton.setText("Edit...");
        fEditButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e)
            {
                // Edit is enabled only for a single selected row, so only the first element
                // matters.
                final Object event = ((IStructuredSelection)fBinaryMappingViewer.getSelection()).getFirstElement();
                if (event instanceof ExecutionSignature)
                    handleEditItem((ExecutionSignature)event, null);
                else
                {
                    // Any row that is not a signature is a library row, and its owning signature
                    // comes from the parent TreeItem.
                    final TreeItem item = fBinaryMappingViewer.getTree().getSelection()[0];
                    final TreeItem parentItem = item.getParentItem();
                    try
                    {
                        final ExecutionSignature parent = (ExecutionSignature)parentItem.getData();
                        final BinaryBlock library = (BinaryBlock)item.getData();
                        handleEditItem(parent, library);
                    } catch (final Exception ex)
                    {
                        // fail quietly
                    }
                }
            }
        });
        // Separates the editing buttons from Import.
        new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        fImportButton = new Button(parent, SWT.NONE);
        fImportButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fImportButton.setText("Import...");
        fImportButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e)
            {
                handleImport();
            }
        });
    }

    /**
     * Replaces the list with the execution signatures read from a 'pidin mem' output file.
     */
    protected void handleImport()
    {
        final FileDialog w = new FileDialog(fParent.getShell(), SWT.OPEN);
        w.setText("Select a file which contains 'pidin mem' output");
        final String file = w.open();
        if (file == null)
            return;
        // The whole file is read into signatures before the user is asked anything.
        final ExecutionSignature[] module = PidinRipper.ripPidinFile(new Path(file));
        // One answer applies to every module in the file: yes keeps all of them, no keeps only
        // those found in a search location.
        final boolean importAll = MessageDialog.openQuestion(fParent.getShell(), "Import",
                "Would you like to import binaries that were not found in your specified binary search paths?");
        // Keeps the first copy of each signature in file order, using the signature's equals.
        // Example: modules A, A, B with answer no and only B present in a location gives just B.
        final ArrayList resultList = new ArrayList(module.length);
        for(int i = 0; i < module.length; i++ )
        {
            // What if it's a duplicate?
            if (!resultList.contains(module[i]))
            {
                // Found in a search path?
                if (importAll || isFoundInSearchPaths(module[i]))
                {
                    resultList.add(module[i]);
                }
            }
        }
        // The previous list is replaced completely, even when the import yields nothing.
        fExecutionSignatureList.clear();
        fExecutionSignatureList.addAll(resultList);
        notifyListeners();
        fBinaryMappingViewer.setInput(fExecutionSignatureList);
    }

    /**
     * Returns true at the first location that has a direct member file named after the module's
     * executable; folders with that name do not count.
     */
    private boolean isFoundInSearchPaths(final ExecutionSignature module)
    {
        if (binarySearchLocations != null)
        {
            for(final Iterator i = binarySearchLocations.iterator(); i.hasNext();)
            {
                final IContainer location = ((IContainer)i.next());
                final IResource resource = location.findMember(module.getExecutable().getName());
                if (resource != null && resource.getType() == IResource.FILE)
                    return true;
            }
        }
        return false;
    }

    /**
     * A null library means the executable itself is being edited: the dialog then runs in binary
     * mode, with a null parent, prefilled from the signature's executable.
     */
    protected void handleEditItem(final ExecutionSignature parent, final BinaryBlock object)
    {
        final ExecutionSignature selectedSignature = parent;
        final BinaryBlock oldObject = object != null ? object : parent.getExecutable();
        final LoadMapEntryDialog dialog = object != null ? new LoadMapEntryDialog(fParent.getShell(), parent, oldObject)
                : new LoadMapEntryDialog(fParent.getShell(), null, oldObject);
        if (dialog.open() == Window.CANCEL)
            return;
        final BinaryBlock theMap = dialog.getLoadMapping();
        if (theMap == null)
            return;
        if (object == null)
        {
            // A new signature is built from the dialog's name, load address and process. In binary
            // mode okPressed always gives the block a load address, so getLoadAddress is not null
            // here.
            final ExecutionSignature signature = new ExecutionSignature(theMap.getName(), theMap.getLoadAddress().getValue()
                    .longValue(), theMap.getProcess());
            // The edited signature keeps every library the old one had.
            final BinaryBlock[] libraries = selectedSignature.getLibraries();
            for(int i = 0; i < libraries.length; i++ )
            {
                signature.addLibrary(libraries[i]);
            }
            // Replacing at the same index keeps the list order stable.
            final int idx = fExecutionSignatureList.indexOf(selectedSignature);
            fExecutionSignatureList.remove(idx);
            fExecutionSignatureList.add(idx, signature);
        } else
        {
            // A library is replaced by removing the old block and adding the dialog's new one.
            selectedSignature.removeLibrary(oldObject);
            selectedSignature.addLibrary(theMap);
        }
        notifyListeners();
        fBinaryMappingViewer.refresh();
    }

    protected void updateButtonStates()
    {
        final IStructuredSelection selection = (IStructuredSelection)fBinaryMappingViewer.getSelection();
        final Object first = selection.isEmpty() ? null : selection.getFirstElement();
        // Count is zero for an empty selection, otherwise the number of selected rows.
        final int count = first == null ? 0 : selection.toList().size();
        if (first == null)
        {
            fRemoveButton.setEnabled(false);
            fAddLibraryButton.setEnabled(false);
            fEditButton.setEnabled(false);
        } else if (first instanceof ExecutionSignature)
        {
            fRemoveButton.setEnabled(true);
            fAddLibraryButton.setEnabled(true);
            fEditButton.setEnabled(true);
        } else
        {
            // A library row can be removed or edited, but a library cannot be added under another
            // library.
            fRemoveButton.setEnabled(true);
            fAddLibraryButton.setEnabled(false);
            fEditButton.setEnabled(true);
        }
        // Editing and adding a library need a single selected element
        if (count > 1)
        {
            fEditButton.setEnabled(false);
            fAddLibraryButton.setEnabled(false);
        }
    }

    /**
     * Labels the binaries offered by BrowseForObjectDialog, showing each file's name and the
     * workspace path where it was found.
     */
    class BinaryLabelProvider extends BaseLabelProvider implements ILabelProvider {

        public String getText(Object element)
        {
            if (element instanceof IBinaryFile)
            {
                final IPath path = ((IBinaryFile)element).getPath();
                // Maps the binary's file-system location back to workspace files; if several
                // match, the first one is shown.
                final IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(path));
                if (files.length != 0)
                    return path.lastSegment() + " - " + files[0].getFullPath();
            }
            // Falls back to toString for anything that is not an IBinaryFile, or when the file is
            // outside the workspace.
            return element.toString();
        }

        public Image getImage(final Object element)
        {
            ImageDescriptor desc = null;
            if (element instanceof IBinaryFile)
            {
                if (((IBinaryFile)element).getType() == IBinaryFile.EXECUTABLE)
                {
                    desc = CPluginImages.DESC_OBJS_CEXEC;
                } else if (((IBinaryFile)element).getType() == IBinaryFile.SHARED)
                {
                    desc = CPluginImages.DESC_OBJS_SHLIB;
                }
            }
            // Executables and shared libraries get the matching CDT icons; other binaries get no
            // image.
            return desc != null ? CUIPlugin.getImageDescriptorRegistry().get(desc) : null;
        }
    }

    /**
     * Lists the executables or shared libraries found in the search locations, and records the
     * file name the user picks.
     */
    class BrowseForObjectDialog extends ElementListSelectionDialog {

        boolean library;
        FilteredList list;
        Text filterText;
        BinaryBlock editing;
        ExecutionSignature parent;

        public BrowseForObjectDialog(final Shell shell, final ILabelProvider renderer, final ExecutionSignature parent,
                final BinaryBlock editing, final boolean library)
        {
            super(shell, renderer);
            this.library = library;
            this.editing = editing;
            this.parent = parent;
            // Lets the user resize the list dialog.
            setShellStyle(getShellStyle() | SWT.RESIZE);
            // Runs in the constructor, so the elements and message are in place before open.
            init();
        }

        private void init()
        {
            final IBinaryFile[] binaryFiles = getBinaries(parent);
            if (binaryFiles == null || binaryFiles.length == 0)
            {
                setMessage(library ? "Unable to locate any shared libraries" : "Unable to locate any executables");
            } else
            {
                setMessage(library ? "Select a shared library:" : "Select an executable:");
            }
            // The elements are set even when none were found; the message tells the user about
            // that case.
            super.setElements(binaryFiles);
        }

        protected FilteredList createFilteredList(final Composite parent)
        {
            list = super.createFilteredList(parent);
            list.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(final SelectionEvent e)
                {
                    final Object[] objs = list.getSelection();
                    // A name is recorded only when exactly one file is selected. It is the file
                    // name alone, without its path, and it is what getObjectName returns after OK.
                    objectName = objs.length == 1 ? ((IBinaryFile)objs[0]).getPath().lastSegment() : null;
                    // Updates the outer panel's buttons, not this dialog's buttons.
                    BinaryLoadMapping.this.updateButtonStates();
                }
            });
            return list;
        }

        protected Control createContents(final Composite parent)
        {
            final Control result = super.createContents(parent);
            // Checks the selection once the buttons exist, so OK starts disabled when nothing is
            // selected.
            validateCurrentSelection();
            return result;
        }

        /**
         * OK is enabled only when at least one element is selected in the list.
         */
        protected boolean validateCurrentSelection()
        {
            final Object[] objs = list.getSelection();
            if (objs.length == 0)
            {
                final IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.addresstranslator", library ? "You must select a shared library"
                        : "You must select an executable");
                updateButtonsEnableState(status);
                return false;
            }
            updateButtonsEnableState(Status.OK_STATUS);
            return true;
        }

        /**
         * Stays null until a single file is selected; the Browse handler ignores a null result.
         */
        private String objectName = null;

        public String getObjectName()
        {
            return objectName;
        }

        protected Text createFilterText(final Composite parent)
        {
            filterText = super.createFilterText(parent);
            return filterText;
        }

        /**
         * Relies on createFilterText having stored filterText earlier; disables filtering and
         * selection when there is nothing to choose from.
         */
        protected void handleEmptyList()
        {
            filterText.setEnabled(false);
            fFilteredList.setEnabled(false);
            updateOkState();
        }

        /**
         * For each search location, tries every file member against the project's binary parsers
         * and then a QDEElfParser. The first parser that reports the wanted type adds the file,
         * and the set drops equal entries.
         */
        private IBinaryFile[] getBinaries(final ExecutionSignature parent)
        {
            final Set result = new HashSet();
            // A non-null parent means a library is wanted, so SHARED binaries are collected;
            // otherwise EXECUTABLE ones.
            final boolean soughtType = parent != null;
            if (binarySearchLocations != null)
            {
                for(final Iterator i = binarySearchLocations.iterator(); i.hasNext();)
                {
                    final IContainer location = ((IContainer)i.next());
                    final IProject project = location.getProject();
                    // Starts empty, so a failed extension lookup leaves only the QDEElfParser for
                    // this location.
                    ICExtensionReference[] parserRef = new ICExtensionReference[0];
                    final List parserList = new ArrayList();
                    try
                    {
                        parserRef = CCorePlugin.getDefault().getBinaryParserExtensions(project);
                    } catch (final CoreException e)
                    {
                        // ignore
                    }
                    for(int j = 0; j < parserRef.length; j++ )
                    {
                        try
                        {
                            // An extension that fails to load or yields null is skipped, and the
                            // others are still tried.
                            final IBinaryParser parser = (IBinaryParser)parserRef[j].createExtension();
                            if (parser != null)
                                parserList.add(parser);
                        } catch (final Exception e1)
                        {
                            // continue
                        }
                    }
                    // Added last in each location, so it is tried only after the project's own
                    // parsers.
                    parserList.add(new QDEElfParser());
                    try
                    {
                        // members returns only direct children, so binaries in subfolders of a
                        // location are not found.
                        final IResource[] resources = location.members();
                        for(int j = 0; j < resources.length; j++ )
                        {
                            if (resources[j].getType() == IResource.FILE)
                            {
                                for(final Iterator iter = parserList.iterator(); iter.hasNext();)
                                {
                                    final IBinaryParser parser = (IBinaryParser)iter.next();
                                    IBinaryFile binaryFile = null;
                                    try
                                    {
                                        binaryFile = parser.getBinary(resources[j].getLocation());
                                    } catch (final IOException e)
                                    {
                                        // A parser that cannot read the file is skipped, and the
                                        // next one is tried.
                                        continue;
                                    }
                                    if (soughtType && binaryFile.getType() == IBinaryFile.SHARED
                                            || !soughtType && binaryFile.getType() == IBinaryFile.EXECUTABLE)
                                    {
                                        result.add(binaryFile);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (final CoreException ex)
                    {
                        // A location whose members cannot be listed is logged and skipped; the
                        // search goes on with the next location.
                        SPAddressTranslatorPlugin.log("Error loading binaries from location: " + location);
                    }
                }
            }
            // Taken from a HashSet, so the array order does not follow the files' order in the
            // locations.
            return (IBinaryFile[])result.toArray(new IBinaryFile[result.size()]);
        }
    }

    /**
     * Collects one mapping entry. With a non-null signature it is a library with a load address or
     * auto-discovery; without one it is an executable with an optional process name. prevMap
     * prefills the fields when editing.
     */
    class LoadMapEntryDialog extends TitleAreaDialog {

        boolean library;
        Text binaryName, optionalText;
        Button browseButton;
        /**
         * theMap is the result and is set only in okPressed, so it stays null when the dialog is
         * cancelled.
         */
        BinaryBlock theMap, prevMap;
        ExecutionSignature parent;
        Button checkbox = null;

        public LoadMapEntryDialog(final Shell parentShell, final ExecutionSignature object, final BinaryBlock prevMap)
        {
            super(parentShell);
            // Library mode follows from a non-null signature; BrowseForObjectDialog uses the same
            // test to choose shared libraries.
            library = object != null;
            this.parent = object;
            this.prevMap = prevMap;
        }

        protected Control createDialogArea(final Composite parent)
        {
            setTitle("Binary Object Selection");
            setMessage("Please enter the details for your " + (library ? "library" : "binary") + ".");
            final Composite control = (Composite)super.createDialogArea(parent);
            final Composite sub = new Composite(control, SWT.NONE);
            sub.setLayout(new GridLayout(3, false));
            sub.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
            new Label(sub, SWT.NONE).setText(library ? "Shared object name:" : "Executable name:");
            binaryName = new Text(sub, SWT.BORDER);
            binaryName.addModifyListener(new ModifyListener() {

                public void modifyText(final ModifyEvent e)
                {
                    // Checks again on each keystroke so OK and the error message follow the
                    // current input.
                    updateOKButtonStatus();
                }
            });
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = 200;
            binaryName.setLayoutData(gd);
            browseButton = new Button(sub, SWT.PUSH);
            browseButton.setText("&Browse");
            browseButton.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(final SelectionEvent e)
                {
                    final BrowseForObjectDialog dialog = new BrowseForObjectDialog(browseButton.getShell(),
                            new BinaryLabelProvider(), LoadMapEntryDialog.this.parent, theMap, library);
                    if (dialog.open() == Window.OK)
                    {
                        final String result = dialog.getObjectName();
                        if (result != null)
                        {
                            binaryName.setText(result);
                            updateOKButtonStatus();
                        }
                    }
                }
            });
            // In library mode the second field is a load address; in binary mode it is a process
            // name.
            new Label(sub, SWT.NONE).setText(library ? "Load address:" : "Process name:");
            optionalText = new Text(sub, SWT.BORDER);
            optionalText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            optionalText.addModifyListener(new ModifyListener() {

                public void modifyText(final ModifyEvent e)
                {
                    updateOKButtonStatus();
                }
            });
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            optionalText.setLayoutData(gd);
            checkbox = new Button(sub, SWT.CHECK);
            checkbox.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(final SelectionEvent e)
                {
                    // A checked box means the field is not used, so it is disabled and validation
                    // skips it.
                    optionalText.setEnabled(!checkbox.getSelection());
                    updateOKButtonStatus();
                }
            });
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 3;
            gd.grabExcessHorizontalSpace = true;
            checkbox.setLayoutData(gd);
            if (library)
            {
                checkbox.setText("Auto-discover load address from log events");
                // For a library the box is checked when the entry is new or has no load address
                // yet, so auto-discovery is the default.
                checkbox.setSelection(prevMap == null || prevMap.getLoadAddress() == null);
            } else
            {
                // A process name counts as more specific only when it is set and differs from the
                // binary name. Example: name app with process app_worker unchecks the box and
                // fills in app_worker; process app keeps it checked.
                final boolean processMoreSpecific = prevMap != null && prevMap.getProcess() != null
                        && !prevMap.getProcess().equals(prevMap.getName());
                checkbox.setText("Local binary has identical name as process on target");
                checkbox.setSelection(!processMoreSpecific);
                if (processMoreSpecific)
                {
                    optionalText.setText(prevMap.getProcess());
                }
            }
            if (prevMap != null)
            {
                binaryName.setText(prevMap.getName());
                if (library && prevMap.getLoadAddress() != null)
                {
                    // Shows the existing address through Fmt.toHex with a width of 8.
                    optionalText.setText(Fmt.toHex(8, prevMap.getLoadAddress().getValue().longValue()));
                }
            }
            // Disables the field when the box starts checked; the setSelection calls above do not
            // fire the checkbox listener.
            if (checkbox != null && checkbox.getSelection())
            {
                optionalText.setEnabled(!checkbox.getSelection());
            }
            return control;
        }

        protected Control createButtonBar(final Composite parent)
        {
            final Control result = super.createButtonBar(parent);
            // The OK button exists only after the button bar is built, and updateOKButtonStatus
            // returns early while it is missing, so the first real check runs here.
            updateOKButtonStatus();
            return result;
        }

        /**
         * Checks in this order: a name is present, the name is not a duplicate when it differs
         * from prevMap's, then the second field when the box is unchecked. The first failure sets
         * the message and disables OK.
         */
        protected void updateOKButtonStatus()
        {
            final Button btn = getButton(IDialogConstants.OK_ID);
            if (btn == null)
                return;
            final String name = binaryName.getText().trim();
            if (name.length() == 0)
            {
                setErrorMessage("You must provide a name.");
                btn.setEnabled(false);
                return;
            } else if (prevMap == null || !prevMap.getName().equals(name))
            {
                // see if it's a duplicate
                if (!library)
                {
                    // In binary mode the name must not match the executable of any signature
                    // already in the panel's list.
                    for(final Iterator i = fExecutionSignatureList.iterator(); i.hasNext();)
                    {
                        final ExecutionSignature signature = (ExecutionSignature)i.next();
                        if (signature.getExecutable().getName().equals(name))
                        {
                            setErrorMessage("The binary you specified is already in the list of binaries.");
                            btn.setEnabled(false);
                            return;
                        }
                    }
                } else
                {
                    // In library mode the name is checked against the parent signature's libraries
                    // only.
                    final BinaryBlock[] libs = parent.getLibraries();
                    for(int j = 0; j < libs.length; j++ )
                    {
                        if (libs[j].getName().equals(name))
                        {
                            setErrorMessage("The library you specified is already in the list of libraries.");
                            btn.setEnabled(false);
                            return;
                        }
                    }
                }
            }
            // An unchecked box means the value typed in the second field will be used.
            final boolean inserting = !checkbox.getSelection();
            if (inserting)
            {
                if (library)
                {
                    final String optional = optionalText.getText().trim();
                    try
                    {
                        // Long.decode accepts decimal, 0x or # hexadecimal, and octal with a
                        // leading zero, so 0x8048000 passes while an empty string or abc fails.
                        Long.decode(optional);
                    } catch (final Exception ex)
                    {
                        setErrorMessage("You have provided an invalid address.");
                        btn.setEnabled(false);
                        return;
                    }
                } else
                {
                    if (optionalText.getText().trim().length() == 0)
                    {
                        setErrorMessage("You must provide a process name.");
                        btn.setEnabled(false);
                        return;
                    }
                }
            }
            setErrorMessage(null);
            btn.setEnabled(true);
        }

        public BinaryBlock getLoadMapping()
        {
            return theMap;
        }

        /**
         * Builds the result from the current fields before closing, so getLoadMapping is non-null
         * after OK.
         */
        protected void okPressed()
        {
            final String text = binaryName.getText().trim();
            final Addr32 addr;
            if (library)
            {
                if (checkbox == null || !checkbox.getSelection())
                {
                    final String optional = optionalText.getText().trim();
                    // Keeps only the low 32 bits. Example: 0x1FFFFFFFF becomes 0xFFFFFFFF, and -1
                    // also becomes 0xFFFFFFFF.
                    addr = new Addr32(Long.decode(optional).longValue() & 0xffffffffL);
                } else
                    addr = null;
            } else
            {
                // An executable always gets the fixed NTO_LOAD_ADDRESS, whatever is in the fields.
                addr = new Addr32(ExecutionSignature.NTO_LOAD_ADDRESS);
            }
            // The new block has size 0 and infinite lifetime at both ends; its address is null for
            // an auto-discovered library.
            theMap = new BinaryBlock(addr, 0, text, BinaryBlock.LIFETIME_INFINITE, BinaryBlock.LIFETIME_INFINITE);
            if (!library && checkbox != null && !checkbox.getSelection())
            {
                // The process is set only when the box is unchecked; otherwise it is not set here.
                theMap.setProcess(optionalText.getText().trim());
            }
            // Closes the dialog with the OK return code after theMap has been set.
            super.okPressed();
        }
    }
}
