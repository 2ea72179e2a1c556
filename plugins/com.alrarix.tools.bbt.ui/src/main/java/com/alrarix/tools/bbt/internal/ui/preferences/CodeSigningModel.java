/*
 * Holds the code-signing dialog's state as typed properties in one namespace of a MapOfMapsModel.
 * The constructor sets the defaults: signing type REGISTER, both "newly" flags false, and
 * NEED_DEVCERT true exactly when the SDK's default developer certificate file does not exist. The
 * block and the dialog read and write these properties, and the dialog's listener turns their
 * changes into UI refreshes and validation.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.model.Namespace;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.model.properties.BasicProperty;
import com.alrarix.tools.model.storage.MapOfMapsModel;

public class CodeSigningModel extends MapOfMapsModel {

	public static enum SigningType {
		REGISTER, IMPORT;
	};

	public static final Namespace NS = new Namespace(CodeSigningModel.class);

	public static final Property<Object, SigningType> SIGNING_TYPE = new BasicProperty<Object, SigningType>(NS, "signingType");
	public static final Property<Object, String> BACKUP_PATH = new BasicProperty<Object, String>(NS, "backupPath");
	public static final Property<Object, Boolean> NEED_DEVCERT = new BasicProperty<Object, Boolean>(NS, "needDevcert");
	public static final Property<Object, Boolean> NEWLY_REGISTERED_FOR_SIGNING = new BasicProperty<Object, Boolean>(NS, "newlyRegisteredForSigning");
	public static final Property<Object, Boolean> NEWLY_RESTORED_FOR_SIGNING = new BasicProperty<Object, Boolean>(NS, "newlyRestoredForSigning");

	public CodeSigningModel() {
		initializeDefaults();
	}

	private void initializeDefaults() {
		set(SIGNING_TYPE, SigningType.REGISTER);

		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		BarSignerTool barSigner = sdk.getBarSigner();
		set(NEWLY_REGISTERED_FOR_SIGNING, false);
		set(NEWLY_RESTORED_FOR_SIGNING, false);
		set(NEED_DEVCERT, !barSigner.getDeveloperCertificateDefaultPath().toFile().exists());
	}

	/**
	 * Unboxes the flag; the constructor sets it to false, so it is never null after construction
	 * unless it is later set to null.
	 */
	public boolean isRegisteredForSigning() {
		return get(CodeSigningModel.NEWLY_REGISTERED_FOR_SIGNING);
	}
}
