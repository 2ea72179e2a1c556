/*
 * Builds a small Ecore package with one SerialPort class, then checks which files the component
 * generator adds to an instance. The class carries file patterns whose OCL conditions read the
 * instance's attributes. Generating from instances with different attribute values shows which
 * patterns produce files.
 */
package com.alrarix.tools.ide.systembuilder.core;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.FilePattern;
import com.alrarix.tools.ide.systembuilder.model.system.OCLCondition;
import com.alrarix.tools.ide.systembuilder.model.system.Repetition;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

/**
 * A small component library: a serial-port component whose files are generated only where the
 * OCL conditions of their patterns hold, evaluated through the OCL stand-in.
 */
public class OCLConditionTest {

	private final EcoreFactory ecore = EcoreFactory.eINSTANCE;
	private final SystemFactory system = SystemFactory.eINSTANCE;

	/**
	 * These fields are filled by library(), which each test must call before generate().
	 */
	private EClass serialPort;
	private EAttribute device;
	private EAttribute speed;
	private EAttribute ports;
	private EReference files;

	/**
	 * Adds the attribute to serialPort, so serialPort must already exist; an upper bound of -1
	 * makes the attribute many-valued in EMF.
	 */
	private EAttribute attribute(String name, org.eclipse.emf.ecore.EClassifier type, int upper) {
		EAttribute result = ecore.createEAttribute();
		result.setName(name);
		result.setEType(type);
		result.setUpperBound(upper);
		serialPort.getEStructuralFeatures().add(result);
		return result;
	}

	/**
	 * Every pattern fills the files reference, and its generated file's source path is the host
	 * path given here.
	 */
	private FilePattern pattern(String path, String condition) {
		FilePattern result = system.createFilePattern();
		result.setReference(files);
		result.setPath(Path.newHostPath(path));
		OCLCondition ocl = system.createOCLCondition();
		ocl.setBody(condition);
		result.setCondition(ocl);
		return result;
	}

	private void library() {
		EPackage pkg = ecore.createEPackage();
		pkg.setName("serial"); //$NON-NLS-1$
		pkg.setNsURI("http://example.org/components/serial"); //$NON-NLS-1$
		serialPort = ecore.createEClass();
		serialPort.setName("SerialPort"); //$NON-NLS-1$
		pkg.getEClassifiers().add(serialPort);
		device = attribute("device", EcorePackage.Literals.ESTRING, 1); //$NON-NLS-1$
		speed = attribute("speed", EcorePackage.Literals.EINT, 1); //$NON-NLS-1$
		// Many-valued, so eGet returns a list that generate() fills and that the repetition below
		// iterates.
		ports = attribute("ports", EcorePackage.Literals.ESTRING, -1); //$NON-NLS-1$
		files = ecore.createEReference();
		files.setName("files"); //$NON-NLS-1$
		files.setEType(SystemPackage.Literals.FILE);
		files.setUpperBound(-1);
		serialPort.getEStructuralFeatures().add(files);

		EAnnotation patterns = ecore.createEAnnotation();
		// The three patterns are attached to SerialPort through this annotation, under this
		// source.
		patterns.setSource("http://www.alrarix.com/schema/SystemBuilder/2009/System"); //$NON-NLS-1$
		patterns.getContents().add(pattern("devc-ser8250", "self.device.isDefined()")); //$NON-NLS-1$ //$NON-NLS-2$
		patterns.getContents().add(pattern("devc-serusb", "self.speed > 9600 and ports->notEmpty()")); //$NON-NLS-1$ //$NON-NLS-2$
		// The condition uses port, the iterator name set on the repetition, so it is checked once
		// per entry of ports.
		FilePattern perPort = pattern("tty", "port <> 'console'"); //$NON-NLS-1$ //$NON-NLS-2$
		Repetition loop = system.createRepetition();
		loop.setTargetFeature(ports);
		loop.setIterator("port"); //$NON-NLS-1$
		perPort.setLoop(loop);
		patterns.getContents().add(perPort);
		serialPort.getEAnnotations().add(patterns);
	}

	@SuppressWarnings("unchecked")
	private List<String> generate(String deviceName, int baud, String... portNames) {
		EObject component = EcoreUtil.create(serialPort);
		component.eSet(device, deviceName);
		component.eSet(speed, baud);
		((List<Object>) component.eGet(ports)).addAll(Arrays.asList(portNames));

		SystemModel model = system.createSystemModel();
		BasicComponentGenerationContext ctx = new BasicComponentGenerationContext(model);
		// The component is pushed before generation and popped in finally, so the context stack is
		// restored even when generation throws.
		ctx.push(component);
		try {
			new BasicComponentGenerator(serialPort).generate(ctx, component);
		} finally {
			ctx.pop();
		}

		List<String> result = new ArrayList<String>();
		// The result keeps the order of the files list, which the assertions compare exactly.
		for (File next : (List<File>) component.eGet(files)) {
			result.add(next.getSourcePath().toString());
		}
		return result;
	}

	@Test
	public void filesAreGeneratedWhereTheirConditionsHold() {
		library();

		// Device "ser1" is defined, so devc-ser8250 appears; speed 9600 is not above 9600, so
		// devc-serusb is skipped; of three ports only "console" is excluded, giving two tty
		// entries.
		assertEquals(Arrays.asList("devc-ser8250", "tty", "tty"), generate("ser1", 9600, "ttyS0", "console", "ttyS1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		// A null device skips devc-ser8250, while 115200 > 9600 and one port give devc-serusb plus
		// one tty.
		assertEquals(Arrays.asList("devc-serusb", "tty"), generate(null, 115200, "ttyUSB0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// With no ports, the ports->notEmpty() condition fails and nothing repeats; with a null
		// device as well, no file is generated.
		assertEquals(Arrays.asList(), generate(null, 115200));
	}
}
