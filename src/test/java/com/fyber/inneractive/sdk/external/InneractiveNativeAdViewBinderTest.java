/*
 * Checks that build copies the builder's ids into a binder that later setter calls leave
 * unchanged, and that any id never set reads as INT_UNDEFINED.
 */
package com.fyber.inneractive.sdk.external;

import static org.junit.Assert.*;

import org.junit.Test;

public class InneractiveNativeAdViewBinderTest {
	@Test
	public void builderBuildsBinderWithUnsetIdsUndefined() {
		InneractiveNativeAdViewBinder.Builder builder = new InneractiveNativeAdViewBinder.Builder()
				.setTitleViewId(11).setRatingViewId(12);
		InneractiveNativeAdViewBinder binder = builder.build();
		builder.setTitleViewId(13);
		assertEquals(11, binder.titleViewId);
		assertEquals(12, binder.ratingViewId);
		assertEquals(InneractiveNativeAdViewBinder.INT_UNDEFINED, binder.iconViewId);
		assertEquals(13, builder.build().titleViewId);
	}
}
