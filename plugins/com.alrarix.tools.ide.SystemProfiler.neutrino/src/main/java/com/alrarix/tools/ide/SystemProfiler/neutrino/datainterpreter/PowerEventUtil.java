/*
 * Decodes power-management trace events into small immutable records: a DVFS change (frequency,
 * reason, cpu) and a sleep-state change (mode, description). Each parser asks the event's provider
 * for the extractor matched to that event, reads named fields from offset 0 of the raw data in the
 * provider's byte order, and returns null when a required field is absent or has an unexpected
 * type. Text fields come either as a plain string (type 1) or as a list whose first entry holds
 * the string (type 3). Both parsers treat these two forms the same way, leaving the text null
 * rather than failing when the list is empty or starts with a non-string entry.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.util.List;

public class PowerEventUtil {
    public static final String DVFS_REASON_ACTUAL = "ACTUAL";

    public static final String DVFS_REASON_DVFS_REQUEST = "DVFS REQUEST";

    public static final String DVFS_REASON_DVFS_REQUEST_STEPUP = "DVFS REQUEST STEP UP";

    public static final String DVFS_REASON_OVERDRIVE_REQUEST = "OVERDRIVE REQUEST";

    public static final String SLEEP_STATE_REASON_REACHED = "REACHED IDLE";

    public static final String SLEEP_STATE_REASON_REQUESTED = "REQUESTED IDLE";

    /**
     * Result of parseDVFSEvent; reason may be null when the reason field was a list with no
     * leading string entry.
     */
    public static class DVFSEvent {
        public final int frequency;

        public final String reason;

        public final int cpu;

        public DVFSEvent(final int frequency, final String reason, final int cpu) {
            this.frequency = frequency;
            this.reason = reason;
            this.cpu = cpu;
        }
    }

    /**
     * Reads frequency, reason and cpu from offset 0 of the event data, using the provider's
     * extractor. Returns null when frequency or cpu is missing or not a Long, or when reason is
     * missing or has a type other than 1 or 3.
     */
    public static DVFSEvent parseDVFSEvent(final TraceEvent event) {
        // The extractor is chosen per event by the provider's extraction manager, so field names
        // below must exist in that event's definition or the lookups yield null.
        final IDataExtractor dataExtractor = event
                .getEventProvider().getDataExtractionManager()
                .getDataExtractor(event);

        final IDataResult frequencyResult = dataExtractor.getDataResult("frequency",
                event.getDataArray(), 0, event.getEventProvider().isLittleEndian());
        // Frequency is checked before the other fields are read, so an event without a Long
        // frequency stops here.
        if (frequencyResult == null || !(frequencyResult.getData() instanceof Long))
            return null;

        final IDataResult reasonResult = dataExtractor.getDataResult("reason", event.getDataArray(),
                0,
                event.getEventProvider().isLittleEndian());

        final IDataResult cpuResult = dataExtractor.getDataResult("cpu", event.getDataArray(), 0,
                event.getEventProvider().isLittleEndian());
        if (reasonResult == null || cpuResult == null || !(cpuResult.getData() instanceof Long))
            return null;

        // Long values are narrowed to int, so any high bits beyond 32 are dropped.
        final int frequency = ((Long) frequencyResult.getData()).intValue();
        final int cpu = ((Long) cpuResult.getData()).intValue();

        String reason = null;
        if (reasonResult.getType() == 1) {
            reason = (String) reasonResult.getData();
        } else if (reasonResult.getType() == 3) {
            @SuppressWarnings("unchecked")
            final List<IDataDefinition.DataListEntry> list = (List<IDataDefinition.DataListEntry>) reasonResult.getData();
            // An empty list or a first entry of another type still yields an event, just with a
            // null reason.
            if (!list.isEmpty() && list.get(0).getType() == 1) {
                reason = (String) list.get(0).getData();
            }
        } else {
            return null;
        }

        return new DVFSEvent(frequency, reason, cpu);
    }

    /**
     * Result of parseSleepStateEvent; state holds the raw mode value and description may be null
     * for the same list cases as the DVFS reason.
     */
    public static class SleepStateEvent {
        public final int state;

        public final String description;

        public SleepStateEvent(final int state, final String description) {
            this.state = state;
            this.description = description;
        }
    }

    /**
     * Returns null unless both fields are present, mode has type 2 and description has type 1 or
     * 3.
     */
    public static final SleepStateEvent parseSleepStateEvent(final TraceEvent event) {
        final IDataExtractor dataExtractor = event
                .getEventProvider().getDataExtractionManager()
                .getDataExtractor(event);

        final IDataResult descriptionResult = dataExtractor.getDataResult("description",
                event.getDataArray(), 0,
                event.getEventProvider().isLittleEndian());

        final IDataResult modeResult = dataExtractor.getDataResult("mode", event.getDataArray(), 0,
                event.getEventProvider().isLittleEndian());

        if (descriptionResult == null || modeResult == null)
            return null;
        // Only type 2 is accepted for mode, and its data is then read as a Long.
        if (modeResult.getType() != 2)
            return null;
        final int mode = ((Long) modeResult.getData()).intValue();

        String description = null;

        // Same string-or-list handling as the DVFS reason, e.g. a type 3 list whose first entry is
        // type 1 supplies that entry's string.
        if (descriptionResult.getType() == 1) {
            description = (String) descriptionResult.getData();
        } else if (descriptionResult.getType() == 3) {
            @SuppressWarnings("unchecked")
            final List<IDataDefinition.DataListEntry> list = (List<IDataDefinition.DataListEntry>) descriptionResult.getData();
            if (!list.isEmpty() && list.get(0).getType() == 1) {
                description = (String) list.get(0).getData();
            }
        } else {
            return null;
        }

        return new SleepStateEvent(mode, description);
    }
}
