/*
 * Round-trips a sample descriptor: copies it to a temporary file, loads it, checks fields across
 * root, configuration and asset, adds an environment variable, saves in place and reloads. The
 * checks after saving cover both the new variable and content the model does not describe.
 */
package com.alrarix.tools.bbt.appdescriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.appdescriptor.util.AppDescriptorResourceFactoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.Test;

public class AppDescriptorResourceTest {

	/**
	 * A new resource per call, so the second load reads the saved file rather than the model in
	 * memory; null options mean the factory's defaults.
	 */
	private static AppDescriptor load(File file) throws Exception {
		Resource resource = new AppDescriptorResourceFactoryImpl().createResource(URI.createFileURI(file.getPath()));
		resource.load(null);
		return (AppDescriptor) resource.getContents().get(0);
	}

	@Test
	public void readsAndWritesBackADescriptor() throws Exception {
		File file = File.createTempFile("bar-descriptor", ".xml");
		file.deleteOnExit();
		// Working on a copy keeps the save from touching the classpath resource.
		Files.copy(getClass().getResourceAsStream("/bar-descriptor.xml"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);

		AppDescriptor app = load(file);
		assertEquals("com.example.hello", app.getPackageName());
		assertEquals("Hello", app.getAppName().getDefaultValue());
		assertEquals("FOO", app.getEnvironment().get(0).getName());
		Configuration cfg = app.getConfigurations().get(0);
		assertEquals("Device-Debug", cfg.getName());
		Asset entry = cfg.getAssets().get(0);
		assertTrue(entry.isEntry());
		assertEquals("arm/o.le-v7-g/hello", entry.getSourcePath());
		assertEquals("hello", entry.getTargetPath());

		Variable var = AppDescriptorFactory.eINSTANCE.createVariable();
		var.setName("LD_LIBRARY_PATH");
		var.setValue("app/native/lib");
		app.getEnvironment().add(var);
		app.eResource().save(null);

		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The variable's name must come out as the var attribute of an empty env element.
		assertTrue(text, text.contains("<env var=\"LD_LIBRARY_PATH\" value=\"app/native/lib\"/>"));
		// what the model does not know is written back
		assertTrue(text, text.contains("<systemChrome>none</systemChrome>"));
		assertTrue(text, text.contains("<image>icon.png</image>"));
		AppDescriptor again = load(file);
		// One variable from the file plus the added one.
		assertEquals(2, again.getEnvironment().size());
		assertEquals("icon.png", again.getAssets().get(0).getTargetPath());
	}
}
