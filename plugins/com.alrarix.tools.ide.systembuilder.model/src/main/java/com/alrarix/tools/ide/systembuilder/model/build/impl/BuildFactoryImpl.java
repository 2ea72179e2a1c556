/*
 * Creates instances of the build model's concrete classes, either through the generic create call
 * keyed by a metaclass or through one typed method per class. init returns the factory registered
 * for the package's namespace URI when there is one, and otherwise a fresh instance. Because the
 * model constructors are protected, code outside this package obtains objects through a factory
 * like this one.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildFactory;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.WildcardValue;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the build model.
 */
public class BuildFactoryImpl extends EFactoryImpl implements BuildFactory {

	public static BuildFactory init() {
		try {
			// Looks the factory up in the global package registry; a lookup that throws is logged
			// and treated like a missing entry, so init still returns a usable factory.
			BuildFactory theBuildFactory = (BuildFactory) EPackage.Registry.INSTANCE.getEFactory(BuildPackage.eNS_URI);
			if (theBuildFactory != null) {
				return theBuildFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached only when nothing was registered or the lookup threw; this new instance is not
		// put into the registry.
		return new BuildFactoryImpl();
	}

	public BuildFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Dispatches on the classifier ID, so the EClass must belong to this package. IDs without
		// a case, such as those of BuildEntry and BuildContainer, whose implementation classes are
		// abstract, end in the exception.
		switch (eClass.getClassifierID()) {
			case BuildPackage.BUILD_MODEL: return createBuildModel();
			case BuildPackage.ATTRIBUTE_SET: return createAttributeSet();
			case BuildPackage.HOST_FILE: return createHostFile();
			case BuildPackage.INLINE_FILE: return createInlineFile();
			case BuildPackage.BOOLEAN_ATTRIBUTE: return createBooleanAttribute();
			case BuildPackage.VALUE_ATTRIBUTE: return createValueAttribute();
			case BuildPackage.INTEGER_VALUE: return createIntegerValue();
			case BuildPackage.STRING_VALUE: return createStringValue();
			case BuildPackage.WILDCARD_VALUE: return createWildcardValue();
			case BuildPackage.LONG_VALUE: return createLongValue();
			case BuildPackage.BOOT_SCRIPT: return createBootScript();
			case BuildPackage.COMMAND: return createCommand();
			case BuildPackage.ENVIRONMENT_VARIABLE: return createEnvironmentVariable();
			case BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE: return createBooleanWithValueAttribute();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Each create method returns a new, empty instance and keeps no reference to it.
	 */
	public BuildModel createBuildModel() {
		return new BuildModelImpl();
	}

	public AttributeSet createAttributeSet() {
		return new AttributeSetImpl();
	}

	public HostFile createHostFile() {
		return new HostFileImpl();
	}

	public InlineFile createInlineFile() {
		return new InlineFileImpl();
	}

	public BooleanAttribute createBooleanAttribute() {
		return new BooleanAttributeImpl();
	}

	public ValueAttribute createValueAttribute() {
		return new ValueAttributeImpl();
	}

	public IntegerValue createIntegerValue() {
		return new IntegerValueImpl();
	}

	public StringValue createStringValue() {
		return new StringValueImpl();
	}

	public WildcardValue createWildcardValue() {
		return new WildcardValueImpl();
	}

	public LongValue createLongValue() {
		return new LongValueImpl();
	}

	public BootScript createBootScript() {
		return new BootScriptImpl();
	}

	public Command createCommand() {
		return new CommandImpl();
	}

	public EnvironmentVariable createEnvironmentVariable() {
		return new EnvironmentVariableImpl();
	}

	public BooleanWithValueAttribute createBooleanWithValueAttribute() {
		return new BooleanWithValueAttributeImpl();
	}

	/**
	 * Casts the package this factory is attached to, so it relies on that package being
	 * BuildPackage.
	 */
	public BuildPackage getBuildPackage() {
		return (BuildPackage) getEPackage();
	}
} //BuildFactoryImpl
