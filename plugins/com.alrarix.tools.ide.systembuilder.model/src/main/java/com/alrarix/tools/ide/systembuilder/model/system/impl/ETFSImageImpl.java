package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.ETFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>ETFS Image</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ETFSImageImpl#getBlockSize <em>Block Size</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ETFSImageImpl#getBlocks <em>Blocks</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ETFSImageImpl#getClusterSize <em>Cluster Size</em>}</li>
 * </ul>
 */
public class ETFSImageImpl extends ImageImpl implements ETFSImage
{
  /**
   * The default value of the '{@link #getBlockSize() <em>Block Size</em>}' attribute.
   * @see #getBlockSize()
   */
  protected static final MemorySize BLOCK_SIZE_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getBlockSize() <em>Block Size</em>}' attribute.
   * @see #getBlockSize()
   */
  protected MemorySize blockSize = BLOCK_SIZE_EDEFAULT;

  /**
   * The default value of the '{@link #getBlocks() <em>Blocks</em>}' attribute.
   * @see #getBlocks()
   */
  protected static final int BLOCKS_EDEFAULT = 0;

  /**
   * The cached value of the '{@link #getBlocks() <em>Blocks</em>}' attribute.
   * @see #getBlocks()
   */
  protected int blocks = BLOCKS_EDEFAULT;

  /**
   * The default value of the '{@link #getClusterSize() <em>Cluster Size</em>}' attribute.
   * @see #getClusterSize()
   */
  protected static final MemorySize CLUSTER_SIZE_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getClusterSize() <em>Cluster Size</em>}' attribute.
   * @see #getClusterSize()
   */
  protected MemorySize clusterSize = CLUSTER_SIZE_EDEFAULT;

  protected ETFSImageImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return SystemPackage.Literals.ETFS_IMAGE;
  }

  public MemorySize getBlockSize()
  {
    return blockSize;
  }

  /**
   * Listeners get a SET notification only when someone is listening. Feature ID 26 here must match
   * the cases in eGet, eSet, eUnset and eIsSet below.
   */
  public void setBlockSize(MemorySize newBlockSize)
  {
    MemorySize oldBlockSize = blockSize;
    blockSize = newBlockSize;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 26, oldBlockSize, blockSize));
  }

  public int getBlocks()
  {
    return blocks;
  }

  /**
   * Blocks is a primitive with no separate set flag, so explicitly setting 0 looks the same as
   * never setting it, and eIsSet reports false.
   */
  public void setBlocks(int newBlocks)
  {
    int oldBlocks = blocks;
    blocks = newBlocks;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 27, oldBlocks, blocks));
  }

  public MemorySize getClusterSize()
  {
    return clusterSize;
  }

  public void setClusterSize(MemorySize newClusterSize)
  {
    MemorySize oldClusterSize = clusterSize;
    clusterSize = newClusterSize;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 28, oldClusterSize, clusterSize));
  }


  /**
   * Returns the image format kind, which is always ETFS.
   */
  public ImageKind getKind()
  {
    return ImageKind.ETFS;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    // Feature IDs 26 to 28 belong to this class; any other ID falls through to ImageImpl.
    switch (featureID)
    {
      case 26:
        return getBlockSize();
      case 27:
        return getBlocks();
      case 28:
        return getClusterSize();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 26:
        setBlockSize((MemorySize)newValue);
        return;
      case 27:
        // Unboxing the Integer throws NullPointerException when newValue is null.
        setBlocks((Integer)newValue);
        return;
      case 28:
        setClusterSize((MemorySize)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Unsetting restores the defaults: null for both sizes and 0 for blocks, each through its
      // setter so listeners still hear of it.
      case 26:
        setBlockSize(BLOCK_SIZE_EDEFAULT);
        return;
      case 27:
        setBlocks(BLOCKS_EDEFAULT);
        return;
      case 28:
        setClusterSize(CLUSTER_SIZE_EDEFAULT);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 26:
        // With a null default, a size counts as set whenever it is non-null.
        return BLOCK_SIZE_EDEFAULT == null ? blockSize != null : !BLOCK_SIZE_EDEFAULT.equals(blockSize);
      case 27:
        return blocks != BLOCKS_EDEFAULT;
      case 28:
        return CLUSTER_SIZE_EDEFAULT == null ? clusterSize != null : !CLUSTER_SIZE_EDEFAULT.equals(clusterSize);
    }
    return super.eIsSet(featureID);
  }

  @Override
  public String toString()
  {
    // A proxy prints only the superclass form, without attribute values.
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (blockSize: ");
    result.append(blockSize);
    result.append(", blocks: ");
    result.append(blocks);
    result.append(", clusterSize: ");
    result.append(clusterSize);
    result.append(')');
    return result.toString();
  }

} //ETFSImageImpl
