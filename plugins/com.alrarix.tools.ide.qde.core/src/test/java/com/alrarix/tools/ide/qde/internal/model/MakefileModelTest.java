/*
 * Loads the common.mk test resource into a Document that is partitioned by the make model's own
 * partitioner. The tests then check the partition types and first lines, the macro keys, values
 * and operators, the override flag, and that an updated macro survives a reread. The load helper
 * reads the resource as UTF-8 and partitions it. The partitions helper turns regions into "type:
 * first line" strings. The macro helper finds the first macro assignment with a given key and
 * builds a MakeMacroElement over its region.
 */
package com.alrarix.tools.ide.qde.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.junit.Test;

/**
 * A common.mk as the make-info model reads it (partitions, macro elements) and writes it back
 * (element updates in the document).
 */
public class MakefileModelTest {

	private static IDocument load(String name) throws IOException {
		// The resource is looked up next to this class's package; a missing file gives a null
		// stream, which fails at readAllBytes.
		try (InputStream in = MakefileModelTest.class.getResourceAsStream(name)) {
			return partitioned(new Document(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	private static IDocument partitioned(IDocument document) {
		FastPartitioner partitioner = MakeDocumentModel.createDocumentPartitioner();
		// The partitioner is connected before it is set, so its partitioning is computed against
		// this document's text.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		return document;
	}

	/** The partitions with text, each as "type: first line". */
	private static List<String> partitions(IDocument document) throws Exception {
		List<String> result = new ArrayList<String>();
		for (ITypedRegion next : document.computePartitioning(0, document.getLength())) {
			// Trimming drops regions that hold only whitespace, and splitting keeps only the first
			// line, so the multi-line define block shows as "make_def_block: define POST_BUILD".
			String text = document.get(next.getOffset(), next.getLength()).trim();
			if (text.length() > 0) {
				result.add(next.getType() + ": " + text.split("\n")[0]); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return result;
	}

	private static MakeMacroElement macro(IDocument document, String key) throws Exception {
		for (ITypedRegion next : document.computePartitioning(0, document.getLength())) {
			// The prefix and suffix test matches both make_macro_assig and
			// make_override_macro_assig, which is how the override assignment of LIBS is found.
			if (next.getType().startsWith("make_") && next.getType().endsWith("macro_assig")) { //$NON-NLS-1$ //$NON-NLS-2$
				MakeMacroElement element = new MakeMacroElement(document, next.getOffset(), next.getLength());
				if (key.equals(element.getKey())) {
					return element;
				}
			}
		}
		// A missing key fails the test with the key as its message instead of returning null.
		throw new AssertionError(key);
	}

	@Test
	public void readsTheBlocksOfCommonMk() throws Exception {
		assertEquals(Arrays.asList(
				"make_if_block: ifndef QCONFIG", //$NON-NLS-1$
				"make_include_block: include $(QCONFIG)", //$NON-NLS-1$
				"make_comment: # project settings", //$NON-NLS-1$
				"make_macro_assig: NAME=hello", //$NON-NLS-1$
				"make_macro_assig: EXTRA_INCVPATH+=$(PROJECT_ROOT)/public \\", //$NON-NLS-1$
				"make_override_macro_assig: override LIBS:=m socket", //$NON-NLS-1$
				"make_def_block: define POST_BUILD", //$NON-NLS-1$
				"make_rule: all: $(NAME)", //$NON-NLS-1$
				"make_include_block: include $(MKFILES_ROOT)/qtargets.mk", //$NON-NLS-1$
				"make_internal: #QNX internal start"), //$NON-NLS-1$
				partitions(load("common.mk"))); //$NON-NLS-1$
	}

	@Test
	public void readsMacroKeysValuesAndOperators() throws Exception {
		IDocument document = load("common.mk"); //$NON-NLS-1$

		MakeMacroElement incs = macro(document, "EXTRA_INCVPATH"); //$NON-NLS-1$
		// The continuation is joined: the backslash and newline are dropped and the next line's
		// leading tab is kept.
		assertEquals("$(PROJECT_ROOT)/public \t$(PROJECT_ROOT)/include", incs.getValue()); //$NON-NLS-1$
		assertEquals(MakeMacroVariable.nASSIGN_AND_PLUS, incs.getAssignmentType());

		MakeMacroElement libs = macro(document, "LIBS"); //$NON-NLS-1$
		assertEquals("m socket", libs.getValue()); //$NON-NLS-1$
		assertEquals(MakeMacroVariable.nASSIGN_AND_COLON, libs.getAssignmentType());
		assertTrue(libs.isOverride());
	}

	@Test
	public void readsAValueThatStartsOnTheNextLine() throws Exception {
		// The value begins on the continuation line, so it starts with that line's tab.
		IDocument document = partitioned(new Document("EXTRA_SRCVPATH+=\\\n\t$(PROJECT_ROOT)/src\n")); //$NON-NLS-1$
		assertEquals("\t$(PROJECT_ROOT)/src", macro(document, "EXTRA_SRCVPATH").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void writesAnUpdatedMacroBack() throws Exception {
		IDocument document = load("common.mk"); //$NON-NLS-1$

		// An element spans its line delimiter, as the model's own rewrites (lines + NEWLINE) expect.
		macro(document, "NAME").update("NAME=world\n"); //$NON-NLS-1$ //$NON-NLS-2$

		// Rereading into a new Document takes the value from a fresh partitioning rather than from
		// the updated element.
		IDocument reread = partitioned(new Document(document.get()));
		assertEquals("world", macro(reread, "NAME").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// An equal partition count shows the rewrite neither merged nor split any block.
		assertEquals(partitions(load("common.mk")).size(), partitions(reread).size()); //$NON-NLS-1$
	}
}
