/*
 * Builds the sliding screen, drains the services it started into a set, then checks that the left
 * button opens and closes the menu and that the secondary menu moves the content the other way.
 */
package com.evvatec.codoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evvatec.codoon.service.BlueConectService;
import com.evvatec.codoon.service.BlueRealTimeService;
import com.evvatec.codoon.service.BlueService;
import com.evvatec.codoon.service.CountService;
import com.evvatec.codoon.service.SpeedService;
import com.evvatec.codoon.service.TimerUploadService;
import com.evvatec.codoon.slidmenu.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SlidingActivityTest {

    @Test
    public void startsTheServicesAndItsLeftButtonTogglesTheMenu() {
        SlidingActivity activity = Robolectric.setupActivity(SlidingActivity.class);
        Set<String> started = new HashSet<>();
        // Each call removes one queued service start, so the loop ends at null. The set makes
        // order and duplicate starts irrelevant.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(BlueConectService.class.getName(),
                BlueRealTimeService.class.getName(), BlueService.class.getName(), CountService.class.getName(),
                SpeedService.class.getName(), TimerUploadService.class.getName())), started);

        SlidingMenu menu = activity.getSlidingMenu();
        // Child 1 is the view whose horizontal translation shows the side that is open: positive
        // for the left menu, zero when closed, negative for the secondary menu.
        View content = menu.getChildAt(1);
        activity.getLeftButton().performClick();
        assertTrue(menu.isMenuShowing());
        assertTrue(content.getTranslationX() > 0);
        activity.getLeftButton().performClick();
        assertFalse(menu.isMenuShowing());
        // A delta of 0 requires the content to be back exactly at 0.
        assertEquals(0f, content.getTranslationX(), 0f);
        activity.showSecondaryMenu();
        assertTrue(menu.isMenuShowing());
        assertTrue(content.getTranslationX() < 0);
    }
}
