/*
 * Checks how a project made by newTargetProject appears to the target core and the qconn core.
 * makeTarget starts a StandInTarget and makes its project once; all tests share that project, its
 * registry connection and the target, and dropTarget disconnects, deletes and stops them.
 * targetStoreChangesReachTheRegistry changes the stored port and directory, waits for the
 * auto-build that carries each change to the registry, and restores both values so other tests
 * find the original settings. The listener test removes what it adds; the bare-store test creates
 * and deletes its project in one operation.
 */
package com.alrarix.tools.ide.tests.targetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.fsys.core.TargetPath;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationFactory;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.ITargetStateListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.internal.core.TargetRegistry;
import com.alrarix.tools.ide.target.internal.core.TargetStore;
import com.alrarix.tools.ide.target.internal.core.model.TargetDataProviderConfig;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.core.QNXDataKeyList;
import com.alrarix.tools.ide.target.qconn.internal.core.IQconnTargetExtensionRegistry;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnSyslogProvider;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConnectionDelegate;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A stand-in target made with the New QNX Target wizard, as the target core and the qconn core see
 * it: the connection type, the data providers, the configuration factory, the project's target
 * store, the factory per nature and the qconn API other plug-ins call.
 */
public class QconnTargetProjectTest {

	/**
	 * Id of the qconn connection type, looked up in the registry and matched against
	 * configurations.
	 */
	private static final String QCONN = "com.alrarix.tools.ide.target.qconn"; //$NON-NLS-1$
	/**
	 * Nature id that getNatures places above the base target nature.
	 */
	private static final String DEVICE_NATURE = "com.alrarix.tools.ide.bbt.target.core.nature"; //$NON-NLS-1$
	private static StandInTarget target;
	private static IProject project;
	private static ITargetRegistry registry;

	@BeforeClass
	public static void makeTarget() throws Exception {
		target = StandInTarget.start();
		// The handle is taken before newTargetProject creates the project; both use the target
		// host as name.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		registry = TargetCorePlugin.getDefault().getTargetRegistry();
	}

	@AfterClass
	public static void dropTarget() throws Exception {
		try {
			// Looked up afresh, since targetStoreChangesReachTheRegistry replaces the connection
			// object while it runs.
			ITargetConnection connection = registry.getConnectionByName(target.host);
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			if (project != null && project.exists())
				project.delete(true, true, null);
		} finally {
			target.stop();
		}
	}

	@Test
	public void connectionTypeAndProvidersComeFromTheExtensions() throws Exception {
		ITargetConnection connection = registry.getConnectionByName(target.host);
		ITargetConnectionType type = registry.getTargetConfigurationType(QCONN);
		// The connection's type is the very object the registry holds under QCONN.
		assertSame(type, connection.getTargetConfiguration().getType());
		assertTrue(Arrays.asList(registry.getTargetConfigurationTypes()).contains(type));
		assertEquals("QNX Target (qconn)", type.getName()); //$NON-NLS-1$
		assertTrue(type.isPublic() && type.isReal() && type.matchesType(QCONN));
		assertEquals(QConnCorePlugin.PLUGIN_ID, type.getPluginIdentifier());
		assertTrue(type.getDelegate() instanceof QconnTargetConnectionDelegate);
		// The providers contributed for the type serve the model's keys
		assertEquals("[com.alrarix.tools.ide.target.qconn.sysinfo, com.alrarix.tools.ide.target.qconn.malloc, com.alrarix.tools.ide.target.qconn.syslog]", //$NON-NLS-1$
				Arrays.stream(TargetRegistry.getConfigForConnection(type)).map(TargetDataProviderConfig::getID).collect(Collectors.toList()).toString());
		// The system keys must include both the generic process key and the qconn system-log key,
		// and the first provider for the log key on the system element must be the syslog
		// provider.
		ITargetModel model = connection.getTargetModel();
		assertTrue(Arrays.asList(model.getRegisteredDataKeys(DataKey.CLASS_SYSTEM)).containsAll(Arrays.asList(IDataKeyList.sysProcesses, QNXDataKeyList.systemLogInfo)));
		// The system log key has its provider
		assertTrue(model.getDataProvider(model.getSystem(), QNXDataKeyList.systemLogInfo)[0] instanceof QconnSyslogProvider);
	}

	@Test
	public void configurationFactoryListsTheTargetProjects() throws Exception {
		// the qconn factory, beside the local machine's
		IConfigurationElement factory = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("com.alrarix.tools.ide.target.core.targetConfigurationFactory")) //$NON-NLS-1$
				.filter(f -> f.getNamespaceIdentifier().equals("com.alrarix.tools.ide.target.qconn.core")).findFirst().get(); //$NON-NLS-1$
		// the factory registers the plug-in's workspace listener each time: keep the one it has
		Field listener = QConnCorePlugin.class.getDeclaredField("fResourceListener"); //$NON-NLS-1$
		listener.setAccessible(true);
		// Making the factory replaces fResourceListener with a newly registered workspace
		// listener; in finally the new one is removed from the workspace and the saved one put
		// back, so only the original keeps running.
		Object running = listener.get(QConnCorePlugin.getDefault());
		ITargetConfiguration[] configs;
		try {
			configs = ((ITargetConfigurationFactory) factory.createExecutableExtension("class")).getTargetConfigurations(new NullProgressMonitor()); //$NON-NLS-1$
		} finally {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener((IResourceChangeListener) listener.get(QConnCorePlugin.getDefault()));
			listener.set(QConnCorePlugin.getDefault(), running);
		}
		// One configuration must carry the target host as its name; get throws if none does.
		ITargetConfiguration config = Arrays.stream(configs).filter(c -> c.getName().equals(target.host)).findFirst().get();
		assertEquals(target.host, config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME, "")); //$NON-NLS-1$
		// The attributes default to "" and 0, so a missing hostname or port fails the equality.
		assertEquals(target.port, config.getAttribute(IQconnTargetConfigurationConstants.PORT, 0));
		assertSame(registry.getTargetConfigurationType(QCONN), config.getType());
	}

	@Test
	public void targetStoreChangesReachTheRegistry() throws Exception {
		QconnTargetDescriptor descriptor = QConnCorePlugin.getDefault().getQconnTargetDescriptor(project);
		assertEquals(QconnTargetDescriptor.class, descriptor.getClass());
		assertEquals(target.host, descriptor.getQconnHostName());
		assertEquals(target.port, descriptor.getQconnPort());
		assertEquals("/tmp", descriptor.getTargetTmpDir()); //$NON-NLS-1$
		assertTrue(project.getFile(".trgtproject").exists()); //$NON-NLS-1$
		ITargetConnection first = registry.getConnectionByName(target.host);
		// another directory, same host and port: the connection stays and reads the new value
		descriptor.setTargetTmpDir("/var/tmp"); //$NON-NLS-1$
		// Each setter's change reaches the registry only through the auto-build, so every check
		// waits on settle first.
		settle();
		// The same object: a changed directory alone keeps the connection and updates its
		// configuration.
		assertSame(first, registry.getConnectionByName(target.host));
		assertEquals("/var/tmp", first.getTargetConfiguration().getAttribute(IQconnTargetConfigurationConstants.TARGET_TMPDIR, "")); //$NON-NLS-1$ //$NON-NLS-2$
		// another port: the connection is replaced by one to that port, and back again
		int free;
		// Binding port 0 picks a free port; the socket closes at once, since only the number is
		// needed.
		try (ServerSocket socket = new ServerSocket(0)) {
			free = socket.getLocalPort();
		}
		descriptor.setQconnPort(free);
		settle();
		ITargetConnection moved = registry.getConnectionByName(target.host);
		assertNotSame(first, moved);
		// The replaced connection is gone from getTargets rather than kept beside the new one.
		assertFalse(Arrays.asList(registry.getTargets()).contains(first));
		assertEquals(free, moved.getTargetConfiguration().getAttribute(IQconnTargetConfigurationConstants.PORT, 0));
		// Both values go back before a single settle, so later tests see the original port and
		// /tmp.
		descriptor.setQconnPort(target.port);
		descriptor.setTargetTmpDir("/tmp"); //$NON-NLS-1$
		settle();
		// Looked up again because the port change replaced the connection.
		ITargetConnection back = registry.getConnectionByName(target.host);
		assertEquals(target.port, back.getTargetConfiguration().getAttribute(IQconnTargetConfigurationConstants.PORT, 0));
		// made for a changed store, it connects on its own
		assertTrue(UiSupport.waitFor(back::isConnected, 10000));
	}

	@Test
	public void failingTargetStateListenerLeavesTheOthersNotified() {
		List<String> seen = new ArrayList<>();
		// The failing listener throws on every notification and is added before the recording one.
		ITargetStateListener failing = (key, desc, kind) -> {
			throw new IllegalStateException(kind);
		};
		ITargetStateListener recording = (key, desc, kind) -> seen.add(kind);
		TargetCorePlugin.addTargetStateListener(failing);
		TargetCorePlugin.addTargetStateListener(recording);
		try {
			// One notification of kind "noSuchTarget" must still reach the recording listener
			// after the failing one throws; seen must hold it exactly once.
			TargetCorePlugin.notifyTargetListeners(new Object(), null, "noSuchTarget"); //$NON-NLS-1$
		} finally {
			// Removed in finally so neither listener stays on the plug-in for other tests.
			TargetCorePlugin.removedTargetStateListener(failing);
			TargetCorePlugin.removedTargetStateListener(recording);
		}
		assertEquals(Arrays.asList("noSuchTarget"), seen); //$NON-NLS-1$
	}

	@Test
	public void storeWithoutDataElementSavesItsProperties() throws Exception {
		// made and removed in one workspace operation, so the qconn listener never sees the project
		IProject bare = ResourcesPlugin.getWorkspace().getRoot().getProject("storeWithoutData"); //$NON-NLS-1$
		// The property key under the target core's qualifier; its value must survive a save and a
		// reload.
		QualifiedName key = new QualifiedName(TargetCorePlugin.getPropertyQualifier(), "tmpdir"); //$NON-NLS-1$
		ResourcesPlugin.getWorkspace().run(monitor -> {
			bare.create(null);
			bare.open(null);
			try {
				// A minimal .trgtproject holding only the target id gives TargetStore a file to
				// load and save.
				bare.getFile(".trgtproject").create(new ByteArrayInputStream( //$NON-NLS-1$
						"<trgtproject id=\"com.alrarix.tools.ide.target.core.target\"/>".getBytes()), true, null); //$NON-NLS-1$
				TargetStore store = new TargetStore(bare);
				store.setPersistentProperty(key, "/tmp"); //$NON-NLS-1$
				assertTrue(store.save().isOK());
				// Reading after reload checks that the property survives the save and reload.
				store.reload();
				assertEquals("/tmp", store.getPersistentProperty(key)); //$NON-NLS-1$
			} finally {
				bare.delete(true, true, null);
			}
		}, null);
	}

	/** Waits for the workspace build (scheduled by the store's save), whose PRE_BUILD hands the change to the registry. */
	private static void settle() throws Exception {
		// join blocks until no auto-build job is waiting or running; the null monitor means it
		// cannot be cancelled.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
	}

	@Test
	public void deepestNaturePicksTheFactory() throws Exception {
		IQconnTargetExtensionRegistry natures = IQconnTargetExtensionRegistry.INSTANCE;
		String base = QConnCorePlugin.getTargetNature();
		// The chain runs from the given nature down to the base target nature.
		assertEquals(Arrays.asList(DEVICE_NATURE, base), natures.getNatures(DEVICE_NATURE));
		// Among mixed natures the deepest target nature wins and the unrelated C nature is
		// ignored; with no target nature the result is null.
		assertEquals(DEVICE_NATURE, natures.getDeepestNature(Arrays.asList(base, "org.eclipse.cdt.core.cnature", DEVICE_NATURE))); //$NON-NLS-1$
		assertNull(natures.getDeepestNature(Arrays.asList("org.eclipse.cdt.core.cnature"))); //$NON-NLS-1$
		// The descriptor class follows the deepest nature: the base nature alone gives
		// QconnTargetDescriptor, adding the device nature gives BBTTargetDescriptor.
		assertEquals(QconnTargetDescriptor.class, natures.createTargetDescriptor(Arrays.asList(base), project).getClass());
		assertEquals("BBTTargetDescriptor", natures.createTargetDescriptor(Arrays.asList(base, DEVICE_NATURE), project).getClass().getSimpleName()); //$NON-NLS-1$
	}

	@Test
	public void qconnApiFindsTheTargetAndItsServices() throws Exception {
		QConnCorePlugin plugin = QConnCorePlugin.getDefault();
		// The qconn plug-in returns the same connection object as the registry, and
		// findTargetProject maps it back to the project.
		IQconnConnection connection = plugin.findTargetConnection(project);
		assertSame(registry.getConnectionByName(target.host), connection);
		assertTrue(Arrays.asList(plugin.getTargetProjects()).contains(project));
		assertSame(project, plugin.findTargetProject(connection));
		// Services, versions and the out-of-date check are read only after connecting.
		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(connection.isConnected());
		// The target must offer at least file, cntl and sinfo.
		assertTrue(Arrays.asList(connection.getServices()).containsAll(Arrays.asList("file", "cntl", "sinfo"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("1.1", connection.getVersion("cntl").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(connection.isQconnOutofDate());
		assertEquals("nto", plugin.getTargetOS(project)); //$NON-NLS-1$
		java.net.URI uri = QConnCorePlugin.getQfsURI(target.host, new TargetPath("/etc/hosts")); //$NON-NLS-1$
		// The URI splits into scheme QCONN_URI_PREFIX, authority the host and path /etc/hosts.
		assertEquals(QConnCorePlugin.QCONN_URI_PREFIX + " " + target.host + " /etc/hosts", uri.getScheme() + " " + uri.getAuthority() + " " + uri.getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// An unknown name gives null rather than an exception.
		assertNull(plugin.findTargetConnectionByName("noSuchTarget")); //$NON-NLS-1$
	}

	@Test
	public void qconnFileStoreTruncatesOnWriteAndAppendsAtTheEnd() throws Exception {
		// The file store is opened only after the connection is up.
		registry.getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
		// The first content is longer than what is written next, so a write that did not truncate
		// would leave "shortger first text", and the append would make "shortger first text+tail".
		Files.write(target.root.resolve("written.txt"), "a longer first text".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		IFileStore store = EFS.getStore(QConnCorePlugin.getQfsURI(project, new TargetPath("/written.txt"))); //$NON-NLS-1$
		try (OutputStream out = store.openOutputStream(EFS.NONE, null)) {
			out.write("short".getBytes()); //$NON-NLS-1$
		}
		// EFS.APPEND writes after the five bytes already there, giving short+tail.
		try (OutputStream out = store.openOutputStream(EFS.APPEND, null)) {
			out.write("+tail".getBytes()); //$NON-NLS-1$
		}
		assertEquals("short+tail", new String(Files.readAllBytes(target.root.resolve("written.txt")))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
