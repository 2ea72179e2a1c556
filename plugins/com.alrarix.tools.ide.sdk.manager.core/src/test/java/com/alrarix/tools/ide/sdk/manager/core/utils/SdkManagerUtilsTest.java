/*
 * Checks that sortSDKList orders components by version in both directions, and that
 * findMatchingSdkManagerObject returns only an exact version match or null.
 */
package com.alrarix.tools.ide.sdk.manager.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alrarix.tools.ide.sdk.manager.core.IVersionedSdkComponent;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SdkManagerUtilsTest {

	private static IVersionedSdkComponent sdk(String version) {
		final ExtendedVersion v = ExtendedVersion.parseString(version);
		// The lambda works as an IVersionedSdkComponent that returns the fixed version.
		return () -> v;
	}

	private static final IVersionedSdkComponent OLD = sdk("10.0.10.261");
	private static final IVersionedSdkComponent MID = sdk("10.2.0.1155");
	private static final IVersionedSdkComponent NEW = sdk("10.3.1.995");

	@Test
	public void sortsByVersionBothWays() {
		List<IVersionedSdkComponent> list = Arrays.asList(MID, NEW, OLD);
		assertEquals(Arrays.asList(NEW, MID, OLD), SdkManagerUtils.sortSDKList(list, false));
		assertEquals(Arrays.asList(OLD, MID, NEW), SdkManagerUtils.sortSDKList(list, true));
	}

	@Test
	public void matchesTheSdkOfTheDeviceVersion() {
		List<IVersionedSdkComponent> list = Arrays.asList(OLD, MID, NEW);
		assertSame(MID, SdkManagerUtils.findMatchingSdkManagerObject(list, ExtendedVersion.parseString("10.2.0.1155")));
		// another build of the same release does not match
		assertNull(SdkManagerUtils.findMatchingSdkManagerObject(list, ExtendedVersion.parseString("10.2.0.1160")));
		// A null version matches no component.
		assertNull(SdkManagerUtils.findMatchingSdkManagerObject(list, null));
	}
}
