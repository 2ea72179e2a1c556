package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Mkrec</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkrecImpl#getInputFile <em>Input File</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkrecImpl#getFormat <em>Format</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkrecImpl#getOffset <em>Offset</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkrecImpl#getSize <em>Size</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.MkrecImpl#isSuppressResetVector <em>Suppress Reset Vector</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class MkrecImpl extends ProcessStepImpl implements Mkrec {
	/**
	 * The cached value of the '{@link #getInputFile() <em>Input File</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInputFile()
	 * @generated
	 * @ordered
	 */
	protected SourceFile inputFile;

	/**
	 * The default value of the '{@link #getFormat() <em>Format</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFormat()
	 * @generated
	 * @ordered
	 */
	protected static final RecordFormatKind FORMAT_EDEFAULT = RecordFormatKind.SREC;

	/**
	 * The cached value of the '{@link #getFormat() <em>Format</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFormat()
	 * @generated
	 * @ordered
	 */
	protected RecordFormatKind format = FORMAT_EDEFAULT;

	/**
	 * The default value of the '{@link #getOffset() <em>Offset</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOffset()
	 * @generated
	 * @ordered
	 */
	protected static final MemorySize OFFSET_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOffset() <em>Offset</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOffset()
	 * @generated
	 * @ordered
	 */
	protected MemorySize offset = OFFSET_EDEFAULT;

	/**
	 * The default value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSize()
	 * @generated
	 * @ordered
	 */
	protected static final MemorySize SIZE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSize()
	 * @generated
	 * @ordered
	 */
	protected MemorySize size = SIZE_EDEFAULT;

	/**
	 * The default value of the '{@link #isSuppressResetVector() <em>Suppress Reset Vector</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSuppressResetVector()
	 * @generated
	 * @ordered
	 */
	protected static final boolean SUPPRESS_RESET_VECTOR_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isSuppressResetVector() <em>Suppress Reset Vector</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSuppressResetVector()
	 * @generated
	 * @ordered
	 */
	protected static final int SUPPRESS_RESET_VECTOR_EFLAG = 1 << 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MkrecImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.MKREC;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public SourceFile getInputFile() {
		if (inputFile != null && inputFile.eIsProxy()) {
			InternalEObject oldInputFile = (InternalEObject)inputFile;
			inputFile = (SourceFile)eResolveProxy(oldInputFile);
			if (inputFile != oldInputFile) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, SystemPackage.MKREC__INPUT_FILE, oldInputFile, inputFile));
			}
		}
		return inputFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SourceFile basicGetInputFile() {
		return inputFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setInputFile(SourceFile newInputFile) {
		SourceFile oldInputFile = inputFile;
		inputFile = newInputFile;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.MKREC__INPUT_FILE, oldInputFile, inputFile));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public EList<SourceFile> getSourceFile() {
		return EcoreUtil2.ecoreSingleton(this, SystemPackage.Literals.PROCESS_STEP__SOURCE_FILE, SystemPackage.Literals.MKREC__INPUT_FILE);
	} 
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public RecordFormatKind getFormat() {
		return format;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setFormat(RecordFormatKind newFormat) {
		RecordFormatKind oldFormat = format;
		format = newFormat == null ? FORMAT_EDEFAULT : newFormat;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.MKREC__FORMAT, oldFormat, format));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public MemorySize getOffset() {
		return offset;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setOffset(MemorySize newOffset) {
		MemorySize oldOffset = offset;
		offset = newOffset;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.MKREC__OFFSET, oldOffset, offset));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public MemorySize getSize() {
		return size;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setSize(MemorySize newSize) {
		MemorySize oldSize = size;
		size = newSize;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.MKREC__SIZE, oldSize, size));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSuppressResetVector() {
		return (eFlags & SUPPRESS_RESET_VECTOR_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setSuppressResetVector(boolean newSuppressResetVector) {
		boolean oldSuppressResetVector = (eFlags & SUPPRESS_RESET_VECTOR_EFLAG) != 0;
		if (newSuppressResetVector) eFlags |= SUPPRESS_RESET_VECTOR_EFLAG; else eFlags &= ~SUPPRESS_RESET_VECTOR_EFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.MKREC__SUPPRESS_RESET_VECTOR, oldSuppressResetVector, newSuppressResetVector));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.MKREC__INPUT_FILE:
				if (resolve) return getInputFile();
				return basicGetInputFile();
			case SystemPackage.MKREC__FORMAT:
				return getFormat();
			case SystemPackage.MKREC__OFFSET:
				return getOffset();
			case SystemPackage.MKREC__SIZE:
				return getSize();
			case SystemPackage.MKREC__SUPPRESS_RESET_VECTOR:
				return isSuppressResetVector();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.MKREC__INPUT_FILE:
				setInputFile((SourceFile)newValue);
				return;
			case SystemPackage.MKREC__FORMAT:
				setFormat((RecordFormatKind)newValue);
				return;
			case SystemPackage.MKREC__OFFSET:
				setOffset((MemorySize)newValue);
				return;
			case SystemPackage.MKREC__SIZE:
				setSize((MemorySize)newValue);
				return;
			case SystemPackage.MKREC__SUPPRESS_RESET_VECTOR:
				setSuppressResetVector((Boolean)newValue);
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
			case SystemPackage.MKREC__INPUT_FILE:
				setInputFile((SourceFile)null);
				return;
			case SystemPackage.MKREC__FORMAT:
				setFormat(FORMAT_EDEFAULT);
				return;
			case SystemPackage.MKREC__OFFSET:
				setOffset(OFFSET_EDEFAULT);
				return;
			case SystemPackage.MKREC__SIZE:
				setSize(SIZE_EDEFAULT);
				return;
			case SystemPackage.MKREC__SUPPRESS_RESET_VECTOR:
				setSuppressResetVector(SUPPRESS_RESET_VECTOR_EDEFAULT);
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
			case SystemPackage.MKREC__INPUT_FILE:
				return inputFile != null;
			case SystemPackage.MKREC__FORMAT:
				return format != FORMAT_EDEFAULT;
			case SystemPackage.MKREC__OFFSET:
				return OFFSET_EDEFAULT == null ? offset != null : !OFFSET_EDEFAULT.equals(offset);
			case SystemPackage.MKREC__SIZE:
				return SIZE_EDEFAULT == null ? size != null : !SIZE_EDEFAULT.equals(size);
			case SystemPackage.MKREC__SUPPRESS_RESET_VECTOR:
				return ((eFlags & SUPPRESS_RESET_VECTOR_EFLAG) != 0) != SUPPRESS_RESET_VECTOR_EDEFAULT;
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
		result.append(" (format: ");
		result.append(format);
		result.append(", offset: ");
		result.append(offset);
		result.append(", size: ");
		result.append(size);
		result.append(", suppressResetVector: ");
		result.append((eFlags & SUPPRESS_RESET_VECTOR_EFLAG) != 0);
		result.append(')');
		return result.toString();
	}

} //MkrecImpl
