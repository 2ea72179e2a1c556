/*
 * Hands out a new QNXBinaryInspector on each get, so callers never share kind state.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.services;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.IBinaryInspector;

public class QNXBinaryInspectorFactory implements Supplier<IBinaryInspector> {

  @Override
  public IBinaryInspector get() {
    return new QNXBinaryInspector();
  }

}
