package com.alrarix.tools.ide.ui.wizard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The import page guesses name and version from the target path it is given.
 */
public class ImportPageDescriptorTest {

	private static ImportPageDescriptor guess(String targetPath) {
		ImportPageDescriptor model = new ImportPageDescriptor();
		model.setName("typed");
		model.setVersion("1.0");
		model.setTargetPath(targetPath);
		model.autoComplete();
		return model;
	}

	@Test
	public void targetFolderNamedTargetTakesNameAndVersionFromItsParent() {
		ImportPageDescriptor model = guess("/opt/sdp710/target");
		assertEquals("sdp710", model.getName());
		assertEquals("710", model.getVersion());
	}

	@Test
	public void targetUnderscoreFolderGivesDottedVersion() {
		ImportPageDescriptor model = guess("/opt/qnx/target_6_5_0");
		assertEquals("target_6_5_0", model.getName());
		assertEquals("6.5.0", model.getVersion());
	}

	@Test
	public void otherPathsLeaveTypedValues() {
		ImportPageDescriptor model = guess("/opt/sdp710/qnx6");
		assertEquals("typed", model.getName());
		assertEquals("1.0", model.getVersion());
		// A name without digits gives a name but keeps the typed version.
		model = guess("/opt/sdp/target");
		assertEquals("sdp", model.getName());
		assertEquals("1.0", model.getVersion());
	}
}
