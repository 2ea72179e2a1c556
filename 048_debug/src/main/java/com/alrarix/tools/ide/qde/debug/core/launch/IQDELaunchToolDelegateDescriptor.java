package com.alrarix.tools.ide.qde.debug.core.launch;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.alrarix.tools.utils.collect.Functions2;

/** Descriptor and factory for {@link IQDELaunchToolDelegate} instances.
 * @see IQDELaunchToolDelegate
 * @see IQDELaunchToolDescriptor
 */
public interface IQDELaunchToolDelegateDescriptor extends Supplier<IQDELaunchToolDelegate> {
	/** {@link #getID()} to descriptor function, looked up in the registry.
	 */
	public static final Function<String, IQDELaunchToolDelegateDescriptor> ID_TO_DESCRIPTOR = new Function<String, IQDELaunchToolDelegateDescriptor>() {
		// Yields null for an ID with no registered delegate, because the registry does a plain map
		// lookup. First use of INSTANCE builds the registry by reading the extension point.
		public IQDELaunchToolDelegateDescriptor apply(String from) {
			return IQDELaunchToolRegistry.INSTANCE.getDelegate(from);
		}
	};

	/** Function that simply calls {@link #get()}.
	 */
	public static final Function<IQDELaunchToolDelegateDescriptor, IQDELaunchToolDelegate> DESCRIPTOR_TO_DELEGATE = Functions2
		.forSupplier();

	/** Function composed of {@link #ID_TO_DESCRIPTOR} and
	 * {@link #DESCRIPTOR_TO_DELEGATE}.
	 */
	public static final Function<String, IQDELaunchToolDelegate> ID_TO_DELEGATE = Functions.compose(
		DESCRIPTOR_TO_DELEGATE, ID_TO_DESCRIPTOR);

	/** Gets this descriptor's delegate's unique identifier. */
	String getID();

	/** Gets this descriptor's {@link IQDELaunchToolDescriptor}. */
	IQDELaunchToolDescriptor getTool();
}
