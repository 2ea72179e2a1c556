package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.impl.BuildPackageImpl;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.impl.SystemPackageImpl;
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

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model Package.
 * <!-- end-user-doc -->
 * @generated
 */
public class SystemBuilderPrimitiveTypesPackageImpl extends EPackageImpl implements SystemBuilderPrimitiveTypesPackage {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum flashFSKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum copyKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum typeKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum compressionKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum binaryKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum imageKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType targetPathEDataType = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType hostPathEDataType = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType prioritySpecEDataType = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType addressSpaceSpecEDataType = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType permissionSpecEDataType = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType userIDEDataType = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType memorySizeEDataType = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EDataType cpuKindEDataType = null;
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * NOT
	 */
	private EDataType archKindEDataType = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private SystemBuilderPrimitiveTypesPackageImpl() {
		super("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes", SystemBuilderPrimitiveTypesFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.  Simple
	 * dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.  This method drives
	 * initialization for interdependent packages directly, in parallel
	 * with this package, itself.
	 * <p>Of this package and its interdependencies, all packages which
	 * have not yet been registered by their URI values are first created
	 * and registered.  The packages are then initialized in two steps:
	 * meta-model objects for all of the packages are created before any
	 * are initialized, since one package's meta-model objects may refer to
	 * those of another.
	 * <p>Invocation of this method will not affect any packages that have
	 * already been initialized.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static SystemBuilderPrimitiveTypesPackage init() {
		if (isInited) return (SystemBuilderPrimitiveTypesPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes");

		// Obtain or create and register package
		SystemBuilderPrimitiveTypesPackageImpl theSystemBuilderPrimitiveTypesPackage = (SystemBuilderPrimitiveTypesPackageImpl)(EPackage.Registry.INSTANCE.get("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes") instanceof SystemBuilderPrimitiveTypesPackageImpl ? EPackage.Registry.INSTANCE.get("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes") : new SystemBuilderPrimitiveTypesPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		BuildPackageImpl theBuildPackage = (BuildPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/Build") instanceof BuildPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/Build") : BuildPackage.eINSTANCE);
		SystemPackageImpl theSystemPackage = (SystemPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/System") instanceof SystemPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/System") : SystemPackage.eINSTANCE);

		// Create package meta-data objects
		theSystemBuilderPrimitiveTypesPackage.createPackageContents();
		theBuildPackage.createPackageContents();
		theSystemPackage.createPackageContents();

		// Initialize created meta-data
		theSystemBuilderPrimitiveTypesPackage.initializePackageContents();
		theBuildPackage.initializePackageContents();
		theSystemPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theSystemBuilderPrimitiveTypesPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes", theSystemBuilderPrimitiveTypesPackage);
		return theSystemBuilderPrimitiveTypesPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getCPUKind() {
		return cpuKindEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @NOT
	 * @generated
	 */
	public EDataType getArchKind() {
		return archKindEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getFlashFSKind() {
		return flashFSKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getCopyKind() {
		return copyKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getTypeKind() {
		return typeKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getCompressionKind() {
		return compressionKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getBinaryKind() {
		return binaryKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getImageKind() {
		return imageKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getTargetPath() {
		return targetPathEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getHostPath() {
		return hostPathEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getPrioritySpec() {
		return prioritySpecEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getAddressSpaceSpec() {
		return addressSpaceSpecEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getPermissionSpec() {
		return permissionSpecEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getUserID() {
		return userIDEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EDataType getMemorySize() {
		return memorySizeEDataType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SystemBuilderPrimitiveTypesFactory getSystemBuilderPrimitiveTypesFactory() {
		return (SystemBuilderPrimitiveTypesFactory)getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create enums and data types
		flashFSKindEEnum = createEEnum(0);

		copyKindEEnum = createEEnum(1);

		typeKindEEnum = createEEnum(2);

		compressionKindEEnum = createEEnum(3);

		binaryKindEEnum = createEEnum(4);

		imageKindEEnum = createEEnum(5);

		targetPathEDataType = createEDataType(6);
		hostPathEDataType = createEDataType(7);
		prioritySpecEDataType = createEDataType(8);
		addressSpaceSpecEDataType = createEDataType(9);
		permissionSpecEDataType = createEDataType(10);
		userIDEDataType = createEDataType(11);
		memorySizeEDataType = createEDataType(12);
		cpuKindEDataType = createEDataType(13);
		archKindEDataType = createEDataType(14);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("systembuilderprimitivetypes");
		setNsPrefix("systembuilderprimitivetypes");
		setNsURI("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes");

		// Initialize enums and their literals
		initEEnum(flashFSKindEEnum, FlashFSKind.class, "FlashFSKind");
		addEEnumLiteral(flashFSKindEEnum, FlashFSKind.NONE);
		addEEnumLiteral(flashFSKindEEnum, FlashFSKind.FFS3);
		addEEnumLiteral(flashFSKindEEnum, FlashFSKind.FFS2);

		initEEnum(copyKindEEnum, CopyKind.class, "CopyKind");
		addEEnumLiteral(copyKindEEnum, CopyKind.USE_IN_PLACE);
		addEEnumLiteral(copyKindEEnum, CopyKind.COPY);

		initEEnum(typeKindEEnum, TypeKind.class, "TypeKind");
		addEEnumLiteral(typeKindEEnum, TypeKind.FILE);
		addEEnumLiteral(typeKindEEnum, TypeKind.DIR);
		addEEnumLiteral(typeKindEEnum, TypeKind.LINK);
		addEEnumLiteral(typeKindEEnum, TypeKind.FIFO);

		initEEnum(compressionKindEEnum, CompressionKind.class, "CompressionKind");
		addEEnumLiteral(compressionKindEEnum, CompressionKind.NONE);
		addEEnumLiteral(compressionKindEEnum, CompressionKind.ZLIB);
		addEEnumLiteral(compressionKindEEnum, CompressionKind.LZO);
		addEEnumLiteral(compressionKindEEnum, CompressionKind.UCL8);

		initEEnum(binaryKindEEnum, BinaryKind.class, "BinaryKind");
		addEEnumLiteral(binaryKindEEnum, BinaryKind.NONE);
		addEEnumLiteral(binaryKindEEnum, BinaryKind.EXECUTABLE);
		addEEnumLiteral(binaryKindEEnum, BinaryKind.SHLIB);
		addEEnumLiteral(binaryKindEEnum, BinaryKind.DLL);

		initEEnum(imageKindEEnum, ImageKind.class, "ImageKind");
		addEEnumLiteral(imageKindEEnum, ImageKind.IFS);
		addEEnumLiteral(imageKindEEnum, ImageKind.EFS);
		addEEnumLiteral(imageKindEEnum, ImageKind.ETFS);

		initEDataType(targetPathEDataType, Path.class, "TargetPath", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(hostPathEDataType, Path.class, "HostPath", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(prioritySpecEDataType, PrioritySpec.class, "PrioritySpec", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(addressSpaceSpecEDataType, AddressSpaceSpec.class, "AddressSpaceSpec", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(permissionSpecEDataType, PermissionSpec.class, "PermissionSpec", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(userIDEDataType, int.class, "UserID", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(memorySizeEDataType, MemorySize.class, "MemorySize", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(cpuKindEDataType, TargetCPU.Variant.class, "CPUKind", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(archKindEDataType, TargetCPU.class, "ArchKind", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes");
	}

} //SystemBuilderPrimitiveTypesPackageImpl
