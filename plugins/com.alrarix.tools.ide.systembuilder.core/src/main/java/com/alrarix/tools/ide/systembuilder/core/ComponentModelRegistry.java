/*
 * Keeps the registry of component models, mapping each namespace URI to a descriptor. The map is
 * filled from the "componentModels" extension point when the singleton is built, and can also be
 * filled by direct registration. A descriptor finds its EPackage lazily in the global EPackage
 * registry and records the match in the shared byPackage cache. On first query it builds one
 * component descriptor per EClass, splitting root components from the others. Each component's
 * display name, description and icon come from a properties file stored next to the model's URI,
 * with built-in fallbacks.
 */
package com.alrarix.tools.ide.systembuilder.core;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.util.EcorePredicates;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.utils.RegistryReader;
import com.alrarix.tools.utils.collect.Cache;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The core registry of component models.
 */
public interface ComponentModelRegistry {
	
	String CORE_MODEL_NS_URI = "http://www.alrarix.com/schema/SystemBuilder/2009/core.library.qcmdl";
	
	/**
	 * The singleton registry of component models.
	 */
	ComponentModelRegistry INSTANCE = new Impl();
	
	EPackage getComponentModel(String nsURI);
	
	Set<String> getRegisteredComponentModelURIs();
	
	Collection<? extends Descriptor> getRegisteredComponentModels();
	
	boolean isComponentModel(EPackage epackage);
	
	void registerComponentModel(String nsURI, EPackage epackage);
	
	Descriptor registerComponentModel(Bundle contributor, String nsURI, String location);
	
	Collection<? extends ComponentDescriptor> getComponents(String nsURI);
	
	ComponentDescriptor getComponentDescriptor(EObject component);
	
	IComponentFactory getFactory(EClass componentType);
	
	static interface Descriptor {
		String getNsURI();
		
		String getDisplayName();
		void setDisplayName(String displayName);
		
		String getDescription();
		void setDescription(String description);
		
		Iterable<? extends ComponentDescriptor> getComponents();
		
		Iterable<? extends ComponentDescriptor> getRootComponents();
		
		ComponentDescriptor getComponentDescriptor(EObject component);
	}
	
	static interface ComponentDescriptor {
		Descriptor getModelDescriptor();
		
		String getDisplayName();
		void setDisplayName(String displayName);
		
		String getDescription();
		void setDescription(String description);
		
		URL getIconURL();
		void setIconURL(URL icon);
		
		EClass resolveComponentType();
	}
	
	static final class Impl extends HashMap<String, Impl.Descriptor> implements ComponentModelRegistry {
		private static final long serialVersionUID = 6478425254627753477L;
		
		/**
		 * Maps a package to the first registered descriptor, in map iteration order, whose
		 * isPackage accepts it. The supplier may wrap null, which stands for a package that
		 * belongs to no model. Callers always unwrap it with get().
		 */
		private final Map<EPackage, Supplier<Descriptor>> byPackage = Cache.strong(
			new Function<EPackage, Supplier<Descriptor>>() {
				public Supplier<Descriptor> apply(EPackage from) {
					Descriptor result = null;
					for (Descriptor next : getRegisteredComponentModels()) {
						if (next.isPackage(from)) {
							result = next;
							break;
						}
					}
					
					return Suppliers.ofInstance(result);
				}});
		
		Impl() {
			// Reads the extension elements in order. Each componentModel element registers a
			// descriptor and becomes currentModel. Nested description elements fill in that
			// model's description, and finishedAdd clears currentModel once the element is done. A
			// description is therefore applied only while its componentModel is open.
			new RegistryReader("com.alrarix.tools.ide.systembuilder.core", "componentModels") { //$NON-NLS-1$ //$NON-NLS-2$
				private Descriptor currentModel;
				
				@Override
				protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
					boolean result = false;
					
					final String name = config.getName();
					if ("componentModel".equals(name)) {
						result = readComponentModel(config);
					} else if ("description".equals(name)) {
						// currentModel is null when the enclosing componentModel failed to
						// register, so the description is not taken.
						if (currentModel != null) {
							currentModel.setDescription(config.getValue());
							result = true;
						}
					}
					
					return result;
				}
				
				@Override
				protected void finishedAdd(IConfigurationElement config, String extensionID, String extensionName) {
					final String name = config.getName();
					if ("componentModel".equals(name)) {
						currentModel = null;
					}
				}
				
				private boolean readComponentModel(IConfigurationElement config) {
					boolean result = false;
					
					String componentModel = requireAttribute(config, "uri"); //$NON-NLS-1$
					String displayName = requireAttribute(config, "displayName"); //$NON-NLS-1$
					String epackage = requireAttribute(config, "package"); //$NON-NLS-1$
					
					// Only uri and package must be present; displayName may be null. The package
					// attribute becomes the descriptor's location, which is the key later looked
					// up in the EPackage registry.
					if ((componentModel != null)
							&& (epackage != null)) {
						currentModel = registerComponentModel(
								Platform.getBundle(config.getContributor().getName()),
								componentModel, epackage);
						currentModel.setDisplayName(displayName);
						result = true;
					}
					
					return result;
				}
			}.readRegistry();
		}
		
		public EPackage getComponentModel(String nsURI) {
			// Null when the URI is unregistered or when its package cannot be resolved yet.
			Descriptor desc = get(nsURI);
			return desc == null
					? null
					: desc.get();
		}
		
		public Set<String> getRegisteredComponentModelURIs() {
			// A live view of the map's keys, so later registrations show up in it.
			return keySet();
		}
		
		public Collection<Descriptor> getRegisteredComponentModels() {
			return values();
		}
		
		public boolean isComponentModel(EPackage epackage) {
			return byPackage.get(epackage).get() != null;
		}
		
		/**
		 * Overwrites the lookup entry for the package, so later lookups go straight to this
		 * descriptor without scanning.
		 */
		void cache(EPackage epackage, Descriptor desc) {
			byPackage.put(epackage, Suppliers.ofInstance(desc));
		}
		
		public void registerComponentModel(String nsURI, EPackage epackage) {
			// The map key is the given nsURI, but the descriptor's own nsURI and location are the
			// package resource's URI string.
			put(nsURI, new Descriptor(epackage));
		}
		
		public Descriptor registerComponentModel(Bundle contributor, String nsURI, String location) {
			Descriptor result = new Descriptor(contributor, nsURI, location);
			// Replaces any descriptor already held under the same nsURI.
			put(nsURI, result);
			return result;
		}
		
		public Collection<? extends ComponentDescriptor> getComponents(String nsURI) {
			Collection<? extends ComponentDescriptor> result;
			
			Descriptor desc = get(nsURI);
			if (desc != null) {
				// Returns a snapshot copy, so it does not change if components are removed later.
				result = Lists.newArrayList(desc.getComponents());
			} else {
				result = Collections.emptyList();
			}
			
			return result;
		}
		
		public ComponentDescriptor getComponentDescriptor(EObject component) {
			// Null when the component's package belongs to no model, or when the model has no
			// descriptor for the component's exact EClass.
			Descriptor model = byPackage.get(component.eClass().getEPackage()).get();
			
			return model == null
					? null
					: model.getComponentDescriptor(component);
		}
		
		public IComponentFactory getFactory(EClass componentType) {
			IComponentFactory result = null;
			
			Descriptor desc = byPackage.get(componentType.getEPackage()).get();
			if (desc != null) {
				result = desc.getFactory();
			}
			
			// Falls back to the default factory whenever no model descriptor gives one.
			if (result == null) {
				result = IComponentFactory.DEFAULT;
			}
			
			return result;
		}
		
		/**
		 * A null name or description means unset; Component reads null as the cue to compute and
		 * store a default.
		 */
		private static abstract class AbstractDescriptor {
			private String displayName;
			private String description;
			
			AbstractDescriptor() {
				super();
			}
			
			public String getDisplayName() {
				return displayName;
			}
			
			public void setDisplayName(String displayName) {
				this.displayName = displayName;
			}
			
			public String getDescription() {
				return description;
			}
			
			public void setDescription(String description) {
				this.description = description;
			}
		}
		
		/**
		 * The EPackage, the localization bundle and the component lists are all built lazily.
		 * allComponents stays null until initComponents has run.
		 */
		final class Descriptor extends AbstractDescriptor implements ComponentModelRegistry.Descriptor {
			private final Bundle contributor;
			private EPackage epackage;
			private String nsURI;
			private String locationURI;
			private ResourceBundle nls;
			private Collection<Component> rootComponents = Lists.newArrayList();
			private Collection<Component> otherComponents = Lists.newArrayList();
			private Iterable<Component> allComponents;
			private Map<EClass, Component> componentsByEClass;
			
			public String getNsURI() {
				return nsURI;
			}
			
			Descriptor(Bundle contributor, String nsURI, String locationURI) {
				super();
				
				this.contributor = contributor;
				this.nsURI = nsURI;
				this.locationURI = locationURI;
			}
			
			Descriptor(EPackage pkg) {
				// Requires the package to be in a resource, because its resource URI is used as
				// both the nsURI and the location.
				this(FrameworkUtil.getBundle(pkg.getClass()), pkg.eResource().getURI().toString());
				this.epackage = pkg;
				cache(epackage, this);
			}
			
			private Descriptor(Bundle contributor, String uri) {
				this(contributor, uri, uri);
			}
			
			final Bundle getContributor() {
				return contributor;
			}
			
			EPackage get() {
				// If the lookup misses, it returns null and tries again on the next call. A hit is
				// stored and also recorded in byPackage.
				if (epackage == null) {
					epackage = EPackage.Registry.INSTANCE.getEPackage(locationURI.toString());
					if (epackage != null) {
						cache(epackage, this);
					}
				}
				
				return epackage;
			}
			
			boolean isPackage(EPackage pkg) {
				// && binds tighter than ||, so this holds when pkg is the resolved package itself,
				// or when the location string equals pkg's nsURI.
				return (epackage != null) && (pkg == epackage) || locationURI.equals(pkg.getNsURI());
			}
			
			void removeComponent(Component component) {
				rootComponents.remove(component);
				otherComponents.remove(component);
			}
			
			public Iterable<? extends ComponentDescriptor> getRootComponents() {
				initComponents();
				// allComponents is a concatenated view over both lists, so removeComponent is
				// reflected in it too.
				return Iterables.unmodifiableIterable(rootComponents);
			}
			
			public Iterable<? extends ComponentDescriptor> getComponents() {
				initComponents();
				return allComponents;
			}
			
			public ComponentDescriptor getComponentDescriptor(EObject component) {
				initComponents();
				return componentsByEClass.get(component.eClass());
			}
			
			private void initComponents() {
				// For example, a concrete class no other class can contain becomes a root, while
				// an abstract class or a containable class goes to otherComponents. If the package
				// is unresolved the lists stay empty, and they remain empty because allComponents
				// is then set.
				if (allComponents == null) {
					componentsByEClass = Maps.newHashMap();
					
					for (EClass next : Iterables.filter(get() == null ? Collections.<EClassifier>emptyList() : get().getEClassifiers(), EClass.class)) {
						Component component = new Component(next.getName(), next);
						if (!next.isAbstract() && !isContained(next)) {
							rootComponents.add(component);
						} else {
							otherComponents.add(component);
						}
						
						componentsByEClass.put(next, component);
					}
					
					allComponents = Iterables.unmodifiableIterable(Iterables.concat(rootComponents, otherComponents));
				}
			}
			
			/**
			 * True when some other EClass in the same package can contain this one, as judged by
			 * EcorePredicates.canContain. A class that only contains itself still counts as a
			 * root.
			 */
			private boolean isContained(EClass component) {
				return Iterables2.exists(Iterables2.excluding(
						Iterables.filter(component.getEPackage().getEClassifiers(), EClass.class), component),
						EcorePredicates.canContain(component));
			}
			
			public IComponentFactory getFactory() {
				return IComponentFactory.DEFAULT;
			}
			
			ResourceBundle getNLS() {
				if (nls == null) {
					URI base = URI.createURI(nsURI);
					
					// If this has a registered URI translation mapping, such as for an eclipse:// URI or otherwise
					URI normalized = URIConverter.INSTANCE.normalize(base);
					if (normalized != null) {
						base = normalized;
					}
					
					// For example, a URI ending in models/foo.ecore becomes models/foo.properties.
					URI uri = base.trimFileExtension().appendFileExtension("properties"); //$NON-NLS-1$
					if (URIConverter.INSTANCE.exists(uri, null)) {
						InputStream stream = null;
						try {
							stream = URIConverter.INSTANCE.createInputStream(uri);
							nls = new PropertyResourceBundle(stream);
						} catch (IOException e) {
							CorePlugin.error(NLS.bind("Error loading localization resources for component model {0}.", nsURI), e);
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									// Can't do much about a failure to close the stream
								}
							}
						}
					}
					
					// An empty bundle makes every getString throw MissingResourceException, which
					// the Component getters catch to use their defaults. Storing the bundle in nls
					// means the file is looked up only once.
					if (nls == null) {
						nls = new ListResourceBundle() {
							public Object[][] getContents() { return new Object[0][]; }};
					}
				}
				
				return nls;
			}
			
			/**
			 * Localization keys are the EClass name plus a suffix. For a class named Server they
			 * are Server_name, Server_desc and Server_icon.
			 */
			final class Component extends AbstractDescriptor implements ComponentModelRegistry.ComponentDescriptor {
				private final String eclassName;
				private URL icon;
				private EClass componentType;
				
				Component(String eclassName) {
					super();
					
					this.eclassName = eclassName;
				}
				
				Component(String eclassName, EClass eclass) {
					this(eclassName);
					
					this.componentType = eclass;
				}
				
				public Descriptor getModelDescriptor() {
					return Descriptor.this;
				}
				
				public String getDisplayName() {
					String result = super.getDisplayName();
					
					if (result == null) {
						try {
							result = getNLS().getString(eclassName + "_name"); //$NON-NLS-1$
						} catch (MissingResourceException e) {
							result = eclassName;
						}
	
						// Storing the computed value means the bundle is read only once, unless a
						// caller later sets the name back to null.
						setDisplayName(result);
					}
					
					return result;
				}
				
				public String getDescription() {
					String result = super.getDescription();
					
					if (result == null) {
						try {
							result = getNLS().getString(eclassName + "_desc"); //$NON-NLS-1$
						} catch (MissingResourceException e) {
							// For Server this gives: The "Server" component.
							result = NLS.bind("The \"{0}\" component.", eclassName); //$NON-NLS-1$
						}
	
						setDescription(result);
					}
					
					return result;
				}
				
				public URL getIconURL() {
					if (icon == null) {
						String path;
						try {
							// If no icon key is given, the default path is
							// icons/full/obj16/Server.gif for a class named Server.
							path = getNLS().getString(eclassName + "_icon"); //$NON-NLS-1$
						} catch (MissingResourceException e) {
							path = "icons/full/obj16/" + eclassName + ".gif"; //$NON-NLS-1$ //$NON-NLS-2$
						}
						
						// The path is resolved inside the contributor bundle. Bundle.getEntry
						// returns null when no such entry exists, and a null icon is looked up
						// again on the next call.
						icon = getContributor().getEntry(path);
					}
					
					return icon;
				}
				
				public void setIconURL(URL url) {
					this.icon = url;
				}
				
				public EClass resolveComponentType() {
					if (componentType == null) {
						// Reached only for components built without a type, and needs the model's
						// package to be resolvable.
						EClassifier resolved = get().getEClassifier(eclassName);
						if (resolved instanceof EClass) {
							componentType = (EClass) resolved;
						} else {
							// The component has no such modelled type, perhaps because
							//    it was removed from its metamodel.
							// Repair the cache so the same nonexistent component
							//    isn't looked for again next time
							removeComponent(this);
						}
					}
					
					return componentType;
				}
			}
		}
	}
}
