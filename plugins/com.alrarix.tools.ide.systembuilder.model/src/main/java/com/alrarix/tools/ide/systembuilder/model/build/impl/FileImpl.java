/*
 * Abstract base for build-model file entries, with EMF reflective access and change notifications.
 * It holds the containing BuildContainer (feature 2), an explicit target path (3) and a contained
 * boot script (6). It derives script (4), inline (5) and implicit target path (7) from attributes
 * and type rather than storing them. The container and boot-script setters follow the same
 * pattern: detach the old end, attach the new end, update the field, then dispatch the queued
 * notifications as one chain. eGet, eSet, eUnset and eIsSet map numeric feature IDs onto these
 * accessors.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildContainer;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public abstract class FileImpl extends AttributedImpl implements File {
  protected static final Path TARGET_PATH_EDEFAULT = null;
  protected Path targetPath = TARGET_PATH_EDEFAULT;
  protected static final boolean SCRIPT_EDEFAULT = false;
  protected static final boolean INLINE_EDEFAULT = false;
  /**
   * Contained boot script; change it through setBootScript so the child's container pointer and
   * the notifications stay in step with this field.
   */
  protected BootScript bootScript;
  protected static final Path IMPLICIT_TARGET_PATH_EDEFAULT = null;

  protected FileImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return BuildPackage.Literals.FILE;
  }

  @Override
  public BuildContainer getContainer() {
    // A file can sit inside another object through a different feature; only feature 2 counts as
    // the BuildContainer, so any other container gives null.
    if (eContainerFeatureID() != 2)
      return null;
    return (BuildContainer)eContainer();
  }

  public NotificationChain basicSetContainer(BuildContainer newContainer, NotificationChain msgs) {
    // Records the container and feature 2 and adds a notification to msgs without dispatching it;
    // callers must dispatch the returned chain.
    msgs = eBasicSetContainer((InternalEObject)newContainer, 2, msgs);
    return msgs;
  }

  @Override
  public void setContainer(BuildContainer newContainer) {
    // Real work happens when the container changes, or when it is the same object but holds this
    // file through a feature other than 2.
    if(newContainer != eInternalContainer()
        || (eContainerFeatureID() != 2 && newContainer != null)) {
      // Moving a file under itself or one of its own descendants would create a containment cycle,
      // so it is rejected before anything changes.
      if(EcoreUtil.isAncestor(this, newContainer))
        throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
      NotificationChain msgs =null;
      // Order matters: leave the old container first, then have the new container add this file
      // under its feature 0, then set the local pointer; all notifications go out together at the
      // end.
      if(eInternalContainer() != null)
        msgs =eBasicRemoveFromContainer(msgs);
      if(newContainer != null)
        msgs =((InternalEObject)newContainer).eInverseAdd(this, 0, BuildContainer.class, msgs);
      msgs = basicSetContainer(newContainer, msgs);
      if(msgs != null)
        msgs.dispatch();
    } else if(eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newContainer, newContainer));
  }

  @Override
  public Path getTargetPath() {
    return targetPath;
  }

  @Override
  public void setTargetPath(Path newTargetPath) {
    Path oldTargetPath = targetPath;
    targetPath = newTargetPath;
    if(eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, oldTargetPath, targetPath));
  }

  @Override
  public boolean isScript() {
    // Computed, not stored: true when the script attribute evaluates to true, or when a virtual or
    // physical attribute is present.
    return FileOperations.isScript(this);
  }

  @Override
  public void setScript(boolean newScript) {
    // Does nothing when the computed value already matches. Otherwise an owned BooleanAttribute
    // named script is updated and made unconditional, or a new owned script attribute is added. An
    // inherited or non-boolean script attribute is left alone.
    boolean oldScript = isScript();
    if (newScript == oldScript)
      return;
    Attribute ownedScript = null;
    if (getOwnedAttributeSet() != null)
      ownedScript = getOwnedAttributeSet().getAttribute("script");
    if (ownedScript instanceof BooleanAttribute) {
      ((BooleanAttribute) ownedScript).setIsSet(newScript);
      ownedScript.setConditional(false);
    } else
      addOwnedAttribute("script", newScript);
  }

  @Override
  public boolean isInline() {
    // True for any instance of the InlineFile class, including subclasses; no field backs it.
    return BuildPackage.Literals.INLINE_FILE.isInstance(this);
  }

  @Override
  public BootScript getBootScript() {
    return bootScript;
  }

  public NotificationChain basicSetBootScript(BootScript newBootScript, NotificationChain msgs) {
    // Swaps the field and queues a SET notification on feature 6, creating the chain if msgs is
    // null.
    BootScript oldBootScript = bootScript;
    bootScript = newBootScript;
    if(eNotificationRequired()) {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 6, oldBootScript, newBootScript);
      if(msgs == null)
        msgs = notification;
      else
        msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setBootScript(BootScript newBootScript) {
    if(newBootScript != bootScript) {
      NotificationChain msgs =null;
      // The boot script has no opposite end, so EOPPOSITE_FEATURE_BASE - 6 tells each child it is
      // held through this file's feature 6.
      if(bootScript != null)
        msgs =((InternalEObject)bootScript).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
      if(newBootScript != null)
        msgs =((InternalEObject)newBootScript).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
      msgs = basicSetBootScript(newBootScript, msgs);
      if(msgs != null)
        msgs.dispatch();
    } else if(eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 6, newBootScript, newBootScript));
  }

  @Override
  public Path getImplicitTargetPath() {
    // Subclasses may derive a path; for a HostFile with no target path but source path "a/b", the
    // result is built from "a/b".
    return getTargetPath();
  }

  @Override
  public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
    switch(featureID) {
    case 2:
      // Called when the container adds this file from its side; the file must first leave any
      // current container.
      if(eInternalContainer() != null)
        msgs =eBasicRemoveFromContainer(msgs);
      return basicSetContainer((BuildContainer)otherEnd, msgs);
    }
    return super.eInverseAdd(otherEnd, featureID, msgs);
  }

  @Override
  @SuppressWarnings("unchecked")
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
    switch(featureID) {
    case 2:
      // The other end is releasing this file or its boot script, so only the local pointer is
      // cleared.
      return basicSetContainer(null, msgs);
    case 6:
      return basicSetBootScript(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
    switch(eContainerFeatureID()) {
    case 2:
      // While held under feature 2, removal asks the container to drop this file from its feature
      // 0.
      return eInternalContainer().eInverseRemove(this, 0, BuildContainer.class, msgs);
    }
    return super.eBasicRemoveFromContainerFeature(msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch(featureID) {
    case 2:
      return getContainer();
    case 3:
      return getTargetPath();
    case 4:
      return isScript();
    case 5:
      return isInline();
    case 6:
      return getBootScript();
    case 7:
      return getImplicitTargetPath();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void eSet(int featureID, Object newValue) {
    // Inline (5) and implicit target path (7) are computed and have no setter, so they fall
    // through to the superclass.
    switch(featureID) {
    case 2:
      setContainer((BuildContainer)newValue);
      return;
    case 3:
      setTargetPath((Path)newValue);
      return;
    case 4:
      setScript((Boolean)newValue);
      return;
    case 6:
      setBootScript((BootScript)newValue);
      return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch(featureID) {
    case 2:
      setContainer((BuildContainer)null);
      return;
    case 3:
      setTargetPath(TARGET_PATH_EDEFAULT);
      return;
    case 4:
      // Unsetting script calls setScript(false), which returns early when the file is already not
      // a script.
      setScript(SCRIPT_EDEFAULT);
      return;
    case 6:
      setBootScript((BootScript)null);
      return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch(featureID) {
    case 2:
      return getContainer() != null;
    case 3:
      // The default is null, so the target path counts as set whenever it is non-null.
      return TARGET_PATH_EDEFAULT == null ? targetPath != null : !TARGET_PATH_EDEFAULT.equals(targetPath);
    case 4:
      return isScript() != SCRIPT_EDEFAULT;
    case 5:
      return isInline() != INLINE_EDEFAULT;
    case 6:
      return bootScript != null;
    case 7:
      // Uses the getter rather than a field, so a subclass override such as a source-derived path
      // makes this feature count as set.
      return IMPLICIT_TARGET_PATH_EDEFAULT == null ? getImplicitTargetPath() != null : !IMPLICIT_TARGET_PATH_EDEFAULT.equals(getImplicitTargetPath());
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
    // Feature 2 here corresponds to feature 0 when the file is viewed as a BuildEntry; other
    // features have no BuildEntry counterpart.
    if(baseClass == BuildEntry.class) {
      switch(derivedFeatureID) {
      case 2:
        return 0;
      default:
        return -1;
      }
    }
    return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
    if(baseClass == BuildEntry.class) {
      switch(baseFeatureID) {
      case 0:
        return 2;
      default:
        return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

  @Override
  public String toString() {
    // A proxy has no loaded state to show, so only the superclass text is used.
    if(eIsProxy())
      return super.toString();
    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (targetPath: "); //$NON-NLS-1$
    result.append(targetPath);
    result.append(')');
    return result.toString();
  }
}
