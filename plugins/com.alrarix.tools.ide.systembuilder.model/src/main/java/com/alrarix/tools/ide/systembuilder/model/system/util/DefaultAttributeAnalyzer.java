/*
 * Works out the effective value of each attribute of an Atom in a system model: the atom's own
 * value if set, else the nearest preceding Defaults element that sets it, else a built-in Defaults
 * object filled from the model's image kind, CPU and search path. An analyzer attached through
 * adapt listens to the model and to its image as an EMF adapter. Element changes that add or
 * remove Defaults queue SET notifications for atoms whose inherited values move, then dispatch
 * them together. The isDefault methods and nonDefaultSettings find explicit settings that differ
 * from what would be inherited, and DefaultingList reads a many-valued feature through the same
 * lookup until its first change.
 */
package com.alrarix.tools.ide.systembuilder.model.system.util;

import static com.google.common.collect.Iterables.concat;
import static com.google.common.collect.Iterables.filter;
import static com.google.common.collect.Iterables.isEmpty;

import com.google.common.base.Objects;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.util.EcorePredicates;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.EFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.ETFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.impl.SystemModelImpl;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CompressionKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CopyKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.NotificationChainImpl;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.DelegatingEcoreEList;
import org.eclipse.emf.ecore.util.EcoreEList;
import org.eclipse.emf.ecore.util.FeatureMapUtil;

public class DefaultAttributeAnalyzer implements Adapter.Internal {
	
	/**
	 * Shared analyzer returned by getInstance for a null model; its only entry is its own
	 * defaultDefaults, built as for no image (IFS rules, little-endian x86) with the built-in
	 * search list.
	 */
	private static final DefaultAttributeAnalyzer DEFAULT_DEFAULTS= new DefaultAttributeAnalyzer();
	
	/**
	 * All of the elements, including the default defaults as the last element.
	 */
	private final Iterable<? extends Element> allEntries;
	
	/**
	 * Only the Defaults elements, plus the default defaults as the last element.
	 */
	private final Iterable<? extends Defaults> defaultsEntries;
	/**
	 * The default defaults.
	 */
	private final Defaults defaultDefaults= SystemFactory.eINSTANCE.createDefaults();
	
	/**
	 * Callback run once when this adapter is removed from its SystemModel, then dropped; null
	 * means nothing to run.
	 */
	private Runnable clearHook;
	
	/**
	 * Fills defaultDefaults from the model's image and search path before the entry lists are
	 * built; defaultDefaults itself comes from its field initializer, which runs before this body.
	 */
	protected DefaultAttributeAnalyzer(SystemModel model, Runnable clearHook) {
		this.clearHook= clearHook;
		getDefaultDefaults(defaultDefaults, model.getImage(), getDefaultSearchPath(model));
		// Lists.reverse gives a live reversed view, and concat and filter are lazy, so both
		// lists follow later changes to the model's elements without being rebuilt. Because the
		// order is reversed, the entries after an element here are the elements before it in the
		// model, nearest first, always ending with defaultDefaults.
		allEntries= concat(Lists.reverse(model.getElement()), Collections.singleton(defaultDefaults));
		defaultsEntries= filter(allEntries, Defaults.class);
	}
	
	/**
	 * Builds the model-less shared instance: both lists hold only defaultDefaults, so lookups can
	 * only ever reach defaultDefaults.
	 */
	private DefaultAttributeAnalyzer() {
		getDefaultDefaults(defaultDefaults, null, getDefaultSearchPath(null));
		defaultsEntries= Collections.singleton(defaultDefaults);
		allEntries= defaultsEntries;
	}
	
	/**
	 * Returns the analyzer already attached to the model, or creates and attaches a new one, so
	 * repeated calls share one analyzer; when one already exists the clearHook passed here is
	 * ignored. Attaching routes the model's notifications to notifyChanged.
	 */
	public static DefaultAttributeAnalyzer adapt(SystemModel model, Runnable clearHook) {
		DefaultAttributeAnalyzer result= EcoreUtil2.getExistingAdapter(model, DefaultAttributeAnalyzer.class);
		if (result == null) {
			result= new DefaultAttributeAnalyzer(model, clearHook);
			result.addAdapter(model);
		}
		
		return result;
	}
	
	/**
	 * A null model yields the shared DEFAULT_DEFAULTS; any other model must be a SystemModelImpl,
	 * or the cast throws ClassCastException, and the analyzer that model holds is returned.
	 */
	public static DefaultAttributeAnalyzer getInstance(SystemModel model) {
		return model == null ? DEFAULT_DEFAULTS : ((SystemModelImpl)model).getDefaultsAnalyzer();
	}
	
	/**
	 * A missing image is treated as IFS, so a model without an image still gets IFS defaults such
	 * as the Path.PROC_BOOT prefix and the built-in search list.
	 */
	private static boolean isIFS(Image image) {
		return (image == null) ? true : image.getKind() == ImageKind.IFS;
	}
	
	/**
	 * Precedence is a SearchPathProvider adapter registered on the model; then, if it is absent or
	 * returns null, the built-in host list for an IFS image or for no model; then an empty list.
	 * Example: a model with a non-IFS image and no provider gets the empty list, and the same
	 * model with an IFS image gets the built-in list.
	 */
	private static List<Path> getDefaultSearchPath(SystemModel model) {
		List<Path> result= null;
		
		if (model != null) {
			SearchPathProvider provider= EcoreUtil2.getRegisteredAdapter(model, SearchPathProvider.class);
			if (provider != null)
				result= provider.getSearchPaths();
		}
		
		// Path.DOT is placed first, so the current directory is searched before the host
		// directories.
		if ((result == null) && ((model == null) || isIFS(model.getImage()))) {
			result= Arrays.asList(
				Path.DOT,
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/sbin"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/usr/sbin"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/boot/sys"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/bin"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/usr/bin"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/lib"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/lib/dll"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/usr/lib"), //$NON-NLS-1$
				Path.newHostPath("${QNX_TARGET}/${PROCESSOR}/usr/photon/bin")); //$NON-NLS-1$
		}
		
		// Never returns null, because callers pass the result straight to setEList.
		if (result == null)
			result= Collections.emptyList();
		
		return result;
	}
	
	/**
	 * Writes every default into the given object in place instead of creating a new one. The
	 * defaultDefaults referenced from allEntries and defaultsEntries therefore stays the same
	 * object when setTarget and unsetTarget recompute it.
	 */
	private static void getDefaultDefaults(Defaults defaults, Image image, List<Path> search) {
		// Get some target characteristics that might influence certain default values
		boolean isIFS= isIFS(image);
		// Only an IFSImage carries a CPU; any other image, or none, is treated as little-endian
		// x86.
		TargetCPU.Variant cpu= image instanceof IFSImage 
				? ((IFSImage) image).getCpu() 
				: TargetCPU.X86.le();
				
		// Now set the default values of all properties
		defaults.setAutolink(true);
		// Endianness comes from the chosen CPU variant, so without an IFSImage bigendian is false.
		defaults.setBigendian(cpu.endian() == TargetCPU.Endian.BIG);
		defaults.setCd(Path.getCurrentDirectory());
		defaults.setCode(CopyKind.USE_IN_PLACE);
		defaults.setCompression(CompressionKind.NONE);
		defaults.setData(CopyKind.USE_IN_PLACE);
		defaults.setDirPermissions(PermissionSpec.WILDCARD_INSTANCE);
		// Filter and linker default to null.
		defaults.setFilter(null);
		defaults.setFollowLink(true);
		defaults.setGid(-1);
		defaults.setKeepLinked(false);
		defaults.setLinker(null);
		defaults.setOptional(true);
		defaults.setPageAlign(false);
		defaults.setPermissions(PermissionSpec.WILDCARD_INSTANCE);
		// Non-IFS images get a null prefix.
		defaults.setPrefix(isIFS ? Path.PROC_BOOT : null);
		defaults.setRaw(false);
		defaults.setScript(false);
		defaults.setUid(-1);
		((DefaultingList<?>)defaults.getSearch()).internalMarkSet();
		ECollections.setEList(defaults.getSearch(), search);
	}

	/**
	 * EMF calls this when the adapter is added to a notifier. For an image, the built-in defaults
	 * are recomputed from that image and its model's search path; adding to a SystemModel changes
	 * nothing here.
	 */
	public void setTarget(Notifier newTarget) {
		if (newTarget instanceof Image) {
			Image image= (Image)newTarget;
			
			getDefaultDefaults(defaultDefaults, image, getDefaultSearchPath(image.getModel()));
		}
	}

	/**
	 * EMF calls this for an Adapter.Internal when the adapter is removed from a notifier.
	 */
	public void unsetTarget(Notifier oldTarget) {
		if (oldTarget instanceof Image) {
			Image image= (Image)oldTarget;
			
			// Detaching from an image recomputes the other defaults as for no image but keeps the
			// search list currently held.
			getDefaultDefaults(defaultDefaults, null, defaultDefaults.getSearch());
		} else if (oldTarget instanceof SystemModel) {
			// Cleared in finally, so the hook runs at most once even if it throws.
			if (clearHook != null) {
				try {
					clearHook.run();
				} finally {
					clearHook= null;
				}
			}
		}
	}

	/**
	 * The adapter serves both a model and its image, so no single target is reported.
	 */
	public Notifier getTarget() {
		return null;
	}

	/**
	 * Answers true only for this class token, so adapter lookups by DefaultAttributeAnalyzer.class
	 * find this instance.
	 */
	public boolean isAdapterForType(Object type) {
		if (type == DefaultAttributeAnalyzer.class)
			return true;
		else
			return false;
	}
	
	/**
	 * Obtain the list of <code>Defaults</code> elements that follow the given <code>element</code>.
	 * For a <code>Defaults</code> element, this will not include the <code>element</code> itself, even
	 * if it is a <code>Defaults</code> element.
	 * 
	 * @param element the element of the system model from which to find all subsequent <code>Defaults</code>s
	 * 
	 * @return the <code>Defaults</code>s that follow the <code>element</code>
	 */
	private Iterable<Defaults> tail(Element element) {
		// A Defaults element appears in defaultsEntries, so its tail is taken there directly. Any
		// other element has to be located in allEntries, and the Defaults after it are filtered
		// out. For an element of the model, either tail ends with defaultDefaults.
		if (element instanceof Defaults)
			return Iterables2.tail(defaultsEntries, (Defaults)element, false);
		else
			return filter(Iterables2.tail(allEntries, element, false), Defaults.class);
	}
	
	private Defaults getDefaults() {
		return defaultDefaults;
	}
	
	/**
	 * Obtains the settings of the given to <code>object</code>, if any, that do not match
	 * the default logic as implemented by this global analyzer.
	 * 
	 * @param object a model object to inspect
	 * 
	 * @return all of the <code>object</code>'s settings that do not match default
	 */
	public Iterable<Setting> nonDefaultSettings(EObject object) {
		// Every case below appends to this one list, which is what the method returns; the
		// switch's own return value is ignored.
		final Collection<Setting> result= Lists.newArrayList();
		
		// SystemSwitch picks the case for the object's class. caseDefaults and both image cases
		// end by calling caseAtom, so the Atom attributes they inherit are checked too.
		new SystemSwitch<Collection<Setting>>() {
			@Override
			public Collection<Setting> caseAtom(Atom atom) {
				// Each Atom attribute counts as non-default only when it is set and differs from
				// the nearest preceding Defaults that sets it; see isDefaultAutolink for the rule.
				InternalEObject internal= (InternalEObject)atom;
				
				if (!isDefaultCode(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__CODE));
				if (!isDefaultCompression(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__COMPRESSION));
				if (!isDefaultData(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__DATA));
				if (!isDefaultDirPermissions(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__DIR_PERMISSIONS));
				if (!isDefaultFilter(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__FILTER));
				if (!isDefaultFollowLink(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__FOLLOW_LINK));
				if (!isDefaultGID(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__GID));
				if (!isDefaultOptional(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__OPTIONAL));
				if (!isDefaultPermissions(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__PERMISSIONS));
				if (!isDefaultRaw(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__RAW));
				if (!isDefaultScript(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__SCRIPT));
				if (!isDefaultSearch(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__SEARCH));
				if (!isDefaultUID(atom))
					result.add(internal.eSetting(SystemPackage.Literals.ATOM__UID));
				
				return result;
			}
			
			@Override
			public Collection<Setting> caseDefaults(Defaults defaults) {
				// These attributes exist only on Defaults and follow the same rule against the
				// Defaults before this one.
				InternalEObject internal= (InternalEObject)defaults;
				
				if (!isDefaultAutolink(defaults))
					result.add(internal.eSetting(SystemPackage.Literals.DEFAULTS__AUTOLINK));
				if (!isDefaultBigendian(defaults))
					result.add(internal.eSetting(SystemPackage.Literals.DEFAULTS__BIGENDIAN));
				if (!isDefaultCD(defaults))
					result.add(internal.eSetting(SystemPackage.Literals.DEFAULTS__CD));
				if (!isDefaultKeepLinked(defaults))
					result.add(internal.eSetting(SystemPackage.Literals.DEFAULTS__KEEP_LINKED));
				if (!isDefaultLinker(defaults))
					result.add(internal.eSetting(SystemPackage.Literals.DEFAULTS__LINKER));
				if (!isDefaultPageAlign(defaults))
					result.add(internal.eSetting(SystemPackage.Literals.DEFAULTS__PAGE_ALIGN));
				if (!isDefaultPrefix(defaults))
					result.add(internal.eSetting(SystemPackage.Literals.DEFAULTS__PREFIX));
				
				return caseAtom(defaults);
			}
			
			@Override
			public Collection<Setting> caseEFSImage(EFSImage image) {
				InternalEObject internal= (InternalEObject)image;
				
				// Image size attributes are not inherited: any non-null value, or a positive
				// count, is reported without comparing against a Defaults.
				if (image.getBlockSize() != null)
					result.add(internal.eSetting(SystemPackage.Literals.EFS_IMAGE__BLOCK_SIZE));
				if (image.getMaxSize() != null)
					result.add(internal.eSetting(SystemPackage.Literals.EFS_IMAGE__MAX_SIZE));
				if (image.getMinSize() != null)
					result.add(internal.eSetting(SystemPackage.Literals.EFS_IMAGE__MIN_SIZE));
				if (image.getSpareBlocks() > 0)
					result.add(internal.eSetting(SystemPackage.Literals.EFS_IMAGE__SPARE_BLOCKS));
				if (image.getMountPoint() != null)
					result.add(internal.eSetting(SystemPackage.Literals.EFS_IMAGE__MOUNT_POINT));
				
				return caseAtom(image);
			}
			
			@Override
			public Collection<Setting> caseETFSImage(ETFSImage image) {
				InternalEObject internal= (InternalEObject)image;
				
				if (image.getBlockSize() != null)
					result.add(internal.eSetting(SystemPackage.Literals.ETFS_IMAGE__BLOCK_SIZE));
				if (image.getClusterSize() != null)
					result.add(internal.eSetting(SystemPackage.Literals.ETFS_IMAGE__CLUSTER_SIZE));
				if (image.getBlocks() > 0)
					result.add(internal.eSetting(SystemPackage.Literals.ETFS_IMAGE__BLOCKS));
				
				return caseAtom(image);
			}
			
			@Override
			public Collection<Setting> defaultCase(EObject object) {
				InternalEObject internal = (InternalEObject) object;
				
				// getEAllStructuralFeatures includes features inherited from supertypes.
				for (EStructuralFeature next : object.eClass().getEAllStructuralFeatures()) {
					if (next.isUnsettable() && internal.eIsSet(next)) {
						result.add(internal.eSetting(next));
					}
				}
				return result;
			}
		}.doSwitch(object);
		
		return result;
	}
	
	/**
	 * Gets the first <code>Defaults</code> element that follows the given <code>file</code>,
	 * or <code>null</code> to use all default defaults values. To obtain an actual
	 * object from which to read values when there is no applicable explicit <code>Defaults</code>
	 * element, use the {@link #getDefaults()} convenience accessor that returns the default
	 * default defaults object.
	 * 
	 * @param file a file in the model
	 * 
	 * @return the first applicable <code>Defaults</code>, or <code>null</code>
	 */
	public Defaults getFirstApplicableDefaults(File file) {
		// Example: in the model [D1, F1, D2, F2], F2 gets D2 and F1 gets D1. A file with no
		// Defaults before it reaches defaultDefaults, which is turned into null here.
		Iterator<Defaults> iter= tail(file).iterator();
		Defaults result= iter.hasNext() ? iter.next() : null;
		
		return (result == defaultDefaults) ? null : result;
	}
	
	/**
	 * Obtain the <code>File</code>s that are affected by the given <code>defaults</code>.
	 * If all files after the <code>defaults</code> are affected, then this method considers
	 * all <code>Atom</code>s after the <code>defaults</code>, regardless of subsequent
	 * <code>Defaults</code>, and otherwise only those that follow the <code>defaults</code>
	 * before any other <code>Defaults</code> come into effect.
	 * 
	 * @param defaults a <code>Defaults</code> object in the model
	 * @param all whether to get all  files following the <code>defaults</code>
	 *         (<code>true</code>), or only those before any override <code>Defaults</code>
	 *         (<code>false</code>)
	 * @return the <code>File</code>s after the <code>defaults</code>
	 */
	public Iterable<File> getFilesAfter(Defaults defaults, boolean all) {
	    // Walks model.getAtom() in model order, not the reversed entry lists. Example: for [D1,
	    // F1, F2, D2, F3] and D1, all=true gives F1, F2 and F3, while all=false stops at D2 and
	    // gives F1 and F2.
	    SystemModel model= defaults.getModel();
	    
	    return all
	    		? filter(Iterables2.tail(model.getAtom(), defaults, false), File.class)
	    		: filter(Iterables2.head(Iterables2.tail(model.getAtom(), defaults, false), Defaults.class, false), File.class);
	}
	
	/**
	 * Obtains the <code>Atom</code>s following the given <code>defaults</code> in the model.
	 * 
	 * @param defaults a <code>Defaults</code> element in the model
	 * @return the <code>Atom</code>s after the <code>defaults</code>
	 */
	private Iterable<Atom> heirs(Defaults defaults) {
		// Runs in model order over getElement(), so these are the atoms placed after defaults,
		// which may inherit from it; later Defaults are Atoms too and are included.
		return filter(Iterables2.tail(defaults.getModel().getElement(), defaults, false), Atom.class);
	}
	
	/**
	 * Obtains the <code>Atom</code>s following the given <code>defaults</code> in the model
	 * that are of a class that has the given <code>feature</code>, up to the first of them
	 * that has an explicit value set for the <code>feature</code>.
	 * 
	 * @param defaults a <code>Defaults</code> element in the model
	 * @param feature a feature that the <code>defaults</code> now has a non-default value for
	 * @return the children to which changes in this overriding defaults must be propagated
	 */
	private Iterable<Atom> heirs(final Defaults defaults, EStructuralFeature feature) {
		// Keeps only atoms whose class has the feature and stops at the first one that has the
		// feature set. A later Defaults that leaves the feature unset does not stop the walk.
		return Iterables2.head(
				filter(heirs(defaults), EcorePredicates.isA(feature.getEContainingClass())),
				EcorePredicates.isSet(feature),
				false);
	}
	
	/**
	 * Notifies the heir <code>Atom</code>s following the heir <code>defaults</code>
	 * in the model, before any other <code>Defaults</code>, that are of a class that 
	 * inherits the given <code>feature</code> and that do not have an explicit value 
	 * set for the <code>feature</code>, of a change in that <code>feature</code> in 
	 * the <code>defaults</code> that they inherit from.
	 * 
	 * @param defaults a <code>Defaults</code> element in the model
	 * @param feature a feature that the <code>defaults</code> has now changed a value for
	 * @param oldValue the feature's old value
	 * @param newValue the features new value
	 */
	public void notifyChange(final Defaults defaults, EStructuralFeature feature, Object oldValue, Object newValue) {
		// Sends each notification at once through eNotify, unlike the element-change handling in
		// notifyChanged, which queues them in a chain.
		for (Atom next : heirs(defaults, feature))
			next.eNotify(new ENotificationImpl((InternalEObject)next, Notification.SET, feature, oldValue, newValue));
	}
	
	/**
	 * Only the model's image and element features are handled; any other notification is ignored.
	 */
	public void notifyChanged(Notification msg) {
		if (msg.getFeature() == SystemPackage.Literals.SYSTEM_MODEL__IMAGE) {
			switch (msg.getEventType()) {
			case Notification.SET:
			case Notification.UNSET:
				Image oldImage= (Image)msg.getOldValue();
				Image newImage= (Image)msg.getNewValue();
				
				// Removing before adding matters: unsetTarget resets the built-in defaults as for
				// no image, and setTarget then recomputes them for the new image, so the new
				// image's values are the ones left.
				if (oldImage != newImage) {
					if (oldImage != null)
						removeAdapter(oldImage);
					if (newImage != null)
						addAdapter(newImage);
				}
			}
		} else if (msg.getFeature() == SystemPackage.Literals.SYSTEM_MODEL__ELEMENT) {
			SystemModel model= (SystemModel)msg.getNotifier();
			// Notifications for affected atoms are collected here and dispatched only after every
			// added or removed Defaults has been handled.
			NotificationChain msgs= new NotificationChainImpl();
			
			switch (msg.getEventType()) {
			case Notification.ADD:
				// Adding an element that is not a Defaults changes no inherited value, so it is
				// skipped.
				if (msg.getNewValue() instanceof Defaults)
					handleAdd((Defaults)msg.getNewValue(), msgs);
				break;
			case Notification.REMOVE:
				if (msg.getOldValue() instanceof Defaults)
					handleRemove((Defaults)msg.getOldValue(), model, msg.getPosition(), msgs);
				break;
			// Replacing the element at one position is handled as removing the old element and
			// then adding the new one.
			case Notification.SET:
				if (msg.getOldValue() instanceof Defaults)
					handleRemove((Defaults)msg.getOldValue(), model, msg.getPosition(), msgs);
				if (msg.getNewValue() instanceof Defaults)
					handleAdd((Defaults)msg.getNewValue(), msgs);
				break;
			case Notification.ADD_MANY:
				for (Defaults next : Iterables.filter((Collection<?>)msg.getNewValue(), Defaults.class)) {
					handleAdd(next, msgs);
				}
				break;
			case Notification.REMOVE_MANY:
				for (Defaults next : Iterables.filter((Collection<?>)msg.getOldValue(), Defaults.class)) {
					// Each removed Defaults is handled with the single position carried by the
					// notification.
					handleRemove(next, model, msg.getPosition(), msgs);
				}
				break;
			default:
				break;
			}
			
			msgs.dispatch();
		}
	}
	
	/**
	 * The guard avoids registering twice, which would also run setTarget a second time.
	 */
	private void addAdapter(Notifier notifier) {
		if (!notifier.eAdapters().contains(this)) {
			notifier.eAdapters().add(this);
		}
	}
	
	private void removeAdapter(Notifier notifier) {
		notifier.eAdapters().remove(this);
	}
	
	/**
	 * Called after the Defaults has left the list, so index is where it was and the element now at
	 * index is the one that came after it.
	 */
	private void handleRemove(final Defaults defaults, SystemModel model, int index, NotificationChain msgs) {
		// Check that the defaults is really in the end not doing anything
		Iterable<Setting> settings= nonDefaultSettings(defaults);
		if (isEmpty(settings))
			// Nothing to do
			return;
		
		// If it was the first of several defaults, or had no successors, then the affected
		// elements' values might change to that of a successor
		Defaults effective= null;
		// Each lookup below finds an entry, because defaultsEntries and the tail of any model
		// element end with defaultDefaults.
		if (index >= model.getElement().size()) {
			// Defaults was the last element... set change to default defaults
			effective= defaultsEntries.iterator().next();
		} else if (index >= 0) {
			// Example: removing D2 from [D1, F1, D2, F2] at index 2 leaves [D1, F1, F2]. F2 is now
			// at index 2 and its nearest preceding Defaults is D1, so D1 becomes effective and its
			// values are announced for the features D2 had set.
			Element replacement= model.getElement().get(index);
			effective= (replacement instanceof Defaults) ? (Defaults)replacement
					: tail(replacement).iterator().next();
		}
		
		// A negative index leaves effective null, and reaching defaultDefaults counts as nothing
		// to announce, so both cases send no notifications.
		if ((effective != null) && (effective != defaultDefaults))
			notifyDependents(effective, settings, msgs);
	}
	
	/**
	 * Only features where the new Defaults differs from what it would itself inherit produce
	 * notifications.
	 */
	private void handleAdd(final Defaults defaults, NotificationChain msgs) {
		Iterable<Setting> settings= nonDefaultSettings(defaults);
		if (!isEmpty(settings))
			notifyDependents(defaults, settings, msgs);
	}
	
	/**
	 * For each such feature, each heir that takes it from defaults gets a SET from its current
	 * value to the value held by defaults, queued in msgs rather than sent.
	 */
	private void notifyDependents(final Defaults defaults, Iterable<Setting> settings, NotificationChain msgs) {
		for (Setting setting : settings) {
			EStructuralFeature feature= setting.getEStructuralFeature();
			
			Object newValue= defaults.eGet(feature);
			for (Atom next : heirs(defaults, feature)) {
			   // The old value is read from the atom at the moment the notification is built.
			   Object oldValue= next.eGet(feature);
				msgs.add(new ENotificationImpl((InternalEObject)next, Notification.SET, feature, oldValue, newValue));
			}
		}
	}
	
	/**
	 * Unset counts as default. A set value is default only if it equals the value of the nearest
	 * preceding Defaults that sets autolink; if none sets it, the explicit value counts as
	 * non-default. Example: with D1 autolink=false followed by D2 autolink=false, D2 gets true
	 * because it only repeats D1.
	 */
	public boolean isDefaultAutolink(Defaults defaults) {
		if (defaults.isSetAutolink()) {
			for (Defaults next : tail(defaults)) {
				if (next.isSetAutolink()) {
					return (next.isAutolink() == defaults.isAutolink());
				}
			}
			return false;
		} else return true;
	}

	/**
	 * Same rule as isDefaultAutolink, comparing the booleans with ==.
	 */
	public boolean isDefaultBigendian(Defaults defaults) {
		if (defaults.isSetBigendian()) {
			for (Defaults next : tail(defaults)) {
				if (next.isSetBigendian()) {
					return (next.isBigendian() == defaults.isBigendian());
				}
			}
			return false;
		} else return true;
	}

	/**
	 * Same rule; Path values are compared with Objects.equal, so two nulls match.
	 */
	public boolean isDefaultCD(Defaults defaults) {
		if (defaults.isSetCd()) {
			for (Defaults next : tail(defaults)) {
				if (next.isSetCd()) {
					return Objects.equal(next.getCd(), defaults.getCd());
				}
			}
			return false;
		} else return true;
	}

	/**
	 * Same rule for Atom attributes: tail(atom) finds the Defaults placed before any atom, and
	 * enum values are compared by identity.
	 */
	public boolean isDefaultCode(Atom atom) {
		if (atom.isSetCode()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetCode()) {
					return (next.getCode() == atom.getCode());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultCompression(Atom atom) {
		if (atom.isSetCompression()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetCompression()) {
					return (next.getCompression() == atom.getCompression());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultData(Atom atom) {
		if (atom.isSetData()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetData()) {
					return (next.getData() == atom.getData());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultDirPermissions(Atom atom) {
		if (atom.isSetDirPermissions()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetDirPermissions()) {
					return Objects.equal(next.getDirPermissions(), atom.getDirPermissions());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultFilter(Atom atom) {
		if (atom.isSetFilter()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetFilter()) {
					return Objects.equal(next.getFilter(), atom.getFilter());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultFollowLink(Atom atom) {
		if (atom.isSetFollowLink()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetFollowLink()) {
					return (next.isFollowLink() == atom.isFollowLink());
				}
			}
			return false;
		} else return true;
	}

	/**
	 * Same rule; group ids are compared as ints.
	 */
	public boolean isDefaultGID(Atom atom) {
		if (atom.isSetGid()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetGid()) {
					return (next.getGid() == atom.getGid());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultKeepLinked(Defaults defaults) {
		if (defaults.isSetKeepLinked()) {
			for (Defaults next : tail(defaults)) {
				if (next.isSetKeepLinked()) {
					return (next.isKeepLinked() == defaults.isKeepLinked());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultLinker(Defaults defaults) {
		if (defaults.isSetLinker()) {
			for (Defaults next : tail(defaults)) {
				if (next.isSetLinker()) {
					return Objects.equal(next.getLinker(), defaults.getLinker());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultOptional(Atom atom) {
		if (atom.isSetOptional()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetOptional()) {
					return (next.isOptional() == atom.isOptional());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultPageAlign(Defaults defaults) {
		if (defaults.isSetPageAlign()) {
			for (Defaults next : tail(defaults)) {
				if (next.isSetPageAlign()) {
					return (next.isPageAlign() == defaults.isPageAlign());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultPermissions(Atom atom) {
		if (atom.isSetPermissions()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetPermissions()) {
					return Objects.equal(next.getPermissions(), atom.getPermissions());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultPrefix(Defaults defaults) {
		if (defaults.isSetPrefix()) {
			for (Defaults next : tail(defaults)) {
				if (next.isSetPrefix()) {
					return Objects.equal(next.getPrefix(), defaults.getPrefix());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultRaw(Atom atom) {
		if (atom.isSetRaw()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetRaw()) {
					return (next.isRaw() == atom.isRaw());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultScript(Atom atom) {
		if (atom.isSetScript()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetScript()) {
					return (next.isScript() == atom.isScript());
				}
			}
			return false;
		} else return true;
	}

	/**
	 * Same rule; the search lists are compared with Objects.equal, which as List equality depends
	 * on element order.
	 */
	public boolean isDefaultSearch(Atom atom) {
		if (atom.isSetSearch()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetSearch()) {
					return Objects.equal(next.getSearch(), atom.getSearch());
				}
			}
			return false;
		} else return true;
	}

	public boolean isDefaultUID(Atom atom) {
		if (atom.isSetUid()) {
			for (Defaults next : tail(atom)) {
				if (next.isSetUid()) {
					return (next.getUid() == atom.getUid());
				}
			}
			return false;
		} else return true;
	}
	
	/**
	 * Generic lookup used by DefaultingList: the owner's own value if set, else the first
	 * preceding Defaults that sets the feature. If neither does, the result is an empty list for a
	 * many-valued feature and null otherwise.
	 */
	public Object eGet(Atom owner, EStructuralFeature feature) {
		if (owner.eIsSet(feature))
			return owner.eGet(feature);
		else {
			for (Defaults next : tail(owner)) {
				if (next.eIsSet(feature))
					return next.eGet(feature);
			}
		}
		
		return FeatureMapUtil.isMany(owner, feature) ? ECollections.EMPTY_ELIST : null;
	}

	/**
	 * Only Defaults carry autolink, so a plain atom skips its own check and goes straight to the
	 * Defaults before it. true is used only when none of them sets it.
	 */
	public boolean isAutolink(Atom atom) {
		if ((atom instanceof Defaults) && ((Defaults) atom).isSetAutolink())
			return ((Defaults) atom).isAutolink();
		else for (Defaults next : tail(atom)) {
			if (next.isSetAutolink())
				return next.isAutolink();
		} 
		return true;
	}

	/**
	 * Falls back to defaultDefaults, whose value depends on the image's CPU.
	 */
	public boolean isBigendian(Atom atom) {
		if ((atom instanceof Defaults) && ((Defaults) atom).isSetBigendian())
			return ((Defaults) atom).isBigendian();
		else for (Defaults next : tail(atom)) {
			if (next.isSetBigendian())
				return next.isBigendian();
		} 
		return getDefaults().isBigendian();
	}

	/**
	 * Accepts any Element; an element that is not an Atom gets the built-in current directory.
	 */
	public Path getCD(Element element) {
		if (element instanceof Atom) {
			Atom atom= (Atom)element;
			
			if ((atom instanceof Defaults) && ((Defaults) atom).isSetCd())
				return ((Defaults) atom).getCd();
			
			for (Defaults next : tail(atom)) {
				if (next.isSetCd())
					return next.getCd();
			}
		}
		
		return getDefaults().getCd();
	}

	/**
	 * The constant fallback is the same value getDefaultDefaults writes for code.
	 */
	public CopyKind getCode(Atom atom) {
		if (atom.isSetCode())
			return atom.getCode();
		else for (Defaults next : tail(atom)) {
			if (next.isSetCode())
				return next.getCode();
		} 
		return CopyKind.USE_IN_PLACE;
	}

	public CompressionKind getCompression(Atom atom) {
		if (atom.isSetCompression())
			return atom.getCompression();
		else for (Defaults next : tail(atom)) {
			if (next.isSetCompression())
				return next.getCompression();
		} 
		return CompressionKind.NONE;
	}

	public CopyKind getData(Atom atom) {
		if (atom.isSetData())
			return atom.getData();
		else for (Defaults next : tail(atom)) {
			if (next.isSetData())
				return next.getData();
		} 
		return CopyKind.USE_IN_PLACE;
	}

	public PermissionSpec getDirPermissions(Atom atom) {
		if (atom.isSetDirPermissions())
			return atom.getDirPermissions();
		else for (Defaults next : tail(atom)) {
			if (next.isSetDirPermissions())
				return next.getDirPermissions();
		} 
		return PermissionSpec.WILDCARD_INSTANCE;
	}

	/**
	 * Returns null when neither the atom nor any preceding Defaults sets a filter.
	 */
	public String getFilter(Atom atom) {
		if (atom.isSetFilter())
			return atom.getFilter();
		else for (Defaults next : tail(atom)) {
			if (next.isSetFilter())
				return next.getFilter();
		} 
		return null;
	}

	public boolean isFollowLink(Atom atom) {
		if (atom.isSetFollowLink())
			return atom.isFollowLink();
		else for (Defaults next : tail(atom)) {
			if (next.isSetFollowLink())
				return next.isFollowLink();
		} 
		return true;
	}

	public int getGID(Atom atom) {
		if (atom.isSetGid())
			return atom.getGid();
		else for (Defaults next : tail(atom)) {
			if (next.isSetGid())
				return next.getGid();
		} 
		return -1;
	}

	public boolean isKeepLinked(Atom atom) {
		if ((atom instanceof Defaults) && ((Defaults) atom).isSetKeepLinked())
			return ((Defaults) atom).isKeepLinked();
		else for (Defaults next : tail(atom)) {
			if (next.isSetKeepLinked())
				return next.isKeepLinked();
		} 
		return false;
	}

	public String getLinker(Atom atom) {
		if ((atom instanceof Defaults) && ((Defaults) atom).isSetLinker())
			return ((Defaults) atom).getLinker();
		else for (Defaults next : tail(atom)) {
			if (next.isSetLinker())
				return next.getLinker();
		} 
		return null;
	}

	public boolean isOptional(Atom atom) {
		if (atom.isSetOptional())
			return atom.isOptional();
		else for (Defaults next : tail(atom)) {
			if (next.isSetOptional())
				return next.isOptional();
		} 
		return true;
	}

	public boolean isPageAlign(Atom atom) {
		if ((atom instanceof Defaults) && ((Defaults) atom).isSetPageAlign())
			return ((Defaults) atom).isPageAlign();
		else for (Defaults next : tail(atom)) {
			if (next.isSetPageAlign())
				return next.isPageAlign();
		} 
		return false;
	}

	public PermissionSpec getPermissions(Atom atom) {
		if (atom.isSetPermissions())
			return atom.getPermissions();
		else for (Defaults next : tail(atom)) {
			if (next.isSetPermissions())
				return next.getPermissions();
		} 
		return PermissionSpec.WILDCARD_INSTANCE;
	}

	public Path getPrefix(Atom atom) {
		if ((atom instanceof Defaults) && ((Defaults) atom).isSetPrefix())
			return ((Defaults) atom).getPrefix();
		else for (Defaults next : tail(atom)) {
			if (next.isSetPrefix())
				return next.getPrefix();
		} 
		return Path.PROC_BOOT;
	}

	public boolean isRaw(Atom atom) {
		if (atom.isSetRaw())
			return atom.isRaw();
		else for (Defaults next : tail(atom)) {
			if (next.isSetRaw())
				return next.isRaw();
		} 
		return false;
	}

	public boolean isScript(Atom atom) {
		if (atom.isSetScript())
			return atom.isScript();
		else for (Defaults next : tail(atom)) {
			if (next.isSetScript())
				return next.isScript();
		} 
		return false;
	}

	/**
	 * Example: an atom with no search list of its own, and no preceding Defaults that sets one,
	 * gets the image's search list if the image sets one, else the built-in list.
	 */
	public EList<Path> getSearch(Element element) {
		if (element instanceof Atom) {
			Atom atom= (Atom)element;
			
			if (atom.isSetSearch())
				return atom.getSearch();
			
			Defaults defaultDefaults= getDefaults();
			for (Defaults next : tail(atom)) {
				// defaultDefaults is skipped here so that an image's own search list takes
				// precedence over the built-in one.
				if (next != defaultDefaults && next.isSetSearch())
					return next.getSearch();
			}
			
			SystemModel model= atom.getModel();
			Image image= (model == null) ? null : model.getImage();
			
			if ((image != null) && image.isSetSearch())
				return image.getSearch();
			else return this.defaultDefaults.getSearch();
		} else return this.defaultDefaults.getSearch();
	}

	public int getUID(Atom atom) {
		if (atom.isSetUid())
			return atom.getUid();
		else for (Defaults next : tail(atom)) {
			if (next.isSetUid())
				return next.getUid();
		} 
		return -1;
	}

	/**
	 * An EList for an atom's many-valued feature that shows the inherited value until it is
	 * changed. While unset, reads go through the analyzer's eGet; the first change copies that
	 * inherited content into store, and from then on the list works on store alone.
	 */
	public static class DefaultingList<E> extends DelegatingEcoreEList<E> {
		private static final long serialVersionUID= 1L;
		
		private final EcoreEList<E> store;
		/**
		 * Asked for the analyzer on every read through delegateList instead of holding the
		 * analyzer itself.
		 */
		private final Supplier<DefaultAttributeAnalyzer> defaults;
		
		/**
		 * Set by internalMarkSet and markSet, cleared by clearSet and unset.
		 */
		boolean isSet= false;

		public DefaultingList(EcoreEList<E> store, Supplier<DefaultAttributeAnalyzer> defaults) {
			// Shares store's owner, and getFeature and getFeatureID also come from store, so both
			// lists stand for the same feature.
			super((InternalEObject) store.getEObject());
			this.store= store;
			this.defaults= defaults;
		}
		
		@Override
		public Object getFeature() {
			return store.getFeature();
		}
		
		@Override
		public int getFeatureID() {
			return store.getFeatureID();
		}
		
		@Override
		protected List<E> delegateList() {
			// The owner must be an Atom for the inherited lookup.
			return isSet ? store : (List<E>)defaults.get().eGet((Atom)getNotifier(), (EStructuralFeature)getFeature());
		}
		
		public boolean isSet() {
			return isSet;
		}
		
		@Override
		public void unset() {
			// After unset the list reads inherited values again.
			super.unset();
			clearSet();
		}
		
		void internalMarkSet() {
			isSet= true;
		}
		
		/**
		 * Delivery is switched off so that copying the inherited content into store sends no
		 * notifications, and it is restored in finally even if the copy fails. delegateList() is
		 * read before internalMarkSet, because afterwards it would return store itself.
		 */
		void markSet() {
			if (!isSet) {
				EObject owner= store.getEObject();
				boolean deliver= owner.eDeliver();
				try {
					owner.eSetDeliver(false);
					ECollections.setEList(store, delegateList());
					internalMarkSet();
				} finally {
					owner.eSetDeliver(deliver);
				}
			}
		}
		
		void clearSet() {
			isSet= false;
		}
		
		/**
		 * Each mutating delegate calls markSet first, so the change lands on store's copy and
		 * never on a list taken from another element.
		 */
		@Override
		protected void delegateAdd(E object) {
			markSet();
			super.delegateAdd(object);
		}
		
		@Override
		protected void delegateAdd(int index, E object) {
			markSet();
			super.delegateAdd(index, object);
		}
		
		/**
		 * Access to the basic list is treated as a change too, so it also copies first.
		 */
		@Override
		protected List<E> delegateBasicList() {
			markSet();
			return super.delegateBasicList();
		}
		
		@Override
		protected void delegateClear() {
			markSet();
			super.delegateClear();
		}
		
		@Override
		protected E delegateMove(int targetIndex, int sourceIndex) {
			markSet();
			return super.delegateMove(targetIndex, sourceIndex);
		}
		
		@Override
		protected E delegateRemove(int index) {
			markSet();
			return super.delegateRemove(index);
		}
		
		@Override
		protected E delegateSet(int index, E object) {
			markSet();
			return super.delegateSet(index, object);
		}
		
		/**
		 * Lets the anonymous iterator reach the superclass iterator, which it cannot call through
		 * super.
		 */
		final Iterator<E> basicDelegateIterator() {
			return super.delegateIterator();
		}
		
		@Override
		protected Iterator<E> delegateIterator() {
			// Reading does not copy; the list is copied only when remove is called, so plain
			// iteration leaves it unset.
			return new Iterator<E>() {
				private Iterator<E> delegate= basicDelegateIterator();
				private int stepCount= 0;
				
				@Override
				public boolean hasNext() {
					return delegate.hasNext();
				}

				@Override
				public E next() {
					E result= delegate.next();
					// stepCount counts elements returned so far and is used to restore the
					// position after a copy.
					stepCount++;
					return result;
				}
				
				// After markSet copies the content into store, the old iterator still walks the
				// inherited list, so a new one over store is advanced stepCount elements. Example:
				// after two next() calls the new iterator is advanced twice, and remove then drops
				// the second element of store.
				private void markSet() {
					if (!isSet) {
						DefaultingList.this.markSet();
						
						// re-step the delegate to the stepCount
						delegate= basicDelegateIterator();
						for (int i= 0; (i < stepCount) && delegate.hasNext(); i++)
							delegate.next();
					}
				}

				@Override
				public void remove() {
					// With no element returned yet, nothing is copied and the delegate's own
					// remove handles the call.
					if (stepCount > 0)
						markSet();
					delegate.remove();
				}
			};
		}
		
		final ListIterator<E> basicDelegateListIterator() {
			return super.delegateListIterator();
		}
		
		@Override
		protected ListIterator<E> delegateListIterator() {
			// Follows the delegateIterator approach, except that remove, add and set always copy
			// first.
			return new ListIterator<E>() {
				private ListIterator<E> delegate= basicDelegateListIterator();
				private int stepCount= 0;
				
				@Override
				public boolean hasNext() {
					return delegate.hasNext();
				}

				@Override
				public int nextIndex() {
					return delegate.nextIndex();
				}

				@Override
				public E next() {
					E result= delegate.next();
					stepCount++;
					return result;
				}

				@Override
				public boolean hasPrevious() {
					return delegate.hasPrevious();
				}

				@Override
				public int previousIndex() {
					return delegate.previousIndex();
				}

				@Override
				public E previous() {
					E result= delegate.previous();
					// previous() moves stepCount back, so it follows the cursor index.
					stepCount--;
					return result;
				}
				
				private void markSet() {
					if (!isSet) {
						DefaultingList.this.markSet();
						
						// re-step the delegate to the stepCount
						delegate= basicDelegateListIterator();
						for (int i= 0; (i < stepCount) && delegate.hasNext(); i++)
							delegate.next();
					}
				}

				@Override
				public void remove() {
					markSet();
					delegate.remove();
				}

				@Override
				public void add(E o) {
					markSet();
					delegate.add(o);
				}

				@Override
				public void set(E o) {
					markSet();
					delegate.set(o);
				}
			};
		}
	}
}
