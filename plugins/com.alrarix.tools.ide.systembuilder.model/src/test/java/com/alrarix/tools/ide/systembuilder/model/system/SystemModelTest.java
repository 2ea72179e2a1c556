/*
 * Before each test, load() reads the system.xmi fixture into a fresh resource set, so edits made
 * in one test never reach another. The model tests read derived features, count change
 * notifications, check inherited defaults, feed a Component a throwaway Ecore instance, and follow
 * the symlink list as files come and go. The iterator tests use classes(), which wraps a package's
 * classifiers in a DerivedSubsetEObjectEList showing only the EClasses. They check that remove,
 * set and add after a hasNext lookahead act on the element that next last returned.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.emf.util.DerivedSubsetEObjectEList;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.AddressSpaceSpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads a small system model from XMI, reads its derived features, edits it, and saves and loads
 * it again.
 */
public class SystemModelTest {

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	private SystemModel model;

	@Before
	public void load() {
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		// Touching eINSTANCE initializes and registers the System package, so XMI loading can
		// resolve its classes.
		SystemPackage.eINSTANCE.getClass();
		URI uri = URI.createFileURI(new File("src/test/resources/system.xmi").getAbsolutePath()); //$NON-NLS-1$
		model = (SystemModel) new ResourceSetImpl().getResource(uri, true).getContents().get(0);
	}

	@Test
	public void derivedFeatures() {
		IFSImage image = (IFSImage) model.getImage();
		assertEquals("boot.ifs", image.getName()); //$NON-NLS-1$
		assertEquals(5, model.getAtom().size());
		assertEquals(2, model.getCombinationSource().size());
		assertEquals("tmp", image.getTargetDir().get(0).getName()); //$NON-NLS-1$
		assertEquals("sh", image.getSymlink().get(0).getName()); //$NON-NLS-1$

		ProcessPhase phase = model.getImageCombination().getPhase("build"); //$NON-NLS-1$
		ProcessStep mkrec = phase.getStep().get(0);
		// assertSame checks that the step holds the model's own source object, not an equal copy.
		assertSame(model.getCombinationSource().get(0), mkrec.getSourceFile().get(0));
		assertSame(model.getImageCombination(), mkrec.getImageProcess());
		assertEquals(Path.newHostPath("images/boot.ifs"), ((Cleanup) phase.getStep().get(1)).getFile().get(0).getPath()); //$NON-NLS-1$

		// The type is fully qualified because java.io.File is imported for the fixture path.
		SimpleCommand procnto = ((com.alrarix.tools.ide.systembuilder.model.system.File) model.getAtom().get(2)).getCommand().get(0);
		assertTrue(procnto.isBackground());
		assertEquals("-v", procnto.getArgument().get(0).getName()); //$NON-NLS-1$
	}

	@Test
	public void booleanAttributesKeepNotificationsAndProxyState() {
		final List<Notification> seen = new ArrayList<Notification>();
		// EContentAdapter also attaches itself to every contained object, so changes to nested
		// atoms and commands reach it too.
		model.eAdapters().add(new EContentAdapter() {
			@Override
			public void notifyChanged(Notification notification) {
				super.notifyChanged(notification);
				seen.add(notification);
			}
		});
		Atom defaults = model.getAtom().get(0);
		defaults.setOptional(true);
		defaults.setRaw(true);
		defaults.setName("changed"); //$NON-NLS-1$
		// Each setter call reports exactly one notification, boolean setters included.
		assertEquals(3, seen.size());
		assertFalse(defaults.eIsProxy());

		SimpleCommand procnto = ((com.alrarix.tools.ide.systembuilder.model.system.File) model.getAtom().get(2)).getCommand().get(0);
		procnto.setBackground(false);
		procnto.setName("procnto-smp"); //$NON-NLS-1$
		// The two changes on the nested command raise the count to five, which shows the content
		// adapter reached it.
		assertEquals(5, seen.size());
	}

	@Test
	public void removingTheOnlyDefaultsFallsBackToTheBuiltInDefaults() {
		Atom procnto = model.getAtom().get(2);
		assertFalse(procnto.isOptional());
		// Atom 1 is the fixture's only defaults entry. Once it is removed, procnto falls back to
		// the built-in default, under which optional is true.
		model.getElement().remove(model.getAtom().get(1));
		assertTrue(procnto.isOptional());
	}

	@Test
	public void componentListsWhatItsInstanceGenerated() {
		EClass type = EcoreFactory.eINSTANCE.createEClass();
		EReference generated = EcoreFactory.eINSTANCE.createEReference();
		generated.setName("generated"); //$NON-NLS-1$
		generated.setEType(SystemPackage.Literals.ATOM);
		// -1 is the unbounded multiplicity, which makes the reference a list.
		generated.setUpperBound(-1);
		type.getEStructuralFeatures().add(generated);
		// The class is put in a package because EcoreUtil.create instantiates it through the
		// package's factory.
		EcoreFactory.eINSTANCE.createEPackage().getEClassifiers().add(type);
		EObject instance = EcoreUtil.create(type);
		@SuppressWarnings("unchecked")
		List<Object> links = (List<Object>) instance.eGet(generated);
		links.add(model.getAtom().get(3));
		// The reference is unique by default, so this second add leaves a single entry. That
		// matches the one atom the component reports.
		links.add(model.getAtom().get(3));

		Component component = SystemFactory.eINSTANCE.createComponent();
		component.setInstance(instance);
		assertEquals(1, component.getAtom().size());
		assertSame(model.getAtom().get(3), component.getAtom().get(0));
		assertTrue(component.getStart().isEmpty());
	}

	@Test
	public void symlinkListFollowsFilesAddedToAndRemovedFromTheModel() {
		IFSImage image = (IFSImage) model.getImage();
		// The list is read before the adapter is attached, so whatever the first read triggers
		// falls outside what seen records.
		image.getSymlink();
		final List<Notification> seen = new ArrayList<Notification>();
		image.eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification notification) {
				// Only symlink notifications are counted, so other changes to the image don't
				// disturb the assertions.
				if (notification.getFeature() == SystemPackage.Literals.IMAGE__SYMLINK)
					seen.add(notification);
			}
		});
		com.alrarix.tools.ide.systembuilder.model.system.File tmpDir = image.getTargetDir().get(0);
		model.getElement().remove(tmpDir);
		tmpDir.setType(TypeKind.LINK);
		// tmpDir leaves the model before it becomes a link, so the change no longer concerns the
		// image and raises no symlink notification.
		assertTrue(seen.isEmpty());

		com.alrarix.tools.ide.systembuilder.model.system.File added = SystemFactory.eINSTANCE.createFile();
		added.setType(TypeKind.DIR);
		model.getElement().add(added);
		added.setType(TypeKind.LINK);
		assertEquals(1, seen.size());
		// The new file is added as a directory and then switched to a link. Exactly one symlink
		// notification arrives, carrying the new file as its new value.
		assertSame(added, seen.get(0).getNewValue());
	}

	/**
	 * These are kept as fields so the tests can compare the view's elements to them by identity.
	 */
	private final EClass a = EcoreFactory.eINSTANCE.createEClass();
	private final EClass b = EcoreFactory.eINSTANCE.createEClass();
	private final EClass c = EcoreFactory.eINSTANCE.createEClass();

	// The classes a, b and c of a package, with a data type after each of a and b
	private List<EClass> classes() {
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		// The view's indexes skip the data types: b is view index 1 but package index 2.
		pkg.getEClassifiers().addAll(List.of(a, EcoreFactory.eINSTANCE.createEDataType(), b, EcoreFactory.eINSTANCE.createEDataType(), c));
		// Edits made through the view are applied to this backing classifier list.
		return new DerivedSubsetEObjectEList<EClassifier, EClass>(EClass.class, (InternalEObject) pkg, EcorePackage.EPACKAGE__ECLASSIFIERS, pkg.getEClassifiers());
	}

	@Test
	public void viewIteratorRemovesWhatNextReturnedAfterHasNext() {
		List<EClass> view = classes();
		ListIterator<EClass> it = view.listIterator();
		assertSame(a, it.next());
		assertTrue(it.hasNext());
		// remove after hasNext still removes a, the element that next returned, not the element
		// hasNext looked ahead to.
		it.remove();
		assertEquals(List.of(b, c), view);
		// The cursor steps back over the removed element, so nextIndex is 0 and next gives b.
		assertEquals(0, it.nextIndex());
		assertSame(b, it.next());
	}

	@Test
	public void viewIteratorTurnsBackAfterALookahead() {
		ListIterator<EClass> it = classes().listIterator();
		assertSame(a, it.next());
		assertTrue(it.hasNext());
		// previous after the lookahead returns a again, the element just passed, not b.
		assertSame(a, it.previous());
		assertSame(a, it.next());
		assertSame(b, it.next());
		assertTrue(it.hasPrevious());
		assertSame(c, it.next());
		// After three calls to next, the cursor is past c. nextIndex is therefore the view's size
		// of 3, not the package's 5 classifiers.
		assertEquals(3, it.nextIndex());
	}

	@Test
	public void viewIteratorSetsAndAddsAtItsCursorAfterHasNext() {
		List<EClass> view = classes();
		EClass x = EcoreFactory.eINSTANCE.createEClass();
		EClass y = EcoreFactory.eINSTANCE.createEClass();
		ListIterator<EClass> it = view.listIterator();
		it.next();
		assertTrue(it.hasNext());
		// set replaces a, the element that next last returned, even though hasNext ran in between.
		it.set(x);
		assertTrue(it.hasNext());
		it.add(y);
		// add inserts y at the cursor, right after x and before b.
		assertEquals(List.of(x, y, b, c), view);
	}

	@Test
	public void imageAddressRangeIsRead() {
		// createFromString parses the range text through the data type's factory conversion.
		AddressSpaceSpec range = (AddressSpaceSpec) EcoreUtil.createFromString(
				SystemBuilderPrimitiveTypesPackage.Literals.ADDRESS_SPACE_SPEC, "0x1f000000-0x1fffffff"); //$NON-NLS-1$
		// endAddress is the range's upper bound, 0x1fffffff, read as a long.
		assertEquals(0x1fffffffL, range.endAddress());
	}

	@Test
	public void xmiRoundTrip() throws Exception {
		URI uri = URI.createFileURI(tmp.newFile("system.xmi").getAbsolutePath()); //$NON-NLS-1$
		Resource saved = new ResourceSetImpl().createResource(uri);
		// Adding the model here moves it out of the fixture resource, since an EMF object sits in
		// at most one resource.
		saved.getContents().add(model);
		saved.save(null);

		SystemModel copy = (SystemModel) new ResourceSetImpl().getResource(uri, true).getContents().get(0);
		assertTrue(EcoreUtil.equals(model, copy));
		assertEquals(((IFSImage) model.getImage()).getCpu(), ((IFSImage) copy.getImage()).getCpu());
	}
}
