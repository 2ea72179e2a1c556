/*
 * Checks how TargetPath splits text into segments: a colon stays inside a segment, while doubled
 * and trailing slashes add no empty segments, so counts, removal and prefix matching stay
 * consistent.
 */
package com.alrarix.tools.ide.fsys.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Target paths as the Go To Path action and the path proposals build them.
 */
public class TargetPathTest {

	@Test
	public void colonsStayInsideSegments() {
		ITargetPath path = new TargetPath("/net/host:8000/tmp");
		assertEquals(3, path.segmentCount());
		assertEquals("host:8000", path.segment(1));
		assertEquals("/net/host:8000/tmp", path.toString());
		assertEquals("/net/host:8000", path.removeLastSegments(1).toString());
		assertEquals("a:b", path.append("a:b").lastSegment());
	}

	@Test
	public void segmentsAreNormalised() {
		// Doubled and trailing slashes add no empty segments, so only usr and lib remain.
		ITargetPath path = new TargetPath("/usr//lib/");
		assertEquals(2, path.segmentCount());
		assertEquals("lib", path.lastSegment());
		assertTrue(path.removeLastSegments(2).isRoot());
		assertEquals(1, path.matchingFirstSegments(new TargetPath("/usr/bin")));
	}
}
