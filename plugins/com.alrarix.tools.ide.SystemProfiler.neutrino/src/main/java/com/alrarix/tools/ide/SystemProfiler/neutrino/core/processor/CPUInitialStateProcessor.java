/*
 * Builds a per-CPU power-state snapshot for each seek block while a trace loads. beginLoad creates
 * a default CPUState array for each seek block and a running array. nextEvent updates the running
 * array from class 5 power events and copies it into a block's snapshot when the stream crosses
 * into the next block. The first online/offline event for a CPU also rewrites the offline flag of
 * earlier blocks. beginLoad must run before nextEvent, since it sets provider and the arrays.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor.CPUState;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.PowerEventUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class CPUInitialStateProcessor implements ITraceLoadParticipant {

   /**
    * Keyed by seek block; each array holds one CPUState per CPU and is updated in place during the
    * load.
    */
   Map<SeekBlock, CPUState[]> state = new HashMap<SeekBlock, CPUState[]>();
   /**
    * One flag per CPU, so that CPU's earlier blocks are backfilled only on its first event 14.
    */
   boolean[] backfilledRunState;
   CPUState[] currentCPUState;
   /**
    * Index of the block the event stream is in; it advances by at most one per event.
    */
   int currentSeekBlock = 0;
   ITraceEventProvider provider;
   private int highestFrequency = 0;
   private int highestSleepState = 0;

   public void beginLoad(ITraceEventProvider provider) {
      this.provider = provider;
      SeekBlock seekblock = null;
      for (int i=0; (seekblock = provider.getSeekBySeekIndex(i++)) != null;) {
         state.put(seekblock, getDefaultUsage(provider.getCPUCount()));
      }
      backfilledRunState = new boolean[provider.getCPUCount()];
      currentCPUState = getDefaultUsage(provider.getCPUCount());
   }

   private CPUState[] getDefaultUsage(int cpuCount) {
      CPUState[] result = new CPUState[cpuCount];
      for (int i = 0; i < cpuCount; i++) {
         result[i] = new CPUState();
      }
      return result;
   }

   public void finishLoad(ITraceEventProvider provider) {
   }

   public void nextEvent(TraceEvent ev) {
      SeekBlock nextBlock = provider.getSeekBySeekIndex(currentSeekBlock + 1);
      // Once the event reaches the next block's start, the running state is copied into the block
      // being left.
      if (nextBlock != null && ev.getIndex() >= nextBlock.getEventIndex()) {
         CPUState[] cpuState = state.get(provider.getSeekBySeekIndex(currentSeekBlock));
         for (int i = 0; i < cpuState.length; i++) {
            if (currentCPUState[i] != null) {
               cpuState[i].set(currentCPUState[i]);
            }
         }
         ++currentSeekBlock;
      }
      if (ev.getClassId() == 5) {
         if (ev.getEventId() == 14) {
            currentCPUState[ev.getCPU()].offline = isOffline(ev);
            backfillRunstate(ev);
         } else if (ev.getEventId() == 15) {
            PowerEventUtil.DVFSEvent dvfsEvent = PowerEventUtil.parseDVFSEvent(ev);
            if (dvfsEvent != null) {
               if (dvfsEvent.frequency > highestFrequency){
               highestFrequency = dvfsEvent.frequency;
               }
               if (dvfsEvent.reason.equals("ACTUAL")) { //$NON-NLS-1$
                  // Frequency goes to the CPU named in the parsed event, not the CPU that logged
                  // it.
                  currentCPUState[dvfsEvent.cpu].actualFrequency = dvfsEvent.frequency;
               } else if (dvfsEvent.reason.equals("DVFS REQUEST") // $NON-NLS-1$
                     || dvfsEvent.reason.equals("DVFS REQUEST STEP UP") // $NON-NLS-1$
                     || dvfsEvent.reason.equals("OVERDRIVE REQUEST")) { //$NON-NLS-1$
                  currentCPUState[dvfsEvent.cpu].requestedFrequency = dvfsEvent.frequency;
               }
            } else {
               // An event 15 that does not parse as a frequency change is tried as a sleep-state
               // event.
               PowerEventUtil.SleepStateEvent sleepStateEvent = PowerEventUtil.parseSleepStateEvent(ev);
               if (sleepStateEvent != null) {
                  if (sleepStateEvent.state > highestSleepState){
                     highestSleepState = sleepStateEvent.state;
                  }
                  if (sleepStateEvent.description.equals("REACHED IDLE")) { //$NON-NLS-1$
                     currentCPUState[ev.getCPU()].actualSleepState = sleepStateEvent.state;
                  } else if (sleepStateEvent.description.equals("REQUESTED IDLE")) { //$NON-NLS-1$
                     currentCPUState[ev.getCPU()].requestedSleepState = sleepStateEvent.state;
                  }
               }
            }
         }
      }
   }

   private void backfillRunstate(TraceEvent ev) {
      if (!backfilledRunState[ev.getCPU()]) {
         for (Entry<SeekBlock, CPUState[]> entry: state.entrySet()) {
            // Before its first transition the CPU must have been in the opposite state, so every
            // block that starts earlier gets the inverse flag.
            if (entry.getKey().getEventIndex() < ev.getIndex()) {
               CPUState cpuState = entry.getValue()[ev.getCPU()];
               cpuState.offline = !currentCPUState[ev.getCPU()].offline;
            }
         }
         backfilledRunState[ev.getCPU()] = true;
      }
   }

   public static boolean isOffline(TraceEvent event) {
      // Bit 0 of the first data word clear means offline, so 2 gives true and 3 gives false.
      if ((event.getDataInt(0) & 1) == 0) {
         return true;
      }
      return false;
   }

   public CPUState[] getCPUState(SeekBlock block) {
      CPUState[] value = state.get(block);
      // The array is new, but its elements are the same CPUState objects held in the map.
      return value == null ? null : Arrays.copyOf(value, value.length);
   }

   public int getHighestFrequency() {
      return highestFrequency;
   }

   public int getHigestSleepState() {
      return highestSleepState;
   }
}
