/*
 * Builds a QNXUse, so the ELF sections are read now and read errors reach the caller as
 * IOException.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.services;

import com.alrarix.tools.ide.systembuilder.core.util.IQNXUse;

import java.io.IOException;

public class QNXUseFactory implements IQNXUse.Factory {
  
  public IQNXUse createQNXUse(String filename)  throws IOException {
    return new QNXUse(filename);
  }
}
