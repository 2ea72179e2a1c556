/*
 * Builder item whose type is "directory", with cloning handled by its base class.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.IBuilderItem;

public class TargetDirectoryItem extends BaseItem implements IBuilderItem, Cloneable {

  @Override
  public String getType() {
    return "directory";
  }

  @Override
  public Object clone() {
    // Nothing extra needs copying because this class declares no fields of its own.
    return super.clone();
  }
}
