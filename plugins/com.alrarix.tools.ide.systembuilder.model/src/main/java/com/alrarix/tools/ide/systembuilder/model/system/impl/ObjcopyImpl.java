package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SymbolStripKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Objcopy</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ObjcopyImpl#getInputFile <em>Input File</em>}</li>
 * <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ObjcopyImpl#getInputFormat <em>Input Format</em>}</li>
 * <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ObjcopyImpl#getOutputFormat <em>Output Format</em>}</li>
 * <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ObjcopyImpl#getRemoveSection <em>Remove Section</em>}</li>
 * <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ObjcopyImpl#getStripSymbols <em>Strip Symbols</em>}</li>
 * <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ObjcopyImpl#getCpuArch <em>Cpu Arch</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class ObjcopyImpl extends ProcessStepImpl implements Objcopy {
	/**
	 * The cached value of the '{@link #getInputFile() <em>Input File</em>}' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getInputFile()
	 * @generated
	 * @ordered
	 */
	protected SourceFile inputFile;

	/**
	 * The default value of the '{@link #getInputFormat() <em>Input Format</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getInputFormat()
	 * @generated
	 * @ordered
	 */
	protected static final RecordFormatKind INPUT_FORMAT_EDEFAULT = RecordFormatKind.NONE;

	/**
	 * The cached value of the '{@link #getInputFormat() <em>Input Format</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getInputFormat()
	 * @generated
	 * @ordered
	 */
	protected RecordFormatKind inputFormat = INPUT_FORMAT_EDEFAULT;

	/**
	 * The default value of the '{@link #getOutputFormat() <em>Output Format</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getOutputFormat()
	 * @generated
	 * @ordered
	 */
	protected static final RecordFormatKind OUTPUT_FORMAT_EDEFAULT = RecordFormatKind.NONE;

	/**
	 * The cached value of the '{@link #getOutputFormat() <em>Output Format</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getOutputFormat()
	 * @generated
	 * @ordered
	 */
	protected RecordFormatKind outputFormat = OUTPUT_FORMAT_EDEFAULT;

	/**
	 * The cached value of the '{@link #getRemoveSection() <em>Remove Section</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getRemoveSection()
	 * @generated
	 * @ordered
	 */
	protected EList<String> removeSection;

	/**
	 * The default value of the '{@link #getStripSymbols() <em>Strip Symbols</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStripSymbols()
	 * @generated
	 * @ordered
	 */
	protected static final SymbolStripKind STRIP_SYMBOLS_EDEFAULT = SymbolStripKind.NONE;

	/**
	 * The cached value of the '{@link #getStripSymbols() <em>Strip Symbols</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getStripSymbols()
	 * @generated
	 * @ordered
	 */
	protected SymbolStripKind stripSymbols = STRIP_SYMBOLS_EDEFAULT;

	/**
	 * The default value of the '{@link #getCpuArch() <em>Cpu Arch</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCpuArch()
	 * @generated
	 * @ordered
	 */
	protected static final TargetCPU CPU_ARCH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCpuArch() <em>Cpu Arch</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCpuArch()
	 * @generated
	 * @ordered
	 */
	protected TargetCPU cpuArch = CPU_ARCH_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ObjcopyImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.OBJCOPY;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public SourceFile getInputFile() {
		if (inputFile != null && inputFile.eIsProxy()) {
			InternalEObject oldInputFile = (InternalEObject) inputFile;
			inputFile = (SourceFile) eResolveProxy(oldInputFile);
			if (inputFile != oldInputFile) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							4, oldInputFile, inputFile));
			}
		}
		return inputFile;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public SourceFile basicGetInputFile() {
		return inputFile;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setInputFile(SourceFile newInputFile) {
		SourceFile oldInputFile = inputFile;
		inputFile = newInputFile;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					4, oldInputFile, inputFile));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EList<SourceFile> getSourceFile() {
		return EcoreUtil2.<SourceFile>ecoreSingleton(this,
				SystemPackage.Literals.PROCESS_STEP__SOURCE_FILE,
				SystemPackage.Literals.OBJCOPY__INPUT_FILE);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public RecordFormatKind getInputFormat() {
		return inputFormat;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setInputFormat(RecordFormatKind newInputFormat) {
		RecordFormatKind oldInputFormat = inputFormat;
		inputFormat = newInputFormat == null ? INPUT_FORMAT_EDEFAULT : newInputFormat;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					5, oldInputFormat, inputFormat));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public RecordFormatKind getOutputFormat() {
		return outputFormat;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setOutputFormat(RecordFormatKind newOutputFormat) {
		RecordFormatKind oldOutputFormat = outputFormat;
		outputFormat = newOutputFormat == null ? OUTPUT_FORMAT_EDEFAULT : newOutputFormat;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					6, oldOutputFormat, outputFormat));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<String> getRemoveSection() {
		if (removeSection == null) {
			removeSection = new EDataTypeUniqueEList<String>(String.class, this,
					7);
		}
		return removeSection;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public SymbolStripKind getStripSymbols() {
		return stripSymbols;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setStripSymbols(SymbolStripKind newStripSymbols) {
		SymbolStripKind oldStripSymbols = stripSymbols;
		stripSymbols = newStripSymbols == null ? STRIP_SYMBOLS_EDEFAULT : newStripSymbols;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					8, oldStripSymbols, stripSymbols));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public TargetCPU getCpuArch() {
		return cpuArch;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setCpuArch(TargetCPU newCpuArch) {
		TargetCPU oldCpuArch = cpuArch;
		cpuArch = newCpuArch;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					9, oldCpuArch, cpuArch));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 4:
			if (resolve)
				return getInputFile();
			return basicGetInputFile();
		case 5:
			return getInputFormat();
		case 6:
			return getOutputFormat();
		case 7:
			return getRemoveSection();
		case 8:
			return getStripSymbols();
		case 9:
			return getCpuArch();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 4:
			setInputFile((SourceFile) newValue);
			return;
		case 5:
			setInputFormat((RecordFormatKind) newValue);
			return;
		case 6:
			setOutputFormat((RecordFormatKind) newValue);
			return;
		case 7:
			getRemoveSection().clear();
			getRemoveSection().addAll((Collection<? extends String>) newValue);
			return;
		case 8:
			setStripSymbols((SymbolStripKind) newValue);
			return;
		case 9:
			setCpuArch((TargetCPU) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 4:
			setInputFile((SourceFile) null);
			return;
		case 5:
			setInputFormat(INPUT_FORMAT_EDEFAULT);
			return;
		case 6:
			setOutputFormat(OUTPUT_FORMAT_EDEFAULT);
			return;
		case 7:
			getRemoveSection().clear();
			return;
		case 8:
			setStripSymbols(STRIP_SYMBOLS_EDEFAULT);
			return;
		case 9:
			setCpuArch(CPU_ARCH_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 4:
			return inputFile != null;
		case 5:
			return inputFormat != INPUT_FORMAT_EDEFAULT;
		case 6:
			return outputFormat != OUTPUT_FORMAT_EDEFAULT;
		case 7:
			return removeSection != null && !removeSection.isEmpty();
		case 8:
			return stripSymbols != STRIP_SYMBOLS_EDEFAULT;
		case 9:
			return CPU_ARCH_EDEFAULT == null ? cpuArch != null : !CPU_ARCH_EDEFAULT.equals(cpuArch);
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (inputFormat: ");
		result.append(inputFormat);
		result.append(", outputFormat: ");
		result.append(outputFormat);
		result.append(", removeSection: ");
		result.append(removeSection);
		result.append(", stripSymbols: ");
		result.append(stripSymbols);
		result.append(", cpuArch: ");
		result.append(cpuArch);
		result.append(')');
		return result.toString();
	}

} // ObjcopyImpl
