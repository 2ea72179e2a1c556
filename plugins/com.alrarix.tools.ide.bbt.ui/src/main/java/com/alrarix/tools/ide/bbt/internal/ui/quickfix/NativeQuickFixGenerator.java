/*
 * Quick-fix generator for native application descriptors. It gives the base generator, through
 * getFactories, a multimap that registers MissingLDLibraryPathFix under key 1.
 */
package com.alrarix.tools.ide.bbt.internal.ui.quickfix;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.alrarix.tools.bbt.xml.internal.ui.quickfix.AppDescriptorQuickFixGenerator;
import com.alrarix.tools.bbt.xml.internal.ui.quickfix.IQuickFixFactory;

public class NativeQuickFixGenerator extends AppDescriptorQuickFixGenerator {
	
	/**
	 * The map is built once and is immutable, so the shared instance cannot be changed.
	 */
	private static final Multimap<Integer, Class<? extends IQuickFixFactory>> FACTORIES =
		ImmutableMultimap.<Integer, Class<? extends IQuickFixFactory>>builder()
			.put(1, MissingLDLibraryPathFix.class)
			.build();
	
	@Override
	protected Multimap<Integer, Class<? extends IQuickFixFactory>> getFactories() {
		return FACTORIES;
	}

}
