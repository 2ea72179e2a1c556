/*
 * Describes a registered launch tool delegate: it names the delegate's ID and tool and hands out
 * the delegate through Supplier.get. The constant functions map an ID to a descriptor through the
 * registry singleton, a descriptor to its delegate, and, by composing those two, an ID straight to
 * a delegate.
 */
package com.alrarix.tools.ide.qde.debug.core.launch;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.alrarix.tools.utils.collect.Functions2;

public interface IQDELaunchToolDelegateDescriptor extends Supplier<IQDELaunchToolDelegate> {
	
    /** Returns the {@code ID} -&gt; {@link IQDELaunchToolDelegateDescriptor}. */
    public static final Function<String, IQDELaunchToolDelegateDescriptor> ID_TO_DESCRIPTOR 
	= new Function<String, IQDELaunchToolDelegateDescriptor> () {
		
		@Override
		public IQDELaunchToolDelegateDescriptor apply(String from) {
			// The registry contract returns null for an ID that has no registered delegate.
			return IQDELaunchToolRegistry.INSTANCE.getDelegate(from);
		}
    };
    
    /** Returns the {@link IQDELaunchToolDelegateDescriptor} -&gt; {@link IQDELaunchToolDelegate}. */
    public static final Function<IQDELaunchToolDelegateDescriptor, IQDELaunchToolDelegate> DESCRIPTOR_TO_DELEGATE
    = Functions2.forSupplier();

    /** Returns the {@code ID} -&gt; {@link IQDELaunchToolDelegate}. */
    public static final Function<String, IQDELaunchToolDelegate> ID_TO_DELEGATE
    = Functions.compose(DESCRIPTOR_TO_DELEGATE, ID_TO_DESCRIPTOR);

	public String getID();

	public IQDELaunchToolDescriptor getTool();

}
