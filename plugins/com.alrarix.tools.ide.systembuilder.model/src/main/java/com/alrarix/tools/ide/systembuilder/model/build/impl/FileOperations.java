package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.File;

/**
 * Utility operations for the File class
 * 
 * @see File
 */
public class FileOperations extends AttributedOperations {

  /**
   * Private constructor for FileOperations.
   */
  private FileOperations() {
    // Nothing to do
  }

  /**
   * Does the file have a script attribute that evaluates to true, or a virtual or physical attribute?
   * 
   * @param file
   *          file to test
   * @return true if the file is a script
   */
  public static boolean isScript(File file) {
    // A "script" attribute that is false does not stop a virtual or physical attribute from making
    // the file a script.
    Attribute script = file.getAttribute("script");
    boolean result = script != null && script.booleanValue();
    if(!result) {
      result = hasAttribute(file, "virtual") || hasAttribute(file, "physical");
    }
    return result;
  }

  /**
   * Does the given attribute set have a script attribute that evaluates to true, or a virtual or physical attribute?
   * If the attribute set is the file's owned attribute set, the file itself is tested.
   * 
   * @param file
   *          file to test
   * @param attributeSet
   *          attribute set to use
   * @return true if the file is a script
   */
  public static boolean isScript(File file, AttributeSet attributeSet) {
    boolean result;
    // This is an identity check. The owned set defers to file.isScript(), so the file's own
    // attribute lookup is used. Any other set is tested on its own contents only.
    if(attributeSet == file.getOwnedAttributeSet()) {
      result = file.isScript();
    } else {
      Attribute script = getAttribute(attributeSet, "script");
      result = script != null && script.booleanValue();
      if(!result) {
        result = hasAttribute(attributeSet, "virtual") || hasAttribute(attributeSet, "physical");
      }
    }
    return result;
  }

}
