/*
 * Mutable record of one decoded trace event: raw header, cycle and nanosecond times, endianness,
 * position in the stream, owning element and a growable list of int payload words. The header
 * accessors pass the header to TraceCodes to pull out each field. equals and hashCode use only
 * event_index, while equivalent compares class and code.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.utils.Fmt;

public class TraceEvent {

  public int header;
  public long cycle;
  public long nstime;
  public boolean is_le;
  public long event_index;
  /**
   * Only the first dataindex entries are valid; the array can be longer than the stored data.
   */
  public int[] data = new int[2];
  public ITraceElement owner;

  int dataindex = 0;

  public void clearData() {
    // Resets the count but keeps the array and its old contents, so the event can be refilled
    // without reallocating.
    dataindex = 0;
  }

  public void addData(int d) {
    // Grows by 10 slots at a time: the third add on a fresh event produces an array of length 12.
    if (dataindex >= data.length) {
      int[] newd = new int[data.length + 10];
      System.arraycopy(data, 0, newd, 0, data.length);
      data = newd;
    }
    data[dataindex++] = d;
  }

  public void addData(int[] d) {
	  if (d == null || d.length == 0)
		  return;
		  
    // Grows by exactly d.length, which is always enough because dataindex never exceeds
    // data.length.
    if (data.length - dataindex < d.length) {
      int[] newd = new int[data.length + d.length];
      System.arraycopy(data, 0, newd, 0, data.length);
      data = newd;
    }
    System.arraycopy(d, 0, data, dataindex, d.length);
    dataindex += d.length;
  }

  public int[] getDataArray() {
    // Returns the backing array itself, which can be longer than getDataLength().
    return data;
  }

  public int getData(int index) {
    // An index past the stored count gives -1, which a stored word can also hold.
    return index < dataindex ? data[index] : -1;
  }

  public int getDataLength() {
    return dataindex;
  }

  public boolean equivalent(TraceEvent ev) {
    if (ev.getEventClass() == this.getEventClass() && ev.getEventCode() == this.getEventCode()) {
      return true;
    }
    return false;
  }

  public boolean equals(Object o) {
    if (!(o instanceof TraceEvent)) return false;
    if (((TraceEvent) o).event_index == this.event_index) {
      return true;
    }
    return false;
  }

  /**
   * Hash code from event_index alone, consistent with equals.
   */
  public int hashCode() {
    return (int) (event_index ^ (event_index >>> 32));
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("CPU ");
    buf.append(Integer.toString(TraceCodes.getCPU(this.header)));
    buf.append(" ");
    buf.append("Class ");
    buf.append(Fmt.toHex(8, TraceCodes.getEventClass(this.header)));
    buf.append(" ");
    buf.append("Code ");
    buf.append(Fmt.toHex(8, TraceCodes.getEventCode(this.header)));

    return buf.toString();
  }

  // macro substitutes
  public final int getEventStructure() {
    return (TraceCodes.getEventStructure(this.header));
  }

  public final int getEventClass() {
    return (TraceCodes.getEventClass(this.header));
  }

  public final int getEventCode() {
    return (TraceCodes.getEventCode(this.header));
  }

  public final int getCPU() {
    return (TraceCodes.getCPU(this.header));
  }

  public final boolean isLittleEndian() {
    return (is_le);
  }

  public final long getTime() {
    return nstime;
  }

	public final ITraceElement getOwner() {
    return owner;
  }

}
