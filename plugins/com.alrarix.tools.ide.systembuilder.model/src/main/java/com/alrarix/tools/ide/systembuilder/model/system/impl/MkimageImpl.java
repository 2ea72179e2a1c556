package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Mkimage</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkimageImpl#getBlockSize <em>Block Size</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkimageImpl#getInputFile <em>Input File</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkimageImpl#isCat <em>Cat</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class MkimageImpl extends ProcessStepImpl implements Mkimage {
	/**
	 * The default value of the '{@link #getBlockSize() <em>Block Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBlockSize()
	 * @generated
	 * @ordered
	 */
	protected static final MemorySize BLOCK_SIZE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBlockSize() <em>Block Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBlockSize()
	 * @generated
	 * @ordered
	 */
	protected MemorySize blockSize = BLOCK_SIZE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getInputFile() <em>Input File</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInputFile()
	 * @generated
	 * @ordered
	 */
	protected EList<SourceFile> inputFile;

	/**
	 * The default value of the '{@link #isCat() <em>Cat</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isCat()
	 * @generated
	 * @ordered
	 */
	protected static final boolean CAT_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isCat() <em>Cat</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isCat()
	 * @generated
	 * @ordered
	 */
	protected static final int CAT_EFLAG = 1 << 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MkimageImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.MKIMAGE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public MemorySize getBlockSize() {
		return blockSize;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setBlockSize(MemorySize newBlockSize) {
		MemorySize oldBlockSize = blockSize;
		blockSize = newBlockSize;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.MKIMAGE__BLOCK_SIZE, oldBlockSize, blockSize));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<SourceFile> getInputFile() {
		if (inputFile == null) {
			inputFile = new EObjectResolvingEList<SourceFile>(SourceFile.class, this, SystemPackage.MKIMAGE__INPUT_FILE);
		}
		return inputFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public EList<SourceFile> getSourceFile() {
		return EcoreUtil2.ecoreSublist(this, SystemPackage.Literals.PROCESS_STEP__SOURCE_FILE, getInputFile(), 0, -1);
	} 
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isCat() {
		return (eFlags & CAT_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setCat(boolean newCat) {
		boolean oldCat = (eFlags & CAT_EFLAG) != 0;
		if (newCat) eFlags |= CAT_EFLAG; else eFlags &= ~CAT_EFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.MKIMAGE__CAT, oldCat, newCat));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.MKIMAGE__BLOCK_SIZE:
				return getBlockSize();
			case SystemPackage.MKIMAGE__INPUT_FILE:
				return getInputFile();
			case SystemPackage.MKIMAGE__CAT:
				return isCat();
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
			case SystemPackage.MKIMAGE__BLOCK_SIZE:
				setBlockSize((MemorySize)newValue);
				return;
			case SystemPackage.MKIMAGE__INPUT_FILE:
				getInputFile().clear();
				getInputFile().addAll((Collection<? extends SourceFile>)newValue);
				return;
			case SystemPackage.MKIMAGE__CAT:
				setCat((Boolean)newValue);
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
			case SystemPackage.MKIMAGE__BLOCK_SIZE:
				setBlockSize(BLOCK_SIZE_EDEFAULT);
				return;
			case SystemPackage.MKIMAGE__INPUT_FILE:
				getInputFile().clear();
				return;
			case SystemPackage.MKIMAGE__CAT:
				setCat(CAT_EDEFAULT);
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
			case SystemPackage.MKIMAGE__BLOCK_SIZE:
				return BLOCK_SIZE_EDEFAULT == null ? blockSize != null : !BLOCK_SIZE_EDEFAULT.equals(blockSize);
			case SystemPackage.MKIMAGE__INPUT_FILE:
				return inputFile != null && !inputFile.isEmpty();
			case SystemPackage.MKIMAGE__CAT:
				return ((eFlags & CAT_EFLAG) != 0) != CAT_EDEFAULT;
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

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (blockSize: ");
		result.append(blockSize);
		result.append(", cat: ");
		result.append((eFlags & CAT_EFLAG) != 0);
		result.append(')');
		return result.toString();
	}

} //MkimageImpl
