/*
 * Adapts one API baseline's simulator collection as a download of its latest simulator, with every
 * other simulator in that collection wrapped as an alternate download.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.internal.ApiBaselineSimulatorCollection;

import java.util.ArrayList;
import java.util.List;

public class AvailableSimulatorDownloadAdapter extends SimulatorDownloadAdapter {
   
   private ApiBaselineSimulatorCollection simsForBaseline;
   
   private List<SimulatorDownloadAdapter> alternateDownloads;

   public AvailableSimulatorDownloadAdapter(ApiBaselineSimulatorCollection simsForBaseline) {
      super(simsForBaseline.getLatestSimulator());
      this.simsForBaseline = simsForBaseline;
      alternateDownloads = new ArrayList<SimulatorDownloadAdapter>();
      // Compares by identity, so only the exact latest-simulator object is excluded; the list is
      // built once here and returned as-is by getAlternateDownloads.
      for (IInstallableSdkComponent sim : simsForBaseline.getSimulators()) {
         if (sim != simsForBaseline.getLatestSimulator()) {
            alternateDownloads.add(new SimulatorDownloadAdapter(sim));
         }
      }
   }

   public ApiBaselineSimulatorCollection getSimulatorCollection() {
      return simsForBaseline;
   }
   
   public List<SimulatorDownloadAdapter> getAlternateDownloads() {
      return alternateDownloads;
   }
}
