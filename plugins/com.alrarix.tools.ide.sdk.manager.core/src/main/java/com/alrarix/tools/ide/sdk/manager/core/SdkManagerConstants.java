package com.alrarix.tools.ide.sdk.manager.core;

import java.util.HashMap;
import java.util.Map;

public class SdkManagerConstants {
	// P2 license location
	public static final String SDK_LICENSE_LOCATION = "www.vendor.example"; //$NON-NLS-1$
	
	public static final String SDK_UPDATESITE_URL = "http://sdkupdate.vendor.example/update/trunk/internal/"; //$NON-NLS-1$
	
	// P2 properties of SDK features
	public static final String PRODUCT_GROUP_IU_PROPERTY = "com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty"; //$NON-NLS-1$
	public static final String DETAILED_VERSION_IU_PROPERTY = "com.alrarix.tools.ide.sdk.manager.core.detailedVersionIuProperty"; //$NON-NLS-1$

	// Name of repo.properties in SDK
	public static final String SDK_REPO_PROPERTIES = "repo.properties"; //$NON-NLS-1$
	public static final String SDK_REPO_NAME = "SDK Manager"; //$NON-NLS-1$
	
	public static final String PARM_SDKNAME = "sdkName"; //$NON-NLS-1$
	public static final String PARM_SDKVERSION = "sdkVersion"; //$NON-NLS-1$
	public static final String PARM_TOOLSVERSION = "toolsVersion"; //$NON-NLS-1$
	public static final String PARM_RELEASEVERSION = "releaseVersion"; //$NON-NLS-1$
	public static final String INITIAL_RELEASEVERSION = "1"; //$NON-NLS-1$
	public static final String PARM_SPRINTVERSION = "sprintVersion"; //$NON-NLS-1$
	public static final String PARM_SPRINTEXTRA = "sprintExtra"; //$NON-NLS-1$
	public static final String PARM_COMPONENTS = "components"; //$NON-NLS-1$
	public static final String PARM_DEPENDSON = "dependsOn"; //$NON-NLS-1$
	public static final String PARM_DETAILEDVERSION = "detailedVersion"; //$NON-NLS-1$
	public static final String PARM_SDKPREFIX = "sdkPrefix"; //$NON-NLS-1$
	public static final String PARM_P2METADATA = "p2Metadata"; //$NON-NLS-1$
	
	// Default name used to differentiate different SDKs in SDK Manager cache.
	public static final String DEFAULT_SDKPREFIX = "bbndk"; //$NON-NLS-1$
	public static final String APPINFO = "p2install"; //$NON-NLS-1$
	
	// BlackBerry 10 Native SDK strings
	public static final String SDKNAME = "BlackBerry 10 Native SDK "; //$NON-NLS-1$
	public static final String SDKCATEGORY = "bbndk.category"; //$NON-NLS-1$
	public static final String SDKGROUPIUPROPERTY = "bbndk"; //$NON-NLS-1$
	public static final String SDKREPOSITORY = "sdkRepository"; //$NON-NLS-1$
	public static final String EXTERNALSDKNAME = SDKNAME;
	public static final String EXTERNALSDKCATEGORY = SDKCATEGORY;
	public static final String EXTERNALSDKGROUPIUPROPERTY = "bbndkext"; //$NON-NLS-1$
	public static final String EXTERNALSDKREPOSITORY = SDKREPOSITORY;
	
	// Cascades Preview strings
	public static final String CASCADESNAME = "Cascades Preview "; //$NON-NLS-1$
	public static final String CASCADESCATEGORY = "cascades.category"; //$NON-NLS-1$
	public static final String CASCADESGROUPIUPROPERTY = "cascades"; //$NON-NLS-1$
	public static final String CASCADESREPOSITORY = SDKREPOSITORY;
	
	// Simulator strings
	public static final String SIMULATORNAME = "BlackBerry 10 Simulator "; //$NON-NLS-1$
	public static final String SIMULATORCATEGORY = "simulator.category"; //$NON-NLS-1$
	public static final String SIMULATORGROUPIUPROPERTY = "simulator"; //$NON-NLS-1$
	public static final String SIMULATORREPOSITORY = "simulatorRepository"; //$NON-NLS-1$
	
	// Symbols strings
	public static final String SYMBOLSNAME = "BlackBerry 10 Native SDK Symbols"; //$NON-NLS-1$
	public static final String SYMBOLSCATEGORY = "symbols.category"; //$NON-NLS-1$
	public static final String SYMBOLSGROUPIUPROPERTY = "symbols"; //$NON-NLS-1$
	public static final String SYMBOLSREPOSITORY = SDKREPOSITORY;
	
	// Runtime strings
	public static final String RUNTIMENAME = "BlackBerry 10 Native SDK Runtime"; //$NON-NLS-1$
	public static final String RUNTIMECATEGORY = "runtime.category"; //$NON-NLS-1$
	public static final String RUNTIMEGROUPIUPROPERTY = "runtime"; //$NON-NLS-1$
	public static final String RUNTIMEREPOSITORY = "runtimeRepository"; //$NON-NLS-1$
	
	// Index strings
	public static final String INDEX_GROUP_IU_PROPERTY = "index"; //$NON-NLS-1$
	public static final String INDEX_NAME = "BlackBerry 10 Native SDK Index"; //$NON-NLS-1$
	public static final String INDEX_CATEGORY = "index.category"; //$NON-NLS-1$
	public static final String INDEX_REPOSITORY = "indexRepository"; //$NON-NLS-1$
	public static final String INDEX_IU_PROPERTY = "blackberry_10_native_sdk_index";//to mark out iu as index //$NON-NLS-1$
	public static final String PARM_INDEX_VERSION = "indexVersion"; //$NON-NLS-1$
	
	// CDT Indexer Plugin strings
	public static final String CDT_INDEXER_PLUGIN_IU_PROPERTY = "com.alrarix.tools.ide.sdk.indexer"; //$NON-NLS-1$
	public static final String PARM_CDT_INDEXER_PLUGIN_VERSION = "cdtIndexerPluginVersion"; //$NON-NLS-1$
	
	// Device configuration-related strings
	public static final String QCONFIGXMLNAME = "qnx_blackberry_native_development_kit_"; //$NON-NLS-1$
	
	// SDK install location
	public static final String SDK_INSTALL_DIR = "com.alrarix.tools.ide.sdk.manager.core.sdkInstallDir"; //$NON-NLS-1$
	public static final String INSTALL_DESCRIPTOR_LOCATION = "INSTALL_DESCRIPTOR_LOCATION"; //$NON-NLS-1$
	
	// Default SDK stream
	public static final String PARM_SDK_STREAM = "sdkStream"; //$NON-NLS-1$
	public static final String SDK_STREAM_IU_PROPERTY = "com.alrarix.tools.ide.sdk.manager.core.stream"; //$NON-NLS-1$
	public static final String SDK_DEFAULT_STREAM = "Gold"; //$NON-NLS-1$
	
	// SDK IDE IU dependency
	public static final String PARM_IDEVERSION = "ideVersion"; //$NON-NLS-1$
	public static final String IDE_EXTERNAL_GROUPIU_PROPERTY = "com.alrarix.tools.bbt.ide.ide";
	public static final String IDE_INTERNAL_GROUPIU_PROPERTY = "com.alrarix.tools.bbt.ide.ide-internal";	
	
	// SDK supported device list
	public static final String SUPPORTED_DEVICES_IU_PROPERTY = "com.alrarix.tools.ide.sdk.manager.core.supporteddevices"; //$NON-NLS-1$
	public static final String PARM_SUPPORTED_DEVICES = "supportedDevices"; //$NON-NLS-1$
	
	// The mapping from SDK type to IU name.
	public static final Map<IInstallableSdkComponent.Type, String> SDKTYPETOGROUPIUMAP = new HashMap<IInstallableSdkComponent.Type, String>() {
		private static final long serialVersionUID = 1L;

		{
			put(IInstallableSdkComponent.Type.NDK, SDKGROUPIUPROPERTY);
			put(IInstallableSdkComponent.Type.EXTERNAL_NDK, EXTERNALSDKGROUPIUPROPERTY);
			put(IInstallableSdkComponent.Type.CASCADES_PREVIEW, CASCADESGROUPIUPROPERTY);
			put(IInstallableSdkComponent.Type.SYMBOLS, SYMBOLSGROUPIUPROPERTY);
			put(IInstallableSdkComponent.Type.RUNTIME, RUNTIMEGROUPIUPROPERTY);
			put(IInstallableSdkComponent.Type.SIMULATOR, SIMULATORGROUPIUPROPERTY);
		}
	};
	
	// The mapping from SDK type to update site repository.
	public static final Map<IInstallableSdkComponent.Type, String> SDKTYPETOUPDATESITEREPOSITORYMAP = new HashMap<IInstallableSdkComponent.Type, String>() {
		private static final long serialVersionUID = 2L;

		{
			put(IInstallableSdkComponent.Type.NDK, SDKREPOSITORY);
			put(IInstallableSdkComponent.Type.EXTERNAL_NDK, SDKREPOSITORY);
			put(IInstallableSdkComponent.Type.CASCADES_PREVIEW, SDKREPOSITORY);
			put(IInstallableSdkComponent.Type.SYMBOLS, SDKREPOSITORY);
			put(IInstallableSdkComponent.Type.RUNTIME, RUNTIMEREPOSITORY);
			put(IInstallableSdkComponent.Type.SIMULATOR, SIMULATORREPOSITORY);
		}
	};
}
