/*
 * Represents a pattern over File entries: it holds a path (feature 5) and a contained list of
 * attribute patterns (feature 6). Reflective access maps those two IDs onto the typed accessors
 * and passes every other ID to PatternImpl<File>. There is no explicit set-state here: the path
 * counts as set exactly when it is non-null, and the list counts as set when it exists and is
 * non-empty.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.AttributePattern;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.FilePattern;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>File Pattern</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FilePatternImpl#getPath <em>Path</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FilePatternImpl#getAttribute <em>Attribute</em>}</li>
 * </ul>
 */
public class FilePatternImpl extends PatternImpl<File> implements FilePattern
{
  /**
   * The default value of the '{@link #getPath() <em>Path</em>}' attribute.
   * @see #getPath()
   */
  protected static final Path PATH_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getPath() <em>Path</em>}' attribute.
   * @see #getPath()
   */
  protected Path path = PATH_EDEFAULT;

  /**
   * The cached value of the '{@link #getAttribute() <em>Attribute</em>}' containment reference list.
   * @see #getAttribute()
   */
  protected EList<AttributePattern> attribute;

  protected FilePatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return SystemPackage.Literals.FILE_PATTERN;
  }

  public Path getPath()
  {
    return path;
  }

  /**
   * No set flag is kept, so setting null is the same as unsetting.
   */
  public void setPath(Path newPath)
  {
    Path oldPath = path;
    path = newPath;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 5, oldPath, path));
  }

  public EList<AttributePattern> getAttribute()
  {
    if (attribute == null)
    {
      // The list is created on first access with feature ID 6, so each added pattern gets this
      // object as its container.
      attribute = new EObjectContainmentEList<AttributePattern>(AttributePattern.class, this, 6);
    }
    return attribute;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 6:
        // Called when an attribute pattern leaves this container. It is removed from the list
        // without another inverse call back.
        return ((InternalEList<?>)getAttribute()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 5:
        return getPath();
      case 6:
        return getAttribute();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 5:
        setPath((Path)newValue);
        return;
      case 6:
        getAttribute().clear();
        // The list is cleared and then refilled, so the given collection replaces the current
        // entries.
        getAttribute().addAll((Collection<? extends AttributePattern>)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 5:
        // Unsetting the path stores the null default.
        setPath(PATH_EDEFAULT);
        return;
      case 6:
        getAttribute().clear();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 5:
        return PATH_EDEFAULT == null ? path != null : !PATH_EDEFAULT.equals(path);
      case 6:
        // This checks the field directly, so the query never creates the list.
        return attribute != null && !attribute.isEmpty();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public String toString()
  {
    if (eIsProxy()) return super.toString();

    // Only the path is appended to the superclass text; attribute patterns are not printed.
    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (path: ");
    result.append(path);
    result.append(')');
    return result.toString();
  }

} //FilePatternImpl
