/*
 * Tests a builder model parsed from the bundled project.bld sample. The checks cover a
 * write-and-reparse round trip, lookups of images and items by name, type and image, and how items
 * follow their image through a rename, a move to another model and a delete. They also check that
 * reapplied combine properties keep the IFS offset, that ampersands in names and links survive a
 * save, and that truncated XML leaves an empty model. Each test starts from a fresh sample, so
 * changes in one test never reach another.
 */
package com.alrarix.tools.ide.builder.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.images.EfsImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.builder.internal.core.items.SymlinkItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

/**
 * The model of a System Builder project read from and written to its project.bld.
 * The image project model (BuilderModel) read and written.
 */
public class BuilderModelTest {

	/**
	 * Each call builds a new model, so tests share no state.
	 */
	private static BuilderModel load(InputStream in) {
		BuilderModel model = new BuilderModel(null);
		model.parseXML(in);
		return model;
	}

	/**
	 * The sample is read as a class resource from this test's package.
	 */
	private static BuilderModel sample() {
		return load(BuilderModelTest.class.getResourceAsStream("project.bld")); //$NON-NLS-1$
	}

	private static String text(InputStream in) {
		// The \A delimiter matches only at the start of input, so next returns the whole stream as
		// one token.
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) { //$NON-NLS-1$ //$NON-NLS-2$
			return s.next();
		}
	}

	@Test
	public void writesWhatItReads() {
		// The second write is compared with the first rather than with the sample file, so only
		// stable output after one round trip is required and the sample's own formatting does not
		// matter.
		String xml = text(sample().toXML());
		BuilderModel copy = load(new ByteArrayInputStream(xml.getBytes()));

		assertEquals(xml, text(copy.toXML()));
		assertFalse(new MigrateBuilderModel().needsMigration(copy));
		IfsImage boot = (IfsImage)copy.getImage("boot"); //$NON-NLS-1$
		assertEquals("0x100000-0x1fffff", boot.getImageAddr().format()); //$NON-NLS-1$
		assertEquals("startup-bios", boot.getStartup()); //$NON-NLS-1$
		assertEquals("/proc/boot:/bin", boot.getProcPath()); //$NON-NLS-1$
		// Quotes and an ampersand in the boot script must come back unescaped.
		assertEquals("display_msg \"hello & welcome\"", boot.getBootScript()); //$NON-NLS-1$
		assertEquals(0x1000, boot.getOffset());
		// 0755 is octal, so the value checked is 493.
		assertEquals(0755, boot.getDirPerms());
		assertEquals("/fs0", ((EfsImage)copy.getImage("flash")).getMountPoint()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(0755, copy.getItem("ls").getFilePerms()); //$NON-NLS-1$
		assertEquals("/proc/boot/libc.so", ((SymlinkItem)copy.getItem("ldqnx.so.2")).getLink()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Hello from flash", ((FileItem)copy.getItem("motd")).getInlineData()); //$NON-NLS-1$ //$NON-NLS-2$
		// Three items in boot (ls, libc.so, ldqnx.so.2) plus two in flash (motd, tmp) give five.
		assertEquals(5, copy.getItems().length);
	}

	@Test
	public void looksUpImagesAndItems() {
		BuilderModel model = sample();
		assertEquals(1, model.getImages("ifs").length); //$NON-NLS-1$
		assertEquals("efs", model.getImage("flash").getType()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(model.getImage("none")); //$NON-NLS-1$

		IBuilderItem[] shlibs = model.getItems("shlib", "boot"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, shlibs.length);
		assertEquals("libc.so", shlibs[0].getName()); //$NON-NLS-1$
		assertEquals(3, model.getItems(model.getImage("boot")).length); //$NON-NLS-1$
		assertNotNull(model.getItem("ldqnx.so.2", "boot")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(model.getItem("ls", "flash")); //$NON-NLS-1$ //$NON-NLS-2$
		// Flash holds motd and tmp, so excluding the directory type leaves only motd, and
		// including it gives tmp.
		IBuilderItem[] files = model.getExclusive("flash", "directory"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, files.length);
		assertEquals("motd", files[0].getName()); //$NON-NLS-1$
		assertEquals("tmp", model.getInclusive("flash", "directory")[0].getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void itemsFollowTheirImage() {
		BuilderModel model = sample();
		// After the rename, the binary ls is found only under the new image name.
		model.getImage("boot").setName("kernel"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, model.getItems("binary", "kernel").length); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(0, model.getItems("binary", "boot").length); //$NON-NLS-1$ //$NON-NLS-2$

		// an image taken from another model (the import wizards) brings its items along
		BuilderModel other = new BuilderModel(null);
		// Adding flash to another model brings its two items, motd and tmp.
		other.addImage(model.getImage("flash")); //$NON-NLS-1$
		assertEquals(2, other.getItems().length);

		assertTrue(model.deleteImage("kernel", true)); //$NON-NLS-1$
		assertNull(model.getItem("ls")); //$NON-NLS-1$
		// Deleting kernel drops its three items, leaving 5 - 3 = 2.
		assertEquals(2, model.getItems().length);
	}

	@Test
	public void combinePropertiesKeepTheOffset() {
		IfsImage boot = (IfsImage)sample().getImage("boot"); //$NON-NLS-1$
		// Writing back unchanged properties must not reset the 0x1000 offset.
		boot.setImageCombineProperties(boot.getImageCombineProperties());
		assertEquals(0x1000, boot.getOffset());
	}

	@Test
	public void itemNamesAndLinksWithAnAmpersandSurviveASave() {
		BuilderModel model = sample();
		// The ampersand must be escaped on write and restored on read, both in a name and in a
		// link.
		model.getItem("ls").setName("R&D"); //$NON-NLS-1$ //$NON-NLS-2$
		((SymlinkItem)model.getItem("ldqnx.so.2")).setLink("/R&D/libc.so"); //$NON-NLS-1$ //$NON-NLS-2$
		BuilderModel copy = load(model.toXML());
		assertEquals(5, copy.getItems().length);
		assertNotNull(copy.getItem("R&D")); //$NON-NLS-1$
		assertEquals("/R&D/libc.so", ((SymlinkItem)copy.getItem("ldqnx.so.2")).getLink()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void malformedFileLeavesAnEmptyOldModel() {
		// The input stops inside an attribute, so parsing yields no images or items, and unlike
		// the round-tripped copy the model still needs migration.
		IBuilderModel model = load(new ByteArrayInputStream("<builder-project><images><image name=".getBytes())); //$NON-NLS-1$
		assertEquals(0, model.getImages().length);
		assertEquals(0, model.getItems().length);
		assertTrue(new MigrateBuilderModel().needsMigration(model));
	}
}
