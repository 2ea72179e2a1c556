package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Factory for this model's primitive types; it also gives access to their package.
 */
public interface SystemBuilderPrimitiveTypesFactory extends EFactory
{

        /**
         * Set once, when this interface is first initialized, and shared by every caller that
         * reads it.
         */
        public static final SystemBuilderPrimitiveTypesFactory eINSTANCE = SystemBuilderPrimitiveTypesFactoryImpl.init();
        
        
        /**
         * Returns the singleton instance of {@link SystemBuilderPrimitiveTypesPackage} for this factory.
         *
         * @return the {@link SystemBuilderPrimitiveTypesPackage} for this factory
         */
        public SystemBuilderPrimitiveTypesPackage getSystemBuilderPrimitiveTypesPackage();
        

}
