/*
 * Checks the frame chooser. Tabs drive the pager, and only the selected tab shows its colored
 * icon. Tapping a grid frame clears the shared collage list and opens SelectedFrameAddVideos with
 * that frame's id.
 */
package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.raltatec.adapter.TabsPagerAdapter;
import com.raltatec.model.CollageData;
import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameActivityTest {

    /**
     * Compares constant states, so two drawables loaded from one resource match even as separate
     * objects.
     */
    private static boolean shows(SelectFrameActivity activity, TabLayout.Tab tab, int icon) {
        return tab.getIcon().getConstantState().equals(ContextCompat.getDrawable(activity, icon).getConstantState());
    }

    @Test
    public void tabsSwitchIconsAndAFrameOpensWithItsId() {
        SelectFrameActivity activity = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabForSelectFrame);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpForSelectFrame);
        assertEquals(0, pager.getCurrentItem());
        // The first tab's label begins with a tab character.
        assertEquals("\tTwo", tabs.getTabAt(0).getText().toString());
        assertTrue(shows(activity, tabs.getTabAt(0), R.drawable.tab_icon2_color));

        // The page change lands only after the looper idles.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // After the switch, the first two tabs show plain icons and the selected third tab shows
        // its _color icon.
        assertTrue(shows(activity, tabs.getTabAt(0), R.drawable.tab_icon2));
        assertTrue(shows(activity, tabs.getTabAt(1), R.drawable.tab_icon3));
        assertTrue(shows(activity, tabs.getTabAt(2), R.drawable.tab_icon4_color));

        // A leftover cell is added so the test can show that opening a frame empties the shared
        // list.
        Utils.collageData.add(new CollageData());
        GridView grid = (GridView) ((TabsPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // Child 1 of the grid on page 2 carries frame id 6, so the id is not the child index.
        grid.getChildAt(1).findViewById(R.id.ivGridFrame).performClick();
        Intent frame = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedFrameAddVideos.class.getName(), frame.getComponent().getClassName());
        assertEquals(6, frame.getIntExtra("position", 0));
        assertTrue(Utils.collageData.isEmpty());
    }
}
