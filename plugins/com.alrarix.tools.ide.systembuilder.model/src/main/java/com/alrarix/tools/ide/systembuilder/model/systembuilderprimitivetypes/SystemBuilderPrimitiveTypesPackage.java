package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;

public interface SystemBuilderPrimitiveTypesPackage extends EPackage
{

        public static final String eNAME = "systembuilderprimitivetypes"; //$NON-NLS-1$
        public static final String eNS_URI = "http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes"; //$NON-NLS-1$
        public static final String eNS_PREFIX = "systembuilderprimitivetypes"; //$NON-NLS-1$
        
        public static final SystemBuilderPrimitiveTypesPackage eINSTANCE = SystemBuilderPrimitiveTypesPackageImpl.init();

        
        
        
        
        

        /**
         * Returns the meta object for data type '{@link java.lang.String <em>CPU Kind</em>}'.
         *
         * @return the meta object for data type '<em>CPU Kind</em>'
         *
         * @see java.lang.String
         * @model instanceClass="java.lang.String"
         * @generated
         */
        EDataType getCPUKind();

        /**
         * Returns the meta object for data type '{@link java.lang.String <em>Arch Kind</em>}'.
         *
         * @return the meta object for data type '<em>Arch Kind</em>'
         *
         * @see java.lang.String
         * @model instanceClass="java.lang.String"
         * @generated
         */
        EDataType getArchKind();

        /**
         * Returns the meta object for enum '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Flash_FS_Kind <em>Flash FS Kind</em>}'.
         *
         * @return the meta object for enum '<em>Flash FS Kind</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Flash_FS_Kind
         * @generated
         */
        EEnum getFlashFSKind();

        /**
         * Returns the meta object for enum '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Copy_Kind <em>Copy Kind</em>}'.
         *
         * @return the meta object for enum '<em>Copy Kind</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Copy_Kind
         * @generated
         */
        EEnum getCopyKind();

        /**
         * Returns the meta object for enum '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Type_Kind <em>Type Kind</em>}'.
         *
         * @return the meta object for enum '<em>Type Kind</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Type_Kind
         * @generated
         */
        EEnum getTypeKind();

        /**
         * Returns the meta object for enum '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Compression_Kind <em>Compression Kind</em>}'.
         *
         * @return the meta object for enum '<em>Compression Kind</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Compression_Kind
         * @generated
         */
        EEnum getCompressionKind();

        /**
         * Returns the meta object for enum '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Binary_Kind <em>Binary Kind</em>}'.
         *
         * @return the meta object for enum '<em>Binary Kind</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Binary_Kind
         * @generated
         */
        EEnum getBinaryKind();

        /**
         * Returns the meta object for enum '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Image_Kind <em>Image Kind</em>}'.
         *
         * @return the meta object for enum '<em>Image Kind</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Image_Kind
         * @generated
         */
        EEnum getImageKind();

        /**
         * Returns the meta object for data type '{@link java.lang.String <em>Target Path</em>}'.
         *
         * @return the meta object for data type '<em>Target Path</em>'
         *
         * @see java.lang.String
         * @model instanceClass="java.lang.String"
         * @generated
         */
        EDataType getTargetPath();

        /**
         * Returns the meta object for data type '{@link java.lang.String <em>Host Path</em>}'.
         *
         * @return the meta object for data type '<em>Host Path</em>'
         *
         * @see java.lang.String
         * @model instanceClass="java.lang.String"
         * @generated
         */
        EDataType getHostPath();

        /**
         * Returns the meta object for data type '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec <em>Priority Spec</em>}'.
         *
         * @return the meta object for data type '<em>Priority Spec</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec
         * @model instanceClass="com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec"
         * @generated
         */
        EDataType getPrioritySpec();

        /**
         * Returns the meta object for data type '<em>Address Space Spec</em>'.
         *
         * @return the meta object for data type '<em>Address Space Spec</em>'
         *
         * @model instanceClass="com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.AddressSpaceSpec"
         * @generated
         */
        EDataType getAddressSpaceSpec();

        /**
         * Returns the meta object for data type '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec <em>Permission Spec</em>}'.
         *
         * @return the meta object for data type '<em>Permission Spec</em>'
         *
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec
         * @model instanceClass="com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec"
         * @generated
         */
        EDataType getPermissionSpec();

        /**
         * Returns the meta object for data type '<em>User ID</em>'.
         *
         * @return the meta object for data type '<em>User ID</em>'
         *
         * @model instanceClass="com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.UserID"
         * @generated
         */
        EDataType getUserID();

        /**
         * Returns the meta object for data type '<em>Memory Size</em>'.
         *
         * @return the meta object for data type '<em>Memory Size</em>'
         *
         * @model instanceClass="com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize"
         * @generated
         */
        EDataType getMemorySize();




        /**
         * Returns the factory that creates the instances of this model.
         *
         * @return the factory that creates the instances of this model
         */
        public SystemBuilderPrimitiveTypesFactory getSystemBuilderPrimitiveTypesFactory();

        public interface Literals
        {
                /**
                 * The meta object literal for the '<em>CPU Kind</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getCPUKind()
                 * @generated
                 */
                EDataType CPU_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getCPUKind();
                
                /**
                 * The meta object literal for the '<em>Arch Kind</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getArchKind()
                 * @generated
                 */
                EDataType ARCH_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getArchKind();

                /**
                 * The meta object literal for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Flash_FS_Kind <em>Flash FS Kind</em>}' enum.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Flash_FS_Kind
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getFlashFSKind()
                 * @generated
                 */
                EEnum FLASH_FS_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getFlashFSKind();
                
                /**
                 * The meta object literal for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Copy_Kind <em>Copy Kind</em>}' enum.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Copy_Kind
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getCopyKind()
                 * @generated
                 */
                EEnum COPY_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getCopyKind();

                /**
                 * The meta object literal for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Type_Kind <em>Type Kind</em>}' enum.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Type_Kind
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getTypeKind()
                 * @generated
                 */
                EEnum TYPE_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getTypeKind();

                /**
                 * The meta object literal for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Compression_Kind <em>Compression Kind</em>}' enum.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Compression_Kind
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getCompressionKind()
                 * @generated
                 */
                EEnum COMPRESSION_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getCompressionKind();

                /**
                 * The meta object literal for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Binary_Kind <em>Binary Kind</em>}' enum.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Binary_Kind
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getBinaryKind()
                 * @generated
                 */
                EEnum BINARY_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getBinaryKind();

                /**
                 * The meta object literal for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Image_Kind <em>Image Kind</em>}' enum.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Image_Kind
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getImageKind()
                 * @generated
                 */
                EEnum IMAGE_KIND = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getImageKind();
                
                /**
                 * The meta object literal for the '<em>Target Path</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getTargetPath()
                 * @generated
                 */
                EDataType TARGET_PATH = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getTargetPath();

                /**
                 * The meta object literal for the '<em>Host Path</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getHostPath()
                 * @generated
                 */
                EDataType HOST_PATH = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getHostPath();

                /**
                 * The meta object literal for the '<em>Priority Spec</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getPrioritySpec()
                 * @generated
                 */
                EDataType PRIORITY_SPEC = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getPrioritySpec();

                /**
                 * The meta object literal for the '<em>Address Space Spec</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getAddressSpaceSpec()
                 * @generated
                 */
                EDataType ADDRESS_SPACE_SPEC = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getAddressSpaceSpec();

                /**
                 * The meta object literal for the '<em>Permission Spec</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getPermissionSpec()
                 * @generated
                 */
                EDataType PERMISSION_SPEC = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getPermissionSpec();

                /**
                 * The meta object literal for the '<em>User ID</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getUserID()
                 * @generated
                 */
                EDataType USER_ID = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getUserID();

                /**
                 * The meta object literal for the '<em>Memory Size</em>' data type.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getMemorySize()
                 * @generated
                 */
                EDataType MEMORY_SIZE = SystemBuilderPrimitiveTypesPackage.eINSTANCE.getMemorySize();

        }

        public static final String USER_ID_WILDCARD_LITERAL = "*";
        
        public static final int USER_ID_WILDCARD = -1; 
        
        /**
         * The meta object id for the '{@link java.lang.String <em>CPU Kind</em>}' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.lang.String
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getCPUKind()
         * @generated
         */
        int CPU_KIND = 13;
        
        /**
         * The meta object id for the '{@link java.lang.String <em>Arch Kind</em>}' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.lang.String
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getArchKind()
         * @generated
         */
        int ARCH_KIND = 14;
        
        /**
         * The meta object id for the '<em>Flash FS Kind</em>' enum.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Flash_FS_Kind
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getFlashFSKind()
         * @generated
         */
        int FLASH_FS_KIND = 0;

        /**
         * The meta object id for the '<em>Copy Kind</em>' enum.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Copy_Kind
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getCopyKind()
         * @generated
         */
        int COPY_KIND = 1;

        /**
         * The meta object id for the '<em>Type Kind</em>' enum.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Type_Kind
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getTypeKind()
         * @generated
         */
        int TYPE_KIND = 2;

        /**
         * The meta object id for the '<em>Compression Kind</em>' enum.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Compression_Kind
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getCompressionKind()
         * @generated
         */
        int COMPRESSION_KIND = 3;

        /**
         * The meta object id for the '<em>Binary Kind</em>' enum.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Binary_Kind
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getBinaryKind()
         * @generated
         */
        int BINARY_KIND = 4;

        /**
         * The meta object id for the '<em>Image Kind</em>' enum.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderimage.Image_Kind
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getImageKind()
         * @generated
         */
        int IMAGE_KIND = 5;
        
        /**
         * The meta object id for the '{@link java.lang.String <em>Target Path</em>}' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.lang.String
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getTargetPath()
         * @generated
         */
        int TARGET_PATH = 6;
        
        /**
         * The meta object id for the '{@link java.lang.String <em>Host Path</em>}' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.lang.String
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getHostPath()
         * @generated
         */
        int HOST_PATH = 7;
        
        /**
         * The meta object id for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec <em>Priority Spec</em>}' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getPrioritySpec()
         * @generated
         */
        int PRIORITY_SPEC = 8;

        /**
         * The meta object id for the '<em>Address Space Spec</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getAddressSpaceSpec()
         * @generated
         */
        int ADDRESS_SPACE_SPEC = 9;
        
        
        /**
         * The meta object id for the '{@link com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec <em>Permission Spec</em>}' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getPermissionSpec()
         * @generated
         */
        public static final int PERMISSION_SPEC = 10;
        
        /**
         * The meta object id for the '<em>User ID</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getUserID()
         * @generated
         */
        public static final int USER_ID = 11;
        
        /**
         * The meta object id for the '<em>Memory Size</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl#getMemorySize()
         * @generated
         */
        public static final int MEMORY_SIZE = 12;

}
