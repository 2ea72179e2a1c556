package com.alrarix.tools.ide.SystemProfiler.core;

/**
 * A node in a tree of trace elements with one parent and any number of children, identified by
 * both an int id and a string id. TraceElementComparator orders elements by getID or getName.
 */
public interface ITraceElement {

  /**
   * @return the string name of this element
   */
  public String getName();

  /**
   * @return the fully qualified name of this element
   */
  public String getFullName();

  /**
   * Returns the integer id associated with this element.
   * @return int id
   */
  public int getID();

  /**
   * Returns the string id associated with this element.
   * @return String id
   */
  public String getStringID();
  
  /**
   * @return the parent of this element
   */
  public ITraceElement getParent();

  /**
   * @return the children of this element
   */
  public ITraceElement[] getChildren();

  /**
   * Adds a child to the element.
   */
  public void addChild(ITraceElement e);

  /**
   * Removes a child from the element.
   */
  public void removeChild(ITraceElement e);

}
