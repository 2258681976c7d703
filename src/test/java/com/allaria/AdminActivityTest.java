package com.allaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

	@Test
	public void opensWithItsFiveSyncButtonsAndBackMenu() throws Exception {
		TestSupport.newDevice(org.robolectric.RuntimeEnvironment.getApplication());
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		for (int id : new int[] { R.id.sync_assets, R.id.sync_equipment, R.id.sync_CGEs,
				R.id.sync_inspections, R.id.sync_sendqueues }) {
			assertEquals(View.VISIBLE, admin.findViewById(id).getVisibility());
		}
		assertNotNull(Shadows.shadowOf(admin).getOptionsMenu().findItem(R.id.action_back));
	}
}
