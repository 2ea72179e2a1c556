package com.alrarix.tools.ide.SystemProfiler.core.properties;

/**
 * <p>Title: QPropertiesChangeEvent</p>
 * <p>Description: QPropertiesChangeEvent is the DataChange argument for firing PropertChange events by a QProperties.</p>
 */
public class QPropertiesChangeEvent
{
  /**
   * The fields are public and can be changed by any holder of the event.
   */
  public String PropertyName;
  public int PropertyType;
  public QProperties PropertySource;
  /**
   * QPropertiesChangeEvent constructor QPropertiesChangeEvent(QProperties sourceclass, String propertyname, int propertytype)
   * @param source  the class where the PropertyChange event was fired from
   * @param propertyname string name identifier of the changed property
   * @param propertytype the type of property
   */
  public QPropertiesChangeEvent(QProperties source, String propertyname, int propertytype)
  {
    PropertyName = propertyname;
    PropertyType = propertytype;
    PropertySource = source;
  }

  /**
   * QPropertiesChangeEvent copy constructor QPropertiesChangeEvent(QPropertiesChangeEvent event)
   * @param event QPropertiesChangeEvent
   */
  public QPropertiesChangeEvent(QPropertiesChangeEvent event)
  {
    // This is a shallow copy. The new event refers to the same QProperties source object as the
    // original.
    PropertyName = event.PropertyName;
    PropertyType = event.PropertyType;
    PropertySource = event.PropertySource;
  }
}
