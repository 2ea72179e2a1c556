/*
 * Shows file transfer entries in a three-column checked tree (mode, host path, target) and uses
 * FileTransferObjectDialog to add or edit them. The inherited check box writes straight to each
 * entry's enabled flag. The label provider picks an icon and text per column index, and it turns
 * any exception into an empty image or the text "?" so that one bad entry cannot break painting of
 * the tree.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.preferences.MultiBrowseFieldEditor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class FileTransferComposite extends CheckedListCreationComposite<FileTransferObject> {
   
   class FileTransferLabelProvider extends LabelProvider implements ITableLabelProvider {
      
      public Image getColumnImage(Object element, int columnIndex) {
         try {
            if (!(element instanceof FileTransferObject))
               return null;
            
            FileTransferObject ft = (FileTransferObject) element;
            if (columnIndex == 0) {
               // The mode column icon shows direction: an arrow right for upload, an arrow left
               // for download, and a refresh icon for sync.
               switch (ft.getMode()) {
               case UPLOAD:
                  return UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png");
               case DOWNLOAD:
                  return UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_left.png");
               case SYNC:
                  return UtilsUIPlugin.getDefault().getImage("icons/clcl16/refresh_tab.gif");
               }
            } else if (columnIndex == 1) {
               String hostPath = ft.getHostPath();
               
               // Host paths that reference the workspace_loc variable get a file system icon in
               // the host column.
               if (hostPath.contains("workspace_loc")) {
                  return QdeUiPlugin.getDefault().getImage("icons/filesystem.gif");
               }
            }
            return null;
         } catch (Exception e) {
            return null;
         }
      }
      
      public String getColumnText(Object element, int columnIndex) {
         try {
            if (!(element instanceof FileTransferObject)) {
               return null;
            }
            
            FileTransferObject ft = (FileTransferObject) element;
            switch (columnIndex) {
            case 0:
               // Gives, for example, "UPLOAD -r" for a recursive upload, or "UPLOAD " with a
               // trailing space when not recursive.
               return ft.getMode().name() + " " + (ft.isRecursive() ? "-r" : "");
            
            case 1:
               
               // show workspace paths relative to the workspace location
               if (ft.getHostPath().contains("workspace_loc")) {
                  IPath resolvedHostPath = ft.getResolvedHostPath();
                  
                  // A relative path is shown only when resolving the host path changed its text,
                  // that is, when a variable was actually expanded.
                  if (!ft.getHostPath().equals(resolvedHostPath.toString())) {
                     String ws = MultiBrowseFieldEditor.performSubstitute("${workspace_loc:}");
                     
                     Path wsPath = new Path(ws);
                     if (wsPath.isPrefixOf(resolvedHostPath)) {
                        // Strips the workspace segments, so a workspace at /ws and a resolved path
                        // /ws/proj/bin/app is shown as "proj/bin/app".
                        return resolvedHostPath.removeFirstSegments(wsPath.segmentCount()).toPortableString();
                     }
                  }
               }
               
               // Falls back to the raw stored path, variables included, when the path is not under
               // the workspace.
               return ft.getHostPath();
            
            case 2:
               // Shown as "targetName:targetPath".
               return ft.getTargetName() + ":" + ft.getTargetPath();
            }
            return null;
            
         } catch (Exception e) {
            // Any failure, such as a path that cannot be resolved, is shown as "?" instead of
            // breaking the row.
            return "?";
         }
      }
      
   }
   

   public FileTransferComposite(Composite parent, int style) {
      super(parent, style);
      CheckboxTreeViewer viewer = (CheckboxTreeViewer) getViewer();
      viewer.setLabelProvider(new FileTransferLabelProvider());
      
      Tree table = viewer.getTree();
      table.setHeaderVisible(true);
      
      // Columns are created in the order mode, host path, target path, which is the order of the
      // column indices 0, 1 and 2 used by the label provider, whatever the variable names say.
      TreeColumn col3 = new TreeColumn(table, SWT.NONE);
      col3.setText("Mode");
      col3.setWidth(150);
      
      TreeColumn col1 = new TreeColumn(table, SWT.NONE);
      col1.setText("Host Path");
      col1.setWidth(300);
      
      TreeColumn col2 = new TreeColumn(table, SWT.NONE);
      col2.setText("Target Path");
      col2.setWidth(300);
   }

   @Override
   protected FileTransferObject openAddDialog() {
      FileTransferObjectDialog d = new FileTransferObjectDialog(getShell());
      if (d.open() == Dialog.OK) {
         // Newly added entries start enabled, so they appear checked.
         d.getFileTransferObject().setEnabled(true);
         return d.getFileTransferObject();
      }
      // A cancelled dialog yields null.
      return null;
   }

   @Override
   protected void setListElementEnabled(FileTransferObject element, boolean checked) {
      element.setEnabled(checked);
   }

   @Override
   protected boolean isListElementEnabled(FileTransferObject element) {
      return element.isEnabled();
   }

   @Override
   protected FileTransferObject openEditDialog(FileTransferObject el) {
      FileTransferObjectDialog d = new FileTransferObjectDialog(getShell());
      // The dialog is seeded with the existing entry; on OK the dialog's entry is returned, and on
      // cancel null is returned.
      d.setFileTransferObject(el);
      if (d.open() == Dialog.OK)
         return d.getFileTransferObject();
      return null;
   }

}
