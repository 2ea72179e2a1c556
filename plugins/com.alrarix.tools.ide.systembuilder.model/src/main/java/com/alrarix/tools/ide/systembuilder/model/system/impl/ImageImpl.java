package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.alrarix.tools.ide.emf.util.DerivedSubsetEObjectEList;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Image</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getBinary <em>Binary</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getShlib <em>Shlib</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getDll <em>Dll</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getSymlink <em>Symlink</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getFifo <em>Fifo</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getOtherFile <em>Other File</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getTargetDir <em>Target Dir</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getHostDir <em>Host Dir</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getKind <em>Kind</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageImpl#getBootScript <em>Boot Script</em>}</li>
 * </ul>
 *
 * @generated
 */
public abstract class ImageImpl extends AtomImpl implements Image {
	/**
	 * The cached value of the '{@link #getBinary() <em>Binary</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBinary()
	 * @generated
	 * @ordered
	 */
	protected EList<File> binary;

	/**
	 * The cached value of the '{@link #getShlib() <em>Shlib</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getShlib()
	 * @generated
	 * @ordered
	 */
	protected EList<File> shlib;

	/**
	 * The cached value of the '{@link #getDll() <em>Dll</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDll()
	 * @generated
	 * @ordered
	 */
	protected EList<File> dll;

	/**
	 * The cached value of the '{@link #getSymlink() <em>Symlink</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSymlink()
	 * @generated
	 * @ordered
	 */
	protected EList<File> symlink;

	/**
	 * The cached value of the '{@link #getFifo() <em>Fifo</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFifo()
	 * @generated
	 * @ordered
	 */
	protected EList<File> fifo;

	/**
	 * The cached value of the '{@link #getOtherFile() <em>Other File</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOtherFile()
	 * @generated
	 * @ordered
	 */
	protected EList<File> otherFile;

	/**
	 * The cached value of the '{@link #getTargetDir() <em>Target Dir</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetDir()
	 * @generated
	 * @ordered
	 */
	protected EList<File> targetDir;

	/**
	 * The cached value of the '{@link #getHostDir() <em>Host Dir</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHostDir()
	 * @generated
	 * @ordered
	 */
	protected EList<File> hostDir;

	/**
	 * The default value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected static final ImageKind KIND_EDEFAULT = ImageKind.IFS;

	/**
	 * The cached value of the '{@link #getBootScript() <em>Boot Script</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBootScript()
	 * @generated
	 * @ordered
	 */
	protected EList<File> bootScript;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ImageImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.IMAGE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getBinary() {
		if (binary == null) {
			binary = derive(SystemPackage.IMAGE__BINARY, ASTPredicates.<File, BinaryKind> binaryIsA(BinaryKind.EXECUTABLE),
					SystemPackage.Literals.FILE__BINARY);
		}
		return binary;
	}

	protected EList<File> derive(int featureID, Predicate<? super File> pred, final EStructuralFeature... derivedFrom) {
		EList<File> result;
		if (getModel() == null) {
			// Without a model there are no elements to derive from.
			result = ECollections.emptyEList();
		} else {
			final EList<Element> delegate = getModel().getElement();
			result = new DerivedSubsetEObjectEList<Element, File>(File.class, this, featureID, delegate, pred, derivedFrom);
		}
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getShlib() {
		if (shlib == null) {
			shlib = derive(SystemPackage.IMAGE__SHLIB, ASTPredicates.<File, BinaryKind> binaryIsA(BinaryKind.SHLIB),
					SystemPackage.Literals.FILE__BINARY);
		}
		return shlib;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getSymlink() {
		if (symlink == null) {
			symlink = derive(SystemPackage.IMAGE__SYMLINK, ASTPredicates.<File, TypeKind> fileIsA(TypeKind.LINK),
					SystemPackage.Literals.FILE__TYPE);
		}
		return symlink;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getFifo() {
		if (fifo == null) {
			fifo = derive(SystemPackage.IMAGE__FIFO, ASTPredicates.<File, TypeKind> fileIsA(TypeKind.FIFO),
					SystemPackage.Literals.FILE__TYPE);
		}
		return fifo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getDll() {
		if (dll == null) {
			dll = derive(SystemPackage.IMAGE__DLL, ASTPredicates.<File, BinaryKind> binaryIsA(BinaryKind.DLL),
					SystemPackage.Literals.FILE__BINARY);
		}
		return dll;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getOtherFile() {
		if (otherFile == null) {
			otherFile = derive(SystemPackage.IMAGE__OTHER_FILE,
					Predicates.and(ASTPredicates.<File, TypeKind> fileIsA(TypeKind.FILE),
							ASTPredicates.<File, BinaryKind> binaryIsA(BinaryKind.NONE), ASTPredicates.sourcePathIsNotDirectory()),
					SystemPackage.Literals.FILE__BINARY, SystemPackage.Literals.FILE__TYPE, SystemPackage.Literals.FILE__SOURCE_PATH);
			// touch the derived list so its contents are computed right away
			otherFile.size();
		}
		return otherFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getTargetDir() {
		if (targetDir == null) {
			targetDir = derive(SystemPackage.IMAGE__TARGET_DIR, ASTPredicates.<File, TypeKind> fileIsA(TypeKind.DIR),
					SystemPackage.Literals.FILE__TYPE);
		}
		return targetDir;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getHostDir() {
		if (hostDir == null) {
			hostDir = derive(
					SystemPackage.IMAGE__HOST_DIR,
					Predicates.and(ASTPredicates.<File, TypeKind> fileIsA(TypeKind.FILE), ASTPredicates.sourcePathIsDirectory()),
					SystemPackage.Literals.FILE__TYPE, SystemPackage.Literals.FILE__SOURCE_PATH);
		}
		return hostDir;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ImageKind getKind() {
		// TODO: implement this method to return the 'Kind' attribute
		// Ensure that you remove @generated or mark it @generated NOT
		throw new UnsupportedOperationException();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<File> getBootScript() {
		if (bootScript == null) {
			bootScript = derive(SystemPackage.IMAGE__BOOT_SCRIPT, ASTPredicates.isBootScript(), SystemPackage.Literals.FILE__TYPE,
					SystemPackage.Literals.ATOM__SCRIPT);
		}
		return bootScript;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	protected void eBasicSetContainer(InternalEObject newContainer, int newContainerFeatureID) {
		binary = null;
		shlib = null;
		dll = null;
		symlink = null;
		fifo = null;
		otherFile = null;
		targetDir = null;
		hostDir = null;
		bootScript = null;
		super.eBasicSetContainer(newContainer, newContainerFeatureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case SystemPackage.IMAGE__BINARY:
			return getBinary();
		case SystemPackage.IMAGE__SHLIB:
			return getShlib();
		case SystemPackage.IMAGE__DLL:
			return getDll();
		case SystemPackage.IMAGE__SYMLINK:
			return getSymlink();
		case SystemPackage.IMAGE__FIFO:
			return getFifo();
		case SystemPackage.IMAGE__OTHER_FILE:
			return getOtherFile();
		case SystemPackage.IMAGE__TARGET_DIR:
			return getTargetDir();
		case SystemPackage.IMAGE__HOST_DIR:
			return getHostDir();
		case SystemPackage.IMAGE__KIND:
			return getKind();
		case SystemPackage.IMAGE__BOOT_SCRIPT:
			return getBootScript();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case SystemPackage.IMAGE__BINARY:
			return !getBinary().isEmpty();
		case SystemPackage.IMAGE__SHLIB:
			return !getShlib().isEmpty();
		case SystemPackage.IMAGE__DLL:
			return !getDll().isEmpty();
		case SystemPackage.IMAGE__SYMLINK:
			return !getSymlink().isEmpty();
		case SystemPackage.IMAGE__FIFO:
			return !getFifo().isEmpty();
		case SystemPackage.IMAGE__OTHER_FILE:
			return !getOtherFile().isEmpty();
		case SystemPackage.IMAGE__TARGET_DIR:
			return !getTargetDir().isEmpty();
		case SystemPackage.IMAGE__HOST_DIR:
			return !getHostDir().isEmpty();
		case SystemPackage.IMAGE__KIND:
			return getKind() != KIND_EDEFAULT;
		case SystemPackage.IMAGE__BOOT_SCRIPT:
			return !getBootScript().isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //ImageImpl
