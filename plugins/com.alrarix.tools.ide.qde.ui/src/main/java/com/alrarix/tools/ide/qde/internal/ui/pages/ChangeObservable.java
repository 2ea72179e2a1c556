/*
 * Broadcasts property-page events, each an ObservableUpdateEvent holding one of four type codes
 * and a payload, such as the compiler id and version pair.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import java.util.Observable;

public class ChangeObservable extends Observable
{
 public static class ObservableUpdateEvent
 {
  public static final int  COMPILER_CHANGED = 1;
  public static final int  PROJECT_TYPE_CHANGED = 2;
  public static final int  OPTIONS_CHANGED = 3;
  public static final int  ACTIVE_CONFIGURATIONS_CHANGED = 4;
  private int              type;
  private Object              info;
  ObservableUpdateEvent(int type, Object info)
  {
   this.type = type;
   this.info = info;
  }
  int getType()
  {
   return type;
  }
  Object getInfo()
  {
   return info;
  }
 }
 /**
  * java.util.Observable skips notification unless the changed flag is set, so setting it here
  * makes every call reach observers.
  */
 public synchronized void notifyObservers(Object o)
 {
  setChanged();
  super.notifyObservers(o);
 }
}
