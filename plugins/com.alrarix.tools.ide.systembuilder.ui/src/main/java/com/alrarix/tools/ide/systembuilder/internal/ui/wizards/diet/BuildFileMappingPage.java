/*
 * Lets the user pick a substitute for each mkxfs build file in the system model that did not
 * resolve, or leave it blank to skip that file. isNeeded builds the list once, inside the wizard
 * container's progress runner, by walking the image combination's phases. Each unresolved file
 * becomes a Node whose override starts from the spec's saved mapping or, failing that, a guess.
 * Every edit, whether typed in the table or made with Browse or Ignore, goes through
 * Node.setOverride, which also hands the path to the build file's parser adapter. performFinish
 * writes the non-blank overrides back to the spec, keyed by each original build file path.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.ui.resources.BrowseDialogBuilder;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

class BuildFileMappingPage extends WizardPage {
    
    /**
     * Shared wizard settings; supplies the system model, project, model file, saved mappings and
     * guessed mappings.
     */
    private final OptimizationSpec spec;
    /**
     * Null means the list has not been computed yet; only isNeeded assigns it, so once set it is
     * never recomputed for this page.
     */
    private Boolean isNeeded;
    
    /**
     * Two-column table adapter over Node: column 0 is the build file path as written in the model,
     * column 1 the override; the indexes follow the order of getColumnProperties.
     */
    private static class NodeDataSource extends IDataSource.AbstractTable<Node> {
        
        /**
         * PROP_OVERRIDE is the one property the cell modifier treats as editable; PROP_PATH only
         * names the first column.
         */
        private static final String PROP_PATH = "path";
        private static final String PROP_OVERRIDE = "override";
        
        public NodeDataSource() {
            super(Node.class);
        }
        
        @Override
        public List<String> getColumnProperties() {
            return Arrays.asList(PROP_PATH, PROP_OVERRIDE);
        }

        @Override
        public String getColumnLabel(int column) {
            // Any column index other than 0 or 1 falls through and yields null.
            String result = null;
            
            switch (column) {
            case 0:
                result = "Build File";
                break;
                
            case 1:
                result = "Map To";
                break;
            }
            
            return result;
        }

        @Override
        public String getLabel(Node element, int column) {
            String result = null;
            
            switch (column) {
            case 0:
                result = element.getBuildFile();
                break;
                
            case 1:
                result = element.getOverride();
                break;
            }
            
            return result;
        }
        
        @Override
        public Object getImage(Node element, int column) {
            Object result = null;
            
            switch (column) {
            case 0:
                // Only the build file column carries an icon, chosen by the mkxfs step's kind.
                result = Images.getMkxfsType(element.getMkxfs().getKind());
                break;
            }
            
            return result;
        }
        
        @Override
        public Iterable<? extends Node> getElements(Object input) {
            // The input is whatever collection was passed to table.setInput, which is the
            // unresolvedBuildFiles list.
            return (Collection<? extends Node>) input;
        }
    }
    
    /**
     * Starts as an immutable empty list so the table and performFinish can run before the scan;
     * the runnable swaps in a fresh mutable list.
     */
    private Collection<Node> unresolvedBuildFiles = Collections.emptyList();
    private TableViewer table;
    
    public BuildFileMappingPage(String pageName, OptimizationSpec spec) {
        super(pageName);
        this.spec = spec;
    }
    
    /**
     * Needs createControl to have run first, because it pushes the computed list into the table.
     */
    boolean isNeeded() {
        if (isNeeded == null) {
            computeUnresolvedBuildFiles();
            
            // The table was given the earlier empty list in createControl, so it must receive the
            // new list object here.
            table.setInput(unresolvedBuildFiles);
            // Example: two mkxfs steps with build files, one resolved and one not, leave one Node,
            // so the page is needed.
            isNeeded = !unresolvedBuildFiles.isEmpty();
        }
        
        return isNeeded;
    }
    
    private void computeUnresolvedBuildFiles() {
        // A null combination leaves the list empty, so isNeeded returns false.
        final ImageProcess combination = spec.getSystemModel().getImageCombination();
        
        if (combination != null) {
            final Collection<Mkxfs> mkxfses = Lists.newArrayList();
            
            try {
                // Runs in the UI thread (fork false) and cannot be cancelled.
                getContainer().run(false, false, new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // First, collect the build files to search
                        for (ProcessPhase phase : combination.getPhase()) {
                            // Only Mkxfs steps that carry a build file are gathered, so the task
                            // total equals the iterations of the loop below.
                            for (Mkxfs next : Iterables.filter(phase.getStep(), Mkxfs.class)) {
                                if (next.getBuildFile() != null) {
                                    mkxfses.add(next);
                                }
                            }
                        }
                        
                        monitor.beginTask("Resolving referenced mkxfs build files", mkxfses.size());
                        
                        // Replaced on every scan, so nodes from an earlier scan are not carried
                        // over.
                        unresolvedBuildFiles = Lists.newArrayListWithCapacity(mkxfses.size());
                        Map<String, String> mappings = spec.getBuildFileMappings();
                        
                        try {
                            for (Mkxfs next : mkxfses) {
                                SourceBuildFile buildFile = next.getBuildFile();
                                
                                // A build file with no path shows an empty subtask.
                                monitor.subTask((buildFile.getPath() == null) ? "" : buildFile.getPath().toString());
                                
                                // A build file whose resolved image is non-null needs no mapping
                                // and gets no Node.
                                if (buildFile.getResolvedImage() == null) {
                                    Node node = new Node(next);
                                    unresolvedBuildFiles.add(node);
                                    
                                    // The key is the build file's path string, or "" when it has
                                    // no path; a saved mapping takes priority over the spec's
                                    // guess.
                                    String mapTo = mappings.get(node.getBuildFile());
                                    if (mapTo == null) {
                                        mapTo = spec.guessBuildFileMapping(node.getBuildFile());
                                    }
                                    
                                    // A null or blank result clears the override, and setOverride
                                    // passes that cleared value to the parser too.
                                    node.setOverride(mapTo);
                                }
                                
                                // Counted for each step, resolved or not, to match the total given
                                // to beginTask.
                                monitor.worked(1);
                            }
                        } finally {
                            monitor.done();
                        }
                    }
                });
            } catch (Exception e) {
                // Ignored
            }
        }
    }
    
    /**
     * Example: nodes a.build→x.build and b.build→"" produce the map {a.build: x.build}, so skipped
     * files are simply absent from what is passed to the spec.
     */
    void performFinish(IProgressMonitor monitor) {
        if (!unresolvedBuildFiles.isEmpty()) {
            Map<String, String> mappings = Maps.newHashMap();
            
            for (Node next : unresolvedBuildFiles) {
                if (!StringUtil.isBlank(next.getOverride())) {
                    mappings.put(next.getBuildFile(), next.getOverride());
                }
            }
            
            spec.putBuildFileMappings(mappings);
        }
    }

    @Override
    public void createControl(Composite parent) {
        setTitle("System Optimizer");
        setMessage("One or more referenced mxkfs build files could not be found.  Specify substitutes or leave any file blank to skip it.");
        
        UIFactory factory = UIFactory.on(parent, null);
        // Two columns: the table, then the column of buttons beside it.
        factory.composite(2);
        
        final NodeDataSource nodes = new NodeDataSource();
        // Single selection, because Browse and Ignore act on one selected node.
        table = factory.table(nodes, UIFactory.NO_FILTER, UIFactory.SINGLE_SELECT);
        table.setInput(unresolvedBuildFiles);
        table.setCellModifier(new ICellModifier() {
            @Override
            public void modify(Object element, String property, Object value) {
                // JFace can hand modify the table Item instead of the element, so it is unwrapped
                // to the Node first.
                if (element instanceof Item) {
                    element = ((Item) element).getData();
                }

                // After storing the value, the row is redrawn and the wizard is told to update its
                // pages, since an override can change what later pages see.
                if (NodeDataSource.PROP_OVERRIDE.equals(property)) {
                    ((Node) element).setOverride(String.valueOf(value));
                    table.update(element, null);
                    ((SystemOptimizationWizard) getWizard()).forcePagesUpdate(BuildFileMappingPage.this);
                }
            }

            @Override
            public Object getValue(Object element, String property) {
                Node node = (Node) element;

                // The editor starts from the label text, so a node with no override opens with an
                // empty string.
                return NodeDataSource.PROP_OVERRIDE.equals(property) ? nodes.getLabel(node, 1) : nodes.getLabel(node, 0);
            }

            @Override
            public boolean canModify(Object element, String property) {
                return NodeDataSource.PROP_OVERRIDE.equals(property);
            }
        });

        // Cell editors are indexed by column; the null first entry means the build file column has
        // no editor.
        table.setCellEditors(new CellEditor[] { null, new TextCellEditor(table.getTable()) });

        // Button index 0 is Browse and 1 is Ignore; the last function enables them only while
        // exactly one row is selected.
        factory.buttons(Arrays.asList("Browse...", "Ignore"), SWT.VERTICAL, new Block<Integer>() {
            @Override
            public void apply(Integer input) {
                switch (input) {
                case 0:
                    browseProject();
                    break;

                case 1:
                    skipBuildFile();
                    break;
                }
            }
        }, table, new BinaryFunction<IStructuredSelection, Integer, Boolean>() {
            @Override
            public Boolean apply(IStructuredSelection from1, Integer from2) {
                return (from1.size() == 1) ? true : false;
            }
        });

        setControl(factory.pop());
    }

    private Node getSelectedNode() {
        IStructuredSelection sel = (IStructuredSelection) table.getSelection();
        
        // Null when nothing is selected.
        return sel.isEmpty() ? null : (Node) sel.getFirstElement();
    }
    
    private void browseProject() {
        Node node = getSelectedNode();
        BrowseDialogBuilder builder = BrowseDialogBuilder.on(getShell())
                .browseFile()
                .single()
                .title("Browse Build Files")
                .prompt("Select a build file to substitute for the missing build file.");

        // Browsing is limited to the spec's project.
        builder.restrictTo(spec.getProject());
        builder.restrictTo(new Predicate<IResource>() {
            @Override
            public boolean apply(IResource input) {
                boolean result = false;

                // Accepts only files whose content type is the build-file content type or a kind
                // of it; a CoreException while reading the description is logged and the file is
                // rejected.
                if (input.getType() == IResource.FILE) {
                    try {
                        IContentDescription content = ((IFile) input).getContentDescription();
                        IContentType type = (content == null) ? null : content.getContentType();

                        result = (type != null) && type.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE);
                    } catch (CoreException e) {
                        UIPlugin.log(e.getStatus());
                        result = false;
                    }
                }

                return result;
            }
        }, true);

        // Select the proper override file if it is specified
        if (!StringUtil.isBlank(node.getOverride())) {
            // Overrides are stored relative to the model file's folder, so the folder is prefixed;
            // for a model in sys/ and override boards/a.build this gives sys/boards/a.build.
            IPath path = spec.getModelFile().getParent().getProjectRelativePath().append(node.getOverride());

            if (!path.isEmpty()) {
                IResource res = spec.getProject().findMember(path);

                // The file is preselected only if it exists in the project as a file.
                if (res instanceof IFile) {
                    builder.select(res);
                }
            }
        }
        
        ElementTreeSelectionDialog dlg = builder.build();

        if (dlg.open() == Window.OK) {
            Object selected = dlg.getFirstResult();

            if (selected instanceof IFile) {
                // Example: choosing bld/x.build with the model file in sys/ stores the override
                // ../bld/x.build.
                IPath path = ((IFile) selected).getProjectRelativePath();

                // Make relative to the model file's directory
                path = path.makeRelativeTo(spec.getModelFile().getParent().getProjectRelativePath());
                node.setOverride(path.toString());
                table.update(node, new String[] { NodeDataSource.PROP_OVERRIDE });
            }
        }
    }
    
    private void skipBuildFile() {
        Node node = getSelectedNode();
        
        // A null override clears the parser override and shows as blank, so performFinish leaves
        // this file out of the mappings.
        node.setOverride(null);
        table.update(node, new String[] { NodeDataSource.PROP_OVERRIDE });
    }
    
    /**
     * Pairs an unresolved mkxfs step with its build file's parser adapter and the user's chosen
     * override.
     */
    private static class Node {
        
        private Mkxfs mkxfs;
        private BuildFileParser.Saveable parser;
        private Path override;
        
        Node(Mkxfs mkxfs) {
            this.mkxfs = mkxfs;
            // The adapter is looked up once, when the node is created; setOverride relies on it on
            // each call.
            this.parser = EcoreUtil2.getRegisteredAdapter(mkxfs.getBuildFile(), BuildFileParser.Saveable.class);
        }
        
        Mkxfs getMkxfs() {
            return mkxfs;
        }
        
        String getBuildFile() {
            Path result = mkxfs.getBuildFile().getPath();
            
            // Yields "" when there is no path, matching the key used for the spec's mappings.
            return (result == null) ? "" : result.toString();
        }
        
        String getOverride() {
            return (override == null) ? "" : override.toString();
        }
        
        void setOverride(String override) {
            // Blank input becomes null, and other input becomes a host path; the parser is told on
            // every call, including when the override is cleared.
            this.override = StringUtil.isBlank(override) ? null : Path.newHostPath(override);
            parser.overrideBuildFilePath(this.override);
        }
    }
}
