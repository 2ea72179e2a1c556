/*
 * Builds and refreshes list items for downloadable simulators, one item per API baseline showing
 * its latest version. When a baseline has older simulators, the item becomes expandable and its
 * details area holds one compact nested item per older version, built by the inner provider. The
 * same download listener is registered on the main adapter and on every nested adapter, so
 * progress from any of them reaches one handler. updateControl sets the title and description text
 * before delegating to the base class.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.jface.DownloadableItemControlProvider;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AvailableSimulatorControlProvider extends DownloadableItemControlProvider<AvailableSimulatorDownloadAdapter> {
   
   /**
    * Compact rows for older versions: no separator, the outer provider's description font used as
    * the title font, expansion turned off, and an empty description.
    */
   private class OlderSimulatorControlProvider extends DownloadableItemControlProvider<SimulatorDownloadAdapter> {
      
      public OlderSimulatorControlProvider() {
         setDrawSeparator(false);
      }

      @Override
      public LargeListItem createControl(Composite parent, SimulatorDownloadAdapter downloadableItem) {
         LargeListItem control = super.createControl(parent, downloadableItem);
         control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
         control.setTitleFont(descriptionFont);
         control.setExpandEnabled(false, true);
         return control;
      }

      @Override
      public void updateControl(LargeListItem control, SimulatorDownloadAdapter downloadableItem) {
         // Title is only the version, for example "Version 1.2", since the parent item already
         // names the baseline.
         control.setTitle("Version " + downloadableItem.getSimulator().getVersion().toString());
         control.setDescription("");
         super.updateControl(control, downloadableItem);
      }
   }
   
   private SimulatorDownloadAdapter.ISimulatorDownloadListener itemListener;
   private Font titleFont;
   private Font descriptionFont;
   
   public AvailableSimulatorControlProvider(SimulatorDownloadAdapter.ISimulatorDownloadListener itemListener, Font titleFont, Font descriptionFont) {
      this.itemListener = itemListener;
      this.titleFont = titleFont;
      this.descriptionFont = descriptionFont;
   }
   
   @Override
   public LargeListItem createControl(Composite parent, final AvailableSimulatorDownloadAdapter model) {
      LargeListItem control = super.createControl(parent, model);
      control.setTitleFont(titleFont);
      control.setDescriptionFont(descriptionFont);
      model.addListener(itemListener);
      List<SimulatorDownloadAdapter> alternateDownloads = model.getAlternateDownloads();
      // Expansion is offered only when the collection holds simulators other than the latest one.
      if (!alternateDownloads.isEmpty()) {
         control.setExpandEnabled(true);
         control.setExpandTooltip("Older Simulators");
         Composite detailsArea = control.getDetailsArea();
         GridLayout childLayout = new GridLayout();
         childLayout.marginWidth = 0;
         childLayout.verticalSpacing = 0;
         // Indents the nested rows 30 pixels so they read as children of the main item.
         childLayout.marginLeft = 30;
         detailsArea.setLayout(childLayout);
         // A single inner provider builds every nested row; it keeps no per-item state.
         DownloadableItemControlProvider<SimulatorDownloadAdapter> provider = new OlderSimulatorControlProvider();
         for (SimulatorDownloadAdapter sim : alternateDownloads) {
            sim.addListener(itemListener);
            provider.createControl(detailsArea, sim);
         }
      } else {
         control.setExpandEnabled(false, true);
      }
      return control;
   }

   @Override
   public void updateControl(LargeListItem control, final AvailableSimulatorDownloadAdapter model) {
      // Title names the API baseline, and the description gives the latest simulator's version.
      control.setTitle("Simulator for " + model.getSimulatorCollection().getApiBaseline().toString());
      control.setDescription("Latest Version: " + model.getSimulatorCollection().getLatestSimulator().getVersion());
      super.updateControl(control, model);
   }
}
