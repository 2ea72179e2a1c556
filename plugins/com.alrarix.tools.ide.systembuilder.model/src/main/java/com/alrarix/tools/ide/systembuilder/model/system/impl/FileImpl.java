/*
 * Represents one file entry of the system model: a target path, a source path, a binary kind,
 * inline contents, a type kind, a contained list of commands, and an optional owning image. When
 * no target path is set explicitly, getTargetPath derives one from the last segment of the source
 * path, and setSourcePath sends a feature 16 notification when that derived value changes.
 * getBinary computes the binary kind on demand through a BinaryKindProvider adapter, and changes
 * to the source path or the type discard the result. The explicit set-state of target path,
 * contents and type is kept in eFlags bits 16 to 18, while the binary kind has its own boolean.
 * Reflective access maps feature IDs 16 to 22 onto these accessors and passes every other ID to
 * AtomImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.google.common.base.Objects;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

import java.util.Collection;
import java.util.EnumSet;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>File</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FileImpl#getTargetPath <em>Target Path</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FileImpl#getSourcePath <em>Source Path</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FileImpl#getBinary <em>Binary</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FileImpl#getContents <em>Contents</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FileImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FileImpl#getCommand <em>Command</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.FileImpl#getImage <em>Image</em>}</li>
 * </ul>
 */
public class FileImpl extends AtomImpl implements File, File.Internal
{
  /**
   * The default value of the '{@link #getTargetPath() <em>Target Path</em>}' attribute.
   * @see #getTargetPath()
   */
  protected static final Path TARGET_PATH_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getTargetPath() <em>Target Path</em>}' attribute.
   * @see #getTargetPath()
   */
  protected Path targetPath = TARGET_PATH_EDEFAULT;

  /**
   * The flag bit that records whether the Target Path attribute has been set.
   */
  protected static final int TARGET_PATH_ESETFLAG = 1 << 16;

  /**
   * The default value of the '{@link #getSourcePath() <em>Source Path</em>}' attribute.
   * @see #getSourcePath()
   */
  protected static final Path SOURCE_PATH_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getSourcePath() <em>Source Path</em>}' attribute.
   * @see #getSourcePath()
   */
  protected Path sourcePath = SOURCE_PATH_EDEFAULT;

  /**
   * The default value of the '{@link #getBinary() <em>Binary</em>}' attribute.
   * @see #getBinary()
   */
  protected static final BinaryKind BINARY_EDEFAULT = BinaryKind.NONE;

  /**
   * The cached value of the '{@link #getBinary() <em>Binary</em>}' attribute.
   * @see #getBinary()
   */
  protected BinaryKind binary = BINARY_EDEFAULT;

  /**
   * The default value of the '{@link #getContents() <em>Contents</em>}' attribute.
   * @see #getContents()
   */
  protected static final String CONTENTS_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getContents() <em>Contents</em>}' attribute.
   * @see #getContents()
   */
  protected String contents = CONTENTS_EDEFAULT;

  /**
   * The flag bit that records whether the Contents attribute has been set.
   */
  protected static final int CONTENTS_ESETFLAG = 1 << 17;

  /**
   * The default value of the '{@link #getType() <em>Type</em>}' attribute.
   * @see #getType()
   */
  protected static final TypeKind TYPE_EDEFAULT = TypeKind.FILE;

  /**
   * The type kinds for which a non-inline file is a host file.
   */
  protected static final EnumSet<TypeKind> HOST_FILE_KINDS = EnumSet.of(TypeKind.FILE);

  /**
   * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
   * @see #getType()
   */
  protected TypeKind type = TYPE_EDEFAULT;

  /**
   * The flag bit that records whether the Type attribute has been set.
   */
  protected static final int TYPE_ESETFLAG = 1 << 18;

  /**
   * The cached value of the '{@link #getCommand() <em>Command</em>}' containment reference list.
   * @see #getCommand()
   */
  protected EList<SimpleCommand> command;

  protected FileImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return SystemPackage.Literals.FILE;
  }

  /**
   * Returns the stored field as is, without deriving anything from the source path.
   */
  private Path getTargetPathGen()
  {
    return targetPath;
  }

  /**
   * Returns the explicit target path if set; otherwise derives one from the
   * last segment of the source path.
   */
  public Path getTargetPath()
  {
    Path result;

    // Only the flag decides this, so a target path explicitly set to null is returned as null and
    // is not derived.
    if (isSetTargetPath())
    {
      result = getTargetPathGen();
    }
    else
    {
      result = getSourcePath();
      // A null or empty source path is returned unchanged. For example, a source path whose last
      // segment is app.bin yields a new target path built from app.bin alone.
      if (result != null && !result.isEmpty())
      {
        result = Path.newTargetPath(result.lastSegment());
      }
    }

    return result;
  }

  public void setTargetPath(Path newTargetPath)
  {
    Path oldTargetPath = targetPath;
    targetPath = newTargetPath;
    // The old flag is read before the bit is set, so the notification reports an unset-to-set
    // change only on the first explicit set.
    boolean oldTargetPathESet = (eFlags & TARGET_PATH_ESETFLAG) != 0;
    eFlags |= TARGET_PATH_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 16, oldTargetPath, targetPath, !oldTargetPathESet));
  }

  public void unsetTargetPath()
  {
    Path oldTargetPath = targetPath;
    // The flag is captured before it is cleared, so the UNSET notification reports a set-state
    // change only when the value had been set.
    boolean oldTargetPathESet = (eFlags & TARGET_PATH_ESETFLAG) != 0;
    targetPath = TARGET_PATH_EDEFAULT;
    eFlags &= ~TARGET_PATH_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 16, oldTargetPath, TARGET_PATH_EDEFAULT, oldTargetPathESet));
  }

  public boolean isSetTargetPath()
  {
    return (eFlags & TARGET_PATH_ESETFLAG) != 0;
  }

  public Path getSourcePath()
  {
    return sourcePath;
  }

  /**
   * Assigns the source path and sends the plain feature 17 notification. setSourcePath adds the
   * side effects on top of it.
   */
  private void setSourcePathGen(Path newSourcePath)
  {
    Path oldSourcePath = sourcePath;
    sourcePath = newSourcePath;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 17, oldSourcePath, sourcePath));
  }

  /**
   * Sets the source path, resets the cached binary kind when the path changes,
   * and notifies a change of the derived target path.
   */
  public synchronized void setSourcePath(Path value)
  {
    // Both old values must be read before the change, because getTargetPath derives its result
    // from sourcePath.
    Path oldPath = sourcePath;
    Path oldTargetPath = getTargetPath();
    setSourcePathGen(value);
    // The comparison is null-safe. A new path discards the cached binary kind so that the next
    // getBinary recomputes it.
    if (!Objects.equal(oldPath, value)) unsetBinaryKind();

    // An explicit target path does not depend on the source, so only a derived one can need this
    // extra notification. It is sent with isSetChange false because the explicit state does not
    // change.
    if (!isSetTargetPath()) {
      Path newTargetPath = getTargetPath();
      // If both source paths end in the same segment, the derived target path stays equal and no
      // notification is sent.
      if (!Objects.equal(oldTargetPath, newTargetPath) && eNotificationRequired()) {
        eNotify(new ENotificationImpl(this, Notification.SET, 16, oldTargetPath, newTargetPath, false));
      }
    }
  }

  /**
   * This flag is kept apart from eFlags. While it is false, getBinary calls updateBinaryKind
   * again.
   */
  private boolean isSetBinary;

  /**
   * Returns the binary kind, computing it on first access.
   */
  public synchronized BinaryKind getBinary()
  {
    // If no provider runs, or the type is not FILE, the flag stays false. Each call then retries
    // and returns the current value, which is NONE after unsetBinaryKind.
    if (!isSetBinary)
    {
      updateBinaryKind();
    }
    return binary;
  }

  public void updateBinaryKind()
  {
    // The provider is consulted only for FILE entries. For other types the binary kind is left as
    // it is.
    if (getType() == TypeKind.FILE)
    {
      // A null result means no provider adapter is registered, and nothing changes.
      final BinaryKindProvider provider = EcoreUtil2.getRegisteredAdapter(this, BinaryKindProvider.class);
      if (provider != null)
      {
        // The provider gets the source path, this file and a callback. The callback goes through
        // setBinary, which stores the kind, marks it set and sends a notification.
        provider.updateBinaryKind(getSourcePath(), this, new BinaryKindProvider.Updater()
          {
            public void setBinaryKind(BinaryKind kind)
            {
              setBinary(kind);
            }
        });
      }
    }
  }

  protected synchronized void setBinary(BinaryKind newBinary)
  {
    // The notification flags an unset-to-set change when no kind had been recorded before.
    boolean wasSet = isSetBinary;
    isSetBinary = true;
    BinaryKind oldBinary = binary;
    binary = newBinary;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 18, oldBinary, binary, !wasSet));
  }

  /**
   * Called when the source path or type changes. It resets the kind to NONE and clears the flag,
   * which forces recomputation on the next getBinary.
   */
  protected synchronized void unsetBinaryKind()
  {
    boolean wasSet = isSetBinary;
    isSetBinary = false;
    BinaryKind oldBinary = binary;
    binary = BINARY_EDEFAULT;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 18, oldBinary, BINARY_EDEFAULT, wasSet));
  }

  public String getContents()
  {
    return contents;
  }

  public void setContents(String newContents)
  {
    String oldContents = contents;
    contents = newContents;
    boolean oldContentsESet = (eFlags & CONTENTS_ESETFLAG) != 0;
    eFlags |= CONTENTS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 19, oldContents, contents, !oldContentsESet));
  }

  public void unsetContents()
  {
    String oldContents = contents;
    boolean oldContentsESet = (eFlags & CONTENTS_ESETFLAG) != 0;
    contents = CONTENTS_EDEFAULT;
    eFlags &= ~CONTENTS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 19, oldContents, CONTENTS_EDEFAULT, oldContentsESet));
  }

  public boolean isSetContents()
  {
    return (eFlags & CONTENTS_ESETFLAG) != 0;
  }

  public TypeKind getType()
  {
    return type;
  }

  private void setTypeGen(TypeKind newType)
  {
    TypeKind oldType = type;
    // A null argument stores FILE, but the attribute still counts as explicitly set.
    type = newType == null ? TYPE_EDEFAULT : newType;
    boolean oldTypeESet = (eFlags & TYPE_ESETFLAG) != 0;
    eFlags |= TYPE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 20, oldType, type, !oldTypeESet));
  }

  public synchronized void setType(TypeKind newType)
  {
    TypeKind oldType = type;
    setTypeGen(newType);
    // A change of type discards the cached binary kind, because updateBinaryKind only consults the
    // provider for FILE.
    if (oldType != newType) unsetBinaryKind();
  }

  public void unsetType()
  {
    TypeKind oldType = type;
    boolean oldTypeESet = (eFlags & TYPE_ESETFLAG) != 0;
    type = TYPE_EDEFAULT;
    eFlags &= ~TYPE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 20, oldType, TYPE_EDEFAULT, oldTypeESet));
  }

  public boolean isSetType()
  {
    return (eFlags & TYPE_ESETFLAG) != 0;
  }

  public EList<SimpleCommand> getCommand()
  {
    if (command == null)
    {
      // The list is created on first access. Its containment uses feature ID 21, so added commands
      // get this file as their container.
      command = new EObjectContainmentEList<SimpleCommand>(SimpleCommand.class, this, 21);
    }
    return command;
  }

  public IFSImage getImage()
  {
    // A file held by some other container feature reports no image.
    if (eContainerFeatureID() != 22) return null;
    return (IFSImage)eContainer();
  }

  public NotificationChain basicSetImage(IFSImage newImage, NotificationChain msgs)
  {
    msgs = eBasicSetContainer((InternalEObject)newImage, 22, msgs);
    return msgs;
  }

  public void setImage(IFSImage newImage)
  {
    // Rewiring happens when the target differs from the current container, or when it is the same
    // object but the file is held through another feature. Otherwise only a touch notification is
    // sent.
    if (newImage != eInternalContainer() || (eContainerFeatureID() != 22 && newImage != null))
    {
      // Rejects a target that is this file itself or is contained within it.
      if (EcoreUtil.isAncestor(this, newImage))
        throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
      NotificationChain msgs = null;
      // The file detaches from its old container, is added to the new image's feature 31 list, and
      // then records its container. The collected notifications are dispatched together at the
      // end.
      if (eInternalContainer() != null)
        msgs = eBasicRemoveFromContainer(msgs);
      if (newImage != null)
        msgs = ((InternalEObject)newImage).eInverseAdd(this, 31, IFSImage.class, msgs);
      msgs = basicSetImage(newImage, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 22, newImage, newImage));
  }

  /**
   * Explicitly set contents, even null, or at least one command makes the file inline.
   */
  public boolean isInline()
  {
    return isSetContents() || !getCommand().isEmpty();
  }

  /**
   * The file is true here exactly when it is contained in an image through feature 22.
   */
  public boolean isIFSBootstrap() {
    return getImage() != null;
  }

  @Override
  public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 22:
        // Reached when the image's feature 31 list adopts this file. The file first leaves its
        // previous container, so it never has two owners.
        if (eInternalContainer() != null)
          msgs = eBasicRemoveFromContainer(msgs);
        return basicSetImage((IFSImage)otherEnd, msgs);
    }
    return super.eInverseAdd(otherEnd, featureID, msgs);
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 21:
        // Removes a command from the containment list without sending another inverse call back.
        return ((InternalEList<?>)getCommand()).basicRemove(otherEnd, msgs);
      case 22:
        return basicSetImage(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs)
  {
    switch (eContainerFeatureID())
    {
      case 22:
        // On leaving an image, the image is asked to drop this file from its feature 31 list.
        return eInternalContainer().eInverseRemove(this, 31, IFSImage.class, msgs);
    }
    return super.eBasicRemoveFromContainerFeature(msgs);
  }

  public boolean isHostFile() {
    // A host file is a non-inline file whose type is FILE. Any inline content or command excludes
    // it.
    return !isInline() && HOST_FILE_KINDS.contains(getType());
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 16:
        return getTargetPath();
      case 17:
        return getSourcePath();
      case 18:
        // Reflective reads of the binary kind go through getBinary, so they trigger the on-demand
        // computation.
        return getBinary();
      case 19:
        return getContents();
      case 20:
        return getType();
      case 21:
        return getCommand();
      case 22:
        return getImage();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    // The binary kind (18) has no case here, so setting it reflectively falls through to the
    // superclass.
    switch (featureID)
    {
      case 16:
        setTargetPath((Path)newValue);
        return;
      case 17:
        setSourcePath((Path)newValue);
        return;
      case 19:
        setContents((String)newValue);
        return;
      case 20:
        setType((TypeKind)newValue);
        return;
      case 21:
        getCommand().clear();
        // The list is cleared and then refilled, so the given collection replaces its contents.
        getCommand().addAll((Collection<? extends SimpleCommand>)newValue);
        return;
      case 22:
        setImage((IFSImage)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 16:
        unsetTargetPath();
        return;
      case 17:
        // The source path is unset by assigning null. This also discards the binary kind and may
        // notify a change of the derived target path.
        setSourcePath(SOURCE_PATH_EDEFAULT);
        return;
      case 19:
        unsetContents();
        return;
      case 20:
        unsetType();
        return;
      case 21:
        getCommand().clear();
        return;
      case 22:
        setImage((IFSImage)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 16:
        return isSetTargetPath();
      case 17:
        return SOURCE_PATH_EDEFAULT == null ? sourcePath != null : !SOURCE_PATH_EDEFAULT.equals(sourcePath);
      case 18:
        // This compares with NONE and ignores isSetBinary, so a computed kind of NONE counts as
        // unset.
        return binary != BINARY_EDEFAULT;
      case 19:
        return isSetContents();
      case 20:
        return isSetType();
      case 21:
        // This checks the field directly and does not create an empty list.
        return command != null && !command.isEmpty();
      case 22:
        return getImage() != null;
    }
    return super.eIsSet(featureID);
  }

  @Override
  public String toString()
  {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (targetPath: ");
    // Attributes that were never set explicitly print as <unset> instead of their default value.
    if ((eFlags & TARGET_PATH_ESETFLAG) != 0) result.append(targetPath); else result.append("<unset>");
    result.append(", sourcePath: ");
    result.append(sourcePath);
    result.append(", binary: ");
    result.append(binary);
    result.append(", contents: ");
    if ((eFlags & CONTENTS_ESETFLAG) != 0) result.append(contents); else result.append("<unset>");
    result.append(", type: ");
    if ((eFlags & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
    result.append(')');
    return result.toString();
  }

} //FileImpl
