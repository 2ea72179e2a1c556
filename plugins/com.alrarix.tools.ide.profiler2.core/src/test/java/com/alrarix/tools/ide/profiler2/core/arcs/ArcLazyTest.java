package com.alrarix.tools.ide.profiler2.core.arcs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sampled arcs of one call site grouped under one node, as the call tree groups them.
 */
public class ArcLazyTest {

	@Test
	public void groupKeepsLatestStartOfSampledArcs() {
		ArcValue value = new ArcValueEntry("work"); //$NON-NLS-1$
		ArcSampling first = Arc.createArcSampling(value);
		first.setStartTimestamp(5);
		first.setProbs(3);
		ArcSampling second = Arc.createArcSampling(value);
		second.setStartTimestamp(9);
		second.setProbs(4);
		ArcLazy group = new ArcLazy(first, ArcRole.CHIELD_NODE, IArc.LOCATION_COMPARE);
		group.addArc(second);
		assertEquals(7, group.getOwnTime());
		assertEquals(9, group.getStartTimestamp());
	}
}
