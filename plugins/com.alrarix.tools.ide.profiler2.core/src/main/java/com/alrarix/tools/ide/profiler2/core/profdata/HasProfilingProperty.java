/*
 * Session-model property key named "has_prof", reported as not saved and as advanced, with a
 * shared INSTANCE.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;

public class HasProfilingProperty extends QModelPropertyKey
{

  public static HasProfilingProperty INSTANCE = new HasProfilingProperty();

  public HasProfilingProperty()
  {
    super("has_prof");
  }

  public boolean needToSave()
  {
    return false;
  }

  public boolean isAdvanced()
  {
    return true;
  }
}
