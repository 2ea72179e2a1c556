package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.AddressSpaceSpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesFactory;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>IFS Image</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getImage <em>Image</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getRam <em>Ram</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getCpu <em>Cpu</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getBootFileName <em>Boot File Name</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getFilterArg <em>Filter Arg</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getBootstrap <em>Bootstrap</em>}</li>
 * </ul>
 *
 * @generated
 */
public class IFSImageImpl extends ImageImpl implements IFSImage {
	/**
	 * The default value of the '{@link #getImage() <em>Image</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getImage()
	 * @generated
	 * @ordered
	 */
	protected static final AddressSpaceSpec IMAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getImage() <em>Image</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getImage()
	 * @generated
	 * @ordered
	 */
	protected AddressSpaceSpec image = IFSImageImpl.IMAGE_EDEFAULT;

	/**
	 * The flag representing whether the Image attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int IMAGE_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getRam() <em>Ram</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRam()
	 * @generated
	 * @ordered
	 */
	protected static final AddressSpaceSpec RAM_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRam() <em>Ram</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRam()
	 * @generated
	 * @ordered
	 */
	protected AddressSpaceSpec ram = IFSImageImpl.RAM_EDEFAULT;

	/**
	 * The flag representing whether the Ram attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int RAM_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getCpu() <em>Cpu</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCpu()
	 * @generated
	 * @ordered
	 */
	protected static final TargetCPU.Variant CPU_EDEFAULT = (TargetCPU.Variant)SystemBuilderPrimitiveTypesFactory.eINSTANCE.createFromString(SystemBuilderPrimitiveTypesPackage.eINSTANCE.getCPUKind(), "x86"); //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getCpu() <em>Cpu</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCpu()
	 * @generated
	 * @ordered
	 */
	protected TargetCPU.Variant cpu = IFSImageImpl.CPU_EDEFAULT;

	/**
	 * The flag representing whether the Cpu attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int CPU_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #getBootFileName() <em>Boot File Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBootFileName()
	 * @generated
	 * @ordered
	 */
	protected static final String BOOT_FILE_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBootFileName() <em>Boot File Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBootFileName()
	 * @generated
	 * @ordered
	 */
	protected String bootFileName = IFSImageImpl.BOOT_FILE_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Boot File Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int BOOT_FILE_NAME_ESETFLAG = 1 << 19;

	/**
	 * The cached value of the '{@link #getFilterArg() <em>Filter Arg</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFilterArg()
	 * @generated
	 * @ordered
	 */
	protected EList<String> filterArg;

	/**
	 * The cached value of the '{@link #getBootstrap() <em>Bootstrap</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBootstrap()
	 * @generated
	 * @ordered
	 */
	protected File bootstrap;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected IFSImageImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.IFS_IMAGE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public AddressSpaceSpec getImage() {
		return image;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setImage(AddressSpaceSpec newImage) {
		final AddressSpaceSpec oldImage = image;
		image = newImage;
		final boolean oldImageESet = (eFlags & IFSImageImpl.IMAGE_ESETFLAG) != 0;
		eFlags |= IFSImageImpl.IMAGE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.IFS_IMAGE__IMAGE, oldImage, image, !oldImageESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetImage() {
		final AddressSpaceSpec oldImage = image;
		final boolean oldImageESet = (eFlags & IFSImageImpl.IMAGE_ESETFLAG) != 0;
		image = IFSImageImpl.IMAGE_EDEFAULT;
		eFlags &= ~IFSImageImpl.IMAGE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, SystemPackage.IFS_IMAGE__IMAGE, oldImage, IFSImageImpl.IMAGE_EDEFAULT, oldImageESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetImage() {
		if ((eFlags & IFSImageImpl.IMAGE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public AddressSpaceSpec getRam() {
		return ram;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setRam(AddressSpaceSpec newRam) {
		final AddressSpaceSpec oldRam = ram;
		ram = newRam;
		final boolean oldRamESet = (eFlags & IFSImageImpl.RAM_ESETFLAG) != 0;
		eFlags |= IFSImageImpl.RAM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.IFS_IMAGE__RAM, oldRam, ram, !oldRamESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetRam() {
		final AddressSpaceSpec oldRam = ram;
		final boolean oldRamESet = (eFlags & IFSImageImpl.RAM_ESETFLAG) != 0;
		ram = IFSImageImpl.RAM_EDEFAULT;
		eFlags &= ~IFSImageImpl.RAM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, SystemPackage.IFS_IMAGE__RAM, oldRam, IFSImageImpl.RAM_EDEFAULT, oldRamESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRam() {
		if ((eFlags & IFSImageImpl.RAM_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public TargetCPU.Variant getCpu() {
		return cpu;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setCpu(TargetCPU.Variant newCpu) {
		this.setCpuGen((newCpu == null) || newCpu.isNull() ? IFSImageImpl.CPU_EDEFAULT : newCpu);
	}

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getCpu <em>Cpu</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newCpu the new value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.impl.IFSImageImpl#getCpu <em>Cpu</em>}' attribute.
	 * @see #getCpu()
	 * @generated
	 */
	private void setCpuGen(TargetCPU.Variant newCpu) {
		final TargetCPU.Variant oldCpu = cpu;
		cpu = newCpu;
		final boolean oldCpuESet = (eFlags & IFSImageImpl.CPU_ESETFLAG) != 0;
		eFlags |= IFSImageImpl.CPU_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.IFS_IMAGE__CPU, oldCpu, cpu, !oldCpuESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCpu() {
		final TargetCPU.Variant oldCpu = cpu;
		final boolean oldCpuESet = (eFlags & IFSImageImpl.CPU_ESETFLAG) != 0;
		cpu = IFSImageImpl.CPU_EDEFAULT;
		eFlags &= ~IFSImageImpl.CPU_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, SystemPackage.IFS_IMAGE__CPU, oldCpu, IFSImageImpl.CPU_EDEFAULT, oldCpuESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCpu() {
		if ((eFlags & IFSImageImpl.CPU_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getBootFileName() {
		return bootFileName;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setBootFileName(String newBootFileName) {
		final String oldBootFileName = bootFileName;
		bootFileName = newBootFileName;
		final boolean oldBootFileNameESet = (eFlags & IFSImageImpl.BOOT_FILE_NAME_ESETFLAG) != 0;
		eFlags |= IFSImageImpl.BOOT_FILE_NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.IFS_IMAGE__BOOT_FILE_NAME, oldBootFileName, bootFileName, !oldBootFileNameESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetBootFileName() {
		final String oldBootFileName = bootFileName;
		final boolean oldBootFileNameESet = (eFlags & IFSImageImpl.BOOT_FILE_NAME_ESETFLAG) != 0;
		bootFileName = IFSImageImpl.BOOT_FILE_NAME_EDEFAULT;
		eFlags &= ~IFSImageImpl.BOOT_FILE_NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, SystemPackage.IFS_IMAGE__BOOT_FILE_NAME, oldBootFileName, IFSImageImpl.BOOT_FILE_NAME_EDEFAULT, oldBootFileNameESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetBootFileName() {
		if ((eFlags & IFSImageImpl.BOOT_FILE_NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<String> getFilterArg() {
		if (filterArg == null) {
			filterArg = new EDataTypeUniqueEList.Unsettable<String>(String.class, this, SystemPackage.IFS_IMAGE__FILTER_ARG);
		}
		return filterArg;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetFilterArg() {
		if(filterArg != null){
			((InternalEList.Unsettable<?>)filterArg).unset();
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetFilterArg() {
		return (filterArg != null) && ((InternalEList.Unsettable<?>)filterArg).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public File getBootstrap() {
		return bootstrap;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetBootstrap(File newBootstrap, NotificationChain msgs) {
		File oldBootstrap = bootstrap;
		bootstrap = newBootstrap;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, SystemPackage.IFS_IMAGE__BOOTSTRAP, oldBootstrap, newBootstrap);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setBootstrap(File newBootstrap) {
		if (newBootstrap != bootstrap) {
			NotificationChain msgs = null;
			if (bootstrap != null)
				msgs = ((InternalEObject)bootstrap).eInverseRemove(this, 22, File.class, msgs);
			if (newBootstrap != null)
				msgs = ((InternalEObject)newBootstrap).eInverseAdd(this, 22, File.class, msgs);
			msgs = basicSetBootstrap(newBootstrap, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.IFS_IMAGE__BOOTSTRAP, newBootstrap, newBootstrap));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.IFS_IMAGE__BOOTSTRAP:
				if (bootstrap != null)
					msgs = ((InternalEObject)bootstrap).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - SystemPackage.IFS_IMAGE__BOOTSTRAP, null, msgs);
				return basicSetBootstrap((File)otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.IFS_IMAGE__BOOTSTRAP:
				return basicSetBootstrap(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public ImageKind getKind() {
		return ImageKind.IFS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.IFS_IMAGE__IMAGE:
				return getImage();
			case SystemPackage.IFS_IMAGE__RAM:
				return getRam();
			case SystemPackage.IFS_IMAGE__CPU:
				return getCpu();
			case SystemPackage.IFS_IMAGE__BOOT_FILE_NAME:
				return getBootFileName();
			case SystemPackage.IFS_IMAGE__FILTER_ARG:
				return getFilterArg();
			case SystemPackage.IFS_IMAGE__BOOTSTRAP:
				return getBootstrap();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.IFS_IMAGE__IMAGE:
				setImage((AddressSpaceSpec)newValue);
				return;
			case SystemPackage.IFS_IMAGE__RAM:
				setRam((AddressSpaceSpec)newValue);
				return;
			case SystemPackage.IFS_IMAGE__CPU:
				setCpu((TargetCPU.Variant)newValue);
				return;
			case SystemPackage.IFS_IMAGE__BOOT_FILE_NAME:
				setBootFileName((String)newValue);
				return;
			case SystemPackage.IFS_IMAGE__FILTER_ARG:
				getFilterArg().clear();
				getFilterArg().addAll((Collection<? extends String>)newValue);
				return;
			case SystemPackage.IFS_IMAGE__BOOTSTRAP:
				setBootstrap((File)newValue);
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
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.IFS_IMAGE__IMAGE:
				unsetImage();
				return;
			case SystemPackage.IFS_IMAGE__RAM:
				unsetRam();
				return;
			case SystemPackage.IFS_IMAGE__CPU:
				unsetCpu();
				return;
			case SystemPackage.IFS_IMAGE__BOOT_FILE_NAME:
				unsetBootFileName();
				return;
			case SystemPackage.IFS_IMAGE__FILTER_ARG:
				unsetFilterArg();
				return;
			case SystemPackage.IFS_IMAGE__BOOTSTRAP:
				setBootstrap((File)null);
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
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.IFS_IMAGE__IMAGE:
				return isSetImage();
			case SystemPackage.IFS_IMAGE__RAM:
				return isSetRam();
			case SystemPackage.IFS_IMAGE__CPU:
				return isSetCpu();
			case SystemPackage.IFS_IMAGE__BOOT_FILE_NAME:
				return isSetBootFileName();
			case SystemPackage.IFS_IMAGE__FILTER_ARG:
				return isSetFilterArg();
			case SystemPackage.IFS_IMAGE__BOOTSTRAP:
				return bootstrap != null;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		final StringBuffer result = new StringBuffer(super.toString());
		result.append(" (image: "); //$NON-NLS-1$
		if ((eFlags & IFSImageImpl.IMAGE_ESETFLAG) != 0) result.append(image); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", ram: "); //$NON-NLS-1$
		if ((eFlags & IFSImageImpl.RAM_ESETFLAG) != 0) result.append(ram); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", cpu: "); //$NON-NLS-1$
		if ((eFlags & IFSImageImpl.CPU_ESETFLAG) != 0) result.append(cpu); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", bootFileName: "); //$NON-NLS-1$
		if ((eFlags & IFSImageImpl.BOOT_FILE_NAME_ESETFLAG) != 0) result.append(bootFileName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", filterArg: "); //$NON-NLS-1$
		result.append(filterArg);
		result.append(')');
		return result.toString();
	}

} //IFSImageImpl
