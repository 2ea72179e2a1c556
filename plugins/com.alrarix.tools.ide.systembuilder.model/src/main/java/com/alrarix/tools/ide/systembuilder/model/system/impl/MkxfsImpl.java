package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.TimestampStripKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.FlashFSKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Mkxfs</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkxfsImpl#getKind <em>Kind</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkxfsImpl#getRootDir <em>Root Dir</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkxfsImpl#getStripTimestamps <em>Strip Timestamps</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkxfsImpl#getVerbosity <em>Verbosity</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkxfsImpl#getBuildFile <em>Build File</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkxfsImpl#getFilesystem <em>Filesystem</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkxfsImpl#getMountPoint <em>Mount Point</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class MkxfsImpl extends ProcessStepImpl implements Mkxfs
{
	/**
	 * The default value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected static final ImageKind KIND_EDEFAULT = ImageKind.IFS;

	/**
	 * The cached value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected ImageKind kind = KIND_EDEFAULT;

	/**
	 * The default value of the '{@link #getRootDir() <em>Root Dir</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getRootDir()
	 * @generated
	 * @ordered
	 */
	protected static final Path ROOT_DIR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRootDir() <em>Root Dir</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getRootDir()
	 * @generated
	 * @ordered
	 */
	protected Path rootDir = ROOT_DIR_EDEFAULT;

	/**
	 * The default value of the '{@link #getStripTimestamps() <em>Strip Timestamps</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getStripTimestamps()
	 * @generated
	 * @ordered
	 */
	protected static final TimestampStripKind STRIP_TIMESTAMPS_EDEFAULT = TimestampStripKind.NONE;

	/**
	 * The cached value of the '{@link #getStripTimestamps() <em>Strip Timestamps</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getStripTimestamps()
	 * @generated
	 * @ordered
	 */
	protected TimestampStripKind stripTimestamps = STRIP_TIMESTAMPS_EDEFAULT;

	/**
	 * The default value of the '{@link #getVerbosity() <em>Verbosity</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getVerbosity()
	 * @generated
	 * @ordered
	 */
	protected static final int VERBOSITY_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getVerbosity() <em>Verbosity</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getVerbosity()
	 * @generated
	 * @ordered
	 */
	protected int verbosity = VERBOSITY_EDEFAULT;

	/**
	 * The cached value of the '{@link #getBuildFile() <em>Build File</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getBuildFile()
	 * @generated
	 * @ordered
	 */
	protected SourceBuildFile buildFile;

	/**
	 * The default value of the '{@link #getFilesystem() <em>Filesystem</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getFilesystem()
	 * @generated
	 * @ordered
	 */
	protected static final FlashFSKind FILESYSTEM_EDEFAULT = FlashFSKind.NONE;

	/**
	 * The cached value of the '{@link #getFilesystem() <em>Filesystem</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getFilesystem()
	 * @generated
	 * @ordered
	 */
	protected FlashFSKind filesystem = FILESYSTEM_EDEFAULT;

	/**
	 * The default value of the '{@link #getMountPoint() <em>Mount Point</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getMountPoint()
	 * @generated
	 * @ordered
	 */
	protected static final Path MOUNT_POINT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMountPoint() <em>Mount Point</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #getMountPoint()
	 * @generated
	 * @ordered
	 */
	protected Path mountPoint = MOUNT_POINT_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MkxfsImpl()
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
		return SystemPackage.Literals.MKXFS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public ImageKind getKind()
	{
		return kind;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setKind(ImageKind newKind)
	{
		ImageKind oldKind = kind;
		kind = newKind == null ? KIND_EDEFAULT : newKind;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldKind, kind));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Path getRootDir()
	{
		return rootDir;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setRootDir(Path newRootDir)
	{
		Path oldRootDir = rootDir;
		rootDir = newRootDir;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldRootDir, rootDir));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public TimestampStripKind getStripTimestamps()
	{
		return stripTimestamps;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setStripTimestamps(TimestampStripKind newStripTimestamps)
	{
		TimestampStripKind oldStripTimestamps = stripTimestamps;
		stripTimestamps = newStripTimestamps == null ? STRIP_TIMESTAMPS_EDEFAULT : newStripTimestamps;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldStripTimestamps, stripTimestamps));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int getVerbosity()
	{
		return verbosity;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setVerbosity(int newVerbosity)
	{
		int oldVerbosity = verbosity;
		verbosity = newVerbosity;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldVerbosity, verbosity));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public SourceBuildFile getBuildFile()
	{
		if (buildFile != null && buildFile.eIsProxy())
		{
			InternalEObject oldBuildFile = (InternalEObject)buildFile;
			buildFile = (SourceBuildFile)eResolveProxy(oldBuildFile);
			if (buildFile != oldBuildFile)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 8, oldBuildFile, buildFile));
			}
		}
		return buildFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SourceBuildFile basicGetBuildFile()
	{
		return buildFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setBuildFile(SourceBuildFile newBuildFile)
	{
		SourceBuildFile oldBuildFile = buildFile;
		buildFile = newBuildFile;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldBuildFile, buildFile));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EList<SourceFile> getSourceFile()
	{
		return EcoreUtil2.<SourceFile>ecoreSingleton(this, SystemPackage.Literals.PROCESS_STEP__SOURCE_FILE, SystemPackage.Literals.MKXFS__BUILD_FILE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public FlashFSKind getFilesystem()
	{
		return filesystem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setFilesystem(FlashFSKind newFilesystem)
	{
		FlashFSKind oldFilesystem = filesystem;
		filesystem = newFilesystem == null ? FILESYSTEM_EDEFAULT : newFilesystem;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldFilesystem, filesystem));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Path getMountPoint()
	{
		return mountPoint;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setMountPoint(Path newMountPoint)
	{
		Path oldMountPoint = mountPoint;
		mountPoint = newMountPoint;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldMountPoint, mountPoint));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 4:
				return getKind();
			case 5:
				return getRootDir();
			case 6:
				return getStripTimestamps();
			case 7:
				return getVerbosity();
			case 8:
				if (resolve) return getBuildFile();
				return basicGetBuildFile();
			case 9:
				return getFilesystem();
			case 10:
				return getMountPoint();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 4:
				setKind((ImageKind)newValue);
				return;
			case 5:
				setRootDir((Path)newValue);
				return;
			case 6:
				setStripTimestamps((TimestampStripKind)newValue);
				return;
			case 7:
				setVerbosity((Integer)newValue);
				return;
			case 8:
				setBuildFile((SourceBuildFile)newValue);
				return;
			case 9:
				setFilesystem((FlashFSKind)newValue);
				return;
			case 10:
				setMountPoint((Path)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 4:
				setKind(KIND_EDEFAULT);
				return;
			case 5:
				setRootDir(ROOT_DIR_EDEFAULT);
				return;
			case 6:
				setStripTimestamps(STRIP_TIMESTAMPS_EDEFAULT);
				return;
			case 7:
				setVerbosity(VERBOSITY_EDEFAULT);
				return;
			case 8:
				setBuildFile((SourceBuildFile)null);
				return;
			case 9:
				setFilesystem(FILESYSTEM_EDEFAULT);
				return;
			case 10:
				setMountPoint(MOUNT_POINT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 4:
				return kind != KIND_EDEFAULT;
			case 5:
				return ROOT_DIR_EDEFAULT == null ? rootDir != null : !ROOT_DIR_EDEFAULT.equals(rootDir);
			case 6:
				return stripTimestamps != STRIP_TIMESTAMPS_EDEFAULT;
			case 7:
				return verbosity != VERBOSITY_EDEFAULT;
			case 8:
				return buildFile != null;
			case 9:
				return filesystem != FILESYSTEM_EDEFAULT;
			case 10:
				return MOUNT_POINT_EDEFAULT == null ? mountPoint != null : !MOUNT_POINT_EDEFAULT.equals(mountPoint);
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (kind: ");
		result.append(kind);
		result.append(", rootDir: ");
		result.append(rootDir);
		result.append(", stripTimestamps: ");
		result.append(stripTimestamps);
		result.append(", verbosity: ");
		result.append(verbosity);
		result.append(", filesystem: ");
		result.append(filesystem);
		result.append(", mountPoint: ");
		result.append(mountPoint);
		result.append(')');
		return result.toString();
	}

} //MkxfsImpl
