package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.AddressSpaceSpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CompressionKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CopyKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.FlashFSKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesFactory;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class SystemBuilderPrimitiveTypesFactoryImpl extends EFactoryImpl implements SystemBuilderPrimitiveTypesFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static SystemBuilderPrimitiveTypesFactory init() {
		try {
			SystemBuilderPrimitiveTypesFactory theSystemBuilderPrimitiveTypesFactory = (SystemBuilderPrimitiveTypesFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes"); 
			if (theSystemBuilderPrimitiveTypesFactory != null) {
				return theSystemBuilderPrimitiveTypesFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new SystemBuilderPrimitiveTypesFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SystemBuilderPrimitiveTypesFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case SystemBuilderPrimitiveTypesPackage.FLASH_FS_KIND:
				return createFlashFSKindFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.COPY_KIND:
				return createCopyKindFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.TYPE_KIND:
				return createTypeKindFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.COMPRESSION_KIND:
				return createCompressionKindFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.BINARY_KIND:
				return createBinaryKindFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.IMAGE_KIND:
				return createImageKindFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.TARGET_PATH:
				return createTargetPathFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.HOST_PATH:
				return createHostPathFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.PRIORITY_SPEC:
				return createPrioritySpecFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.ADDRESS_SPACE_SPEC:
				return createAddressSpaceSpecFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.PERMISSION_SPEC:
				return createPermissionSpecFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.USER_ID:
				return createUserIDFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.MEMORY_SIZE:
				return createMemorySizeFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.CPU_KIND:
				return createCPUKindFromString(eDataType, initialValue);
			case SystemBuilderPrimitiveTypesPackage.ARCH_KIND:
				return createArchKindFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case SystemBuilderPrimitiveTypesPackage.FLASH_FS_KIND:
				return convertFlashFSKindToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.COPY_KIND:
				return convertCopyKindToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.TYPE_KIND:
				return convertTypeKindToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.COMPRESSION_KIND:
				return convertCompressionKindToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.BINARY_KIND:
				return convertBinaryKindToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.IMAGE_KIND:
				return convertImageKindToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.TARGET_PATH:
				return convertTargetPathToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.HOST_PATH:
				return convertHostPathToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.PRIORITY_SPEC:
				return convertPrioritySpecToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.ADDRESS_SPACE_SPEC:
				return convertAddressSpaceSpecToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.PERMISSION_SPEC:
				return convertPermissionSpecToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.USER_ID:
				return convertUserIDToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.MEMORY_SIZE:
				return convertMemorySizeToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.CPU_KIND:
				return convertCPUKindToString(eDataType, instanceValue);
			case SystemBuilderPrimitiveTypesPackage.ARCH_KIND:
				return convertArchKindToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public TargetCPU.Variant createCPUKindFromString(EDataType eDataType, String initialValue) {
		TargetCPU.Variant result = TargetCPU.variantForKey(initialValue);
		if (result.isNull()) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertCPUKindToString(EDataType eDataType, Object instanceValue) {
		Object fid=instanceValue;
		return fid instanceof TargetCPU.Variant ? ((TargetCPU.Variant) fid).key() : null ;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public TargetCPU createArchKindFromString(EDataType eDataType, String initialValue) {
		TargetCPU result = TargetCPU.forKey(initialValue);
		if (result.isNull()) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertArchKindToString(EDataType eDataType, Object instanceValue) {
		Object fid=instanceValue;
		return fid instanceof TargetCPU ? ((TargetCPU) fid).key() : null ;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public FlashFSKind createFlashFSKindFromString(EDataType eDataType, String initialValue) {
		FlashFSKind result = FlashFSKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertFlashFSKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CopyKind createCopyKindFromString(EDataType eDataType, String initialValue) {
		CopyKind result = CopyKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertCopyKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public TypeKind createTypeKindFromString(EDataType eDataType, String initialValue) {
		TypeKind result = TypeKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertTypeKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CompressionKind createCompressionKindFromString(EDataType eDataType, String initialValue) {
		CompressionKind result = CompressionKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertCompressionKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public BinaryKind createBinaryKindFromString(EDataType eDataType, String initialValue) {
		BinaryKind result = BinaryKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertBinaryKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ImageKind createImageKindFromString(EDataType eDataType, String initialValue) {
		ImageKind result = ImageKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertImageKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Path createTargetPathFromString(EDataType eDataType, String initialValue) {
		return Path.newTargetPath(initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertTargetPathToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Path createHostPathFromString(EDataType eDataType, String initialValue) {
		return Path.newHostPath(initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertHostPathToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PrioritySpec createPrioritySpecFromString(EDataType eDataType, String initialValue) {
		return (PrioritySpec)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertPrioritySpecToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public AddressSpaceSpec createAddressSpaceSpecFromString(EDataType eDataType, String initialValue) {
		return (AddressSpaceSpec)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertAddressSpaceSpecToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PermissionSpec createPermissionSpecFromString(EDataType eDataType, String initialValue) {
		return (PermissionSpec)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertPermissionSpecToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * @generated NOT
	 * <!-- end-user-doc -->
	 */
	private Integer createUserIDFromStringGen(EDataType eDataType, String initialValue) {
		return (Integer)super.createFromString(eDataType, initialValue);
	}
	// The wildcard "*" is stored as -1.
	public Integer createUserIDFromString(EDataType eDataType, String initialValue) {
		if ("*".equals(initialValue)) return -1;
		return createUserIDFromStringGen(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * @generated NOT
	 * <!-- end-user-doc -->
	 */
	private String convertUserIDToStringGen(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}
	// Any negative ID is written back as the wildcard "*".
	public String convertUserIDToString(EDataType eDataType, Object instanceValue) {
		if (instanceValue instanceof Integer && ((Integer)instanceValue).intValue() < 0) return "*"; 
		return convertUserIDToStringGen(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MemorySize createMemorySizeFromString(EDataType eDataType, String initialValue) {
		return (MemorySize)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertMemorySizeToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SystemBuilderPrimitiveTypesPackage getSystemBuilderPrimitiveTypesPackage() {
		return (SystemBuilderPrimitiveTypesPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static SystemBuilderPrimitiveTypesPackage getPackage() {
		return SystemBuilderPrimitiveTypesPackage.eINSTANCE;
	}

} //SystemBuilderPrimitiveTypesFactoryImpl
