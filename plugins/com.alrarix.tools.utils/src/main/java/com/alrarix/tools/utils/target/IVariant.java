package com.alrarix.tools.utils.target;

import com.google.common.base.Function;
import com.alrarix.tools.utils.collect.Functions2;

/**
 * The constants below look up variantKind and variantKey by their string names. Renaming either
 * method breaks those constants without a compile error.
 */
public interface IVariant {
	/**
	 * Variants classify themselves in the various build space
	 * categories.
	 */
	public static enum Kind {
		/**
		 * The default {@code Kind} used for CPU specific variants
		 */
		CPU, 
		/**
		 * A {@code Kind} used for a build variant based on artifacts
		 */
		ARTIFACT, 
		
		/**
		 * A {@code Kind} used for a build-configuration based variant
		 */
		BUILD,
	}
	
	/**
	 * This method introspects into the {@code variant} and extracts the {@code Kind} 
	 * by invoking {@code variantKind()} on {@code variant}.
	 */
	public static final Function<IVariant,Kind> VARIANT_KIND_FUNCTION = Functions2.forMethod(IVariant.class, "variantKind",
			null, IVariant.class, Kind.class, Functions2.VARIABLE);
	/**
	 * This method introspects into the {@code variant} and extracts the key 
	 * by invoking {@code variantKey()} on {@code variant}.
	 */
	public static final Function<IVariant,String> VARIANT_KEY_FUNCTION = Functions2.forMethod(IVariant.class, "variantKey",
			null, IVariant.class, String.class, Functions2.VARIABLE);

	/**
	 * Introspected by {@code VARIANT_KIND_FUNCTION}
	 * @return the kind  
	 */
	public Kind variantKind();
	/**
	 * Introspected by {@code VARIANT_KEY_FUNCTION}
	 * @return the key 
	 */
	public String variantKey();
}
