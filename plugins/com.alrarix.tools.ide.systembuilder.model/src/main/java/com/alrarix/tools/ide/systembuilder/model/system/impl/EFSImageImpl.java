package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.EFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>EFS Image</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.EFSImageImpl#getMountPoint <em>Mount Point</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.EFSImageImpl#getBlockSize <em>Block Size</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.EFSImageImpl#getSpareBlocks <em>Spare Blocks</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.EFSImageImpl#getMinSize <em>Min Size</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.EFSImageImpl#getMaxSize <em>Max Size</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class EFSImageImpl extends ImageImpl implements EFSImage 
{
	/**
	 * The default value of the '{@link #getMountPoint() <em>Mount Point</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getMountPoint()
	 * @generated
	 * @ordered
	 */
	protected static final Path MOUNT_POINT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMountPoint() <em>Mount Point</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getMountPoint()
	 * @generated
	 * @ordered
	 */
	protected Path mountPoint = MOUNT_POINT_EDEFAULT;

	/**
	 * The default value of the '{@link #getBlockSize() <em>Block Size</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getBlockSize()
	 * @generated
	 * @ordered
	 */
	protected static final MemorySize BLOCK_SIZE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBlockSize() <em>Block Size</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getBlockSize()
	 * @generated
	 * @ordered
	 */
	protected MemorySize blockSize = BLOCK_SIZE_EDEFAULT;

	/**
	 * The default value of the '{@link #getSpareBlocks() <em>Spare Blocks</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getSpareBlocks()
	 * @generated
	 * @ordered
	 */
	protected static final int SPARE_BLOCKS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getSpareBlocks() <em>Spare Blocks</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getSpareBlocks()
	 * @generated
	 * @ordered
	 */
	protected int spareBlocks = SPARE_BLOCKS_EDEFAULT;

	/**
	 * The default value of the '{@link #getMinSize() <em>Min Size</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getMinSize()
	 * @generated
	 * @ordered
	 */
	protected static final MemorySize MIN_SIZE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMinSize() <em>Min Size</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getMinSize()
	 * @generated
	 * @ordered
	 */
	protected MemorySize minSize = MIN_SIZE_EDEFAULT;

	/**
	 * The default value of the '{@link #getMaxSize() <em>Max Size</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getMaxSize()
	 * @generated
	 * @ordered
	 */
	protected static final MemorySize MAX_SIZE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMaxSize() <em>Max Size</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getMaxSize()
	 * @generated
	 * @ordered
	 */
	protected MemorySize maxSize = MAX_SIZE_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EFSImageImpl() 
	{
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() 
	{
		return SystemPackage.Literals.EFS_IMAGE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Path getMountPoint()
	{
		return mountPoint;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setMountPoint( Path newMountPoint ) 
	{
		Path oldMountPoint = mountPoint;
		mountPoint = newMountPoint;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 26, oldMountPoint, mountPoint ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MemorySize getBlockSize() 
	{
		return blockSize;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setBlockSize( MemorySize newBlockSize ) 
	{
		MemorySize oldBlockSize = blockSize;
		blockSize = newBlockSize;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 27, oldBlockSize, blockSize ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int getSpareBlocks() 
	{
		return spareBlocks;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setSpareBlocks( int newSpareBlocks ) 
	{
		int oldSpareBlocks = spareBlocks;
		spareBlocks = newSpareBlocks;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 28, oldSpareBlocks, spareBlocks ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MemorySize getMinSize() 
	{
		return minSize;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setMinSize( MemorySize newMinSize ) 
	{
		MemorySize oldMinSize = minSize;
		minSize = newMinSize;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 29, oldMinSize, minSize ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MemorySize getMaxSize() 
	{
		return maxSize;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setMaxSize( MemorySize newMaxSize ) 
	{
		MemorySize oldMaxSize = maxSize;
		maxSize = newMaxSize;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 30, oldMaxSize, maxSize ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ImageKind getKind() 
	{
		return ImageKind.EFS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet( int featureID, boolean resolve, boolean coreType )
	{
		switch ( featureID ) 
		{
			case 26:
				return getMountPoint();
			case 27:
				return getBlockSize();
			case 28:
				return getSpareBlocks();
			case 29:
				return getMinSize();
			case 30:
				return getMaxSize();
		}
		return super.eGet( featureID, resolve, coreType );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet( int featureID, Object newValue ) 
	{
		switch ( featureID )
		{
			case 26:
				setMountPoint((Path)newValue);
				return;
			case 27:
				setBlockSize((MemorySize)newValue);
				return;
			case 28:
				setSpareBlocks((Integer)newValue);
				return;
			case 29:
				setMinSize((MemorySize)newValue);
				return;
			case 30:
				setMaxSize((MemorySize)newValue);
				return;
		}
		super.eSet( featureID, newValue );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset( int featureID )
	{
		switch ( featureID )
		{
			case 26:
				setMountPoint(MOUNT_POINT_EDEFAULT);
				return;
			case 27:
				setBlockSize(BLOCK_SIZE_EDEFAULT);
				return;
			case 28:
				setSpareBlocks(SPARE_BLOCKS_EDEFAULT);
				return;
			case 29:
				setMinSize(MIN_SIZE_EDEFAULT);
				return;
			case 30:
				setMaxSize(MAX_SIZE_EDEFAULT);
				return;
		}
		super.eUnset( featureID );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet( int featureID ) 
	{
		switch ( featureID )
		{
			case 26:
				return MOUNT_POINT_EDEFAULT == null ? mountPoint != null : !MOUNT_POINT_EDEFAULT.equals(mountPoint);
			case 27:
				return BLOCK_SIZE_EDEFAULT == null ? blockSize != null : !BLOCK_SIZE_EDEFAULT.equals(blockSize);
			case 28:
				return spareBlocks != SPARE_BLOCKS_EDEFAULT;
			case 29:
				return MIN_SIZE_EDEFAULT == null ? minSize != null : !MIN_SIZE_EDEFAULT.equals(minSize);
			case 30:
				return MAX_SIZE_EDEFAULT == null ? maxSize != null : !MAX_SIZE_EDEFAULT.equals(maxSize);
		}
		return super.eIsSet( featureID );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() 
	{
		if ( eIsProxy() ) 
		{
			return super.toString();
		}
		StringBuffer result = new StringBuffer( super.toString() );
		result.append( " (mountPoint: " );
		result.append(mountPoint);
		result.append(", blockSize: ");
		result.append(blockSize);
		result.append(", spareBlocks: ");
		result.append(spareBlocks);
		result.append(", minSize: ");
		result.append(minSize);
		result.append(", maxSize: ");
		result.append(maxSize);
		result.append( ')' );
		return result.toString();
	}

} // EFSImageImpl
