/*
 * Checks MainActivity's home screen against the test server. The home list holds a slider row and
 * three category rows, and a click on a category image or a slider page opens that category's
 * tracks with its name in the toolbar. A restart with the server stopped falls back to what the
 * database stored, and with the database deleted as well it shows a retry state. loadedHome and
 * tracks only return once the expected child counts appear, so assertions run against finished
 * layouts.
 */
package com.raltalix.meditation.sounds;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalix.meditation.sounds.Fragment.HomeCategoryFragmentNew;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    private RecyclerView loadedHome(MainActivity main) {
        final RecyclerView list = main.findViewById(R.id.home_list);
        // Both counts must reach 4, since the adapter can fill before its rows are attached.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        return list;
    }

    private RecyclerView tracks(MainActivity main) {
        // The category screen replaces home, so categoryRecyclerView may not exist yet; the null
        // check guards the cast.
        waitUntil(() -> main.findViewById(R.id.categoryRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.categoryRecyclerView)).getChildCount() == 2);
        return main.findViewById(R.id.categoryRecyclerView);
    }

    @Test
    public void homeShowsSliderAndCategoriesAndOpensACategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = loadedHome(main);
        assertEquals(context.getString(R.string.app_name), MainActivity.toolbarText.getText().toString());
        // Row 0 is the slider with two pages, and rows 1 to 3 each hold one category title.
        ViewPager pager = list.getChildAt(0).findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Morning Calm"), texts(list.getChildAt(1)));
        assertEquals(Arrays.asList("Focus"), texts(list.getChildAt(3)));

        list.getChildAt(2).findViewById(R.id.img_cat_image).performClick();
        RecyclerView tracks = tracks(main);
        assertEquals("Deep Sleep", MainActivity.toolbarText.getText().toString());
        assertTrue(texts(tracks.getChildAt(0)).contains("Night Rain"));
    }

    @Test
    public void sliderPageOpensItsTracks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = loadedHome(main).getChildAt(0).findViewById(R.id.viewPager);
        pager.getChildAt(0).performClick();
        RecyclerView tracks = tracks(main);
        assertEquals("Relax", MainActivity.toolbarText.getText().toString());
        assertTrue(texts(tracks.getChildAt(1)).contains("Night Rain"));
    }

    @Test
    public void withoutTheServerHomeShowsTheCacheOrRetry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loadedHome(main);
        // With the server stopped, a fresh activity still lists the categories stored by the first
        // run.
        server.stop();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cached = loadedHome(again);
        assertEquals(Arrays.asList("Deep Sleep"), texts(cached.getChildAt(2)));

        // Deleting meditation_db removes that fallback, so RETRY appears and relProgress is gone.
        context.deleteDatabase("meditation_db");
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = offline.getWindow().getDecorView();
        waitUntil(() -> texts(home).contains("RETRY"));
        assertEquals(View.GONE, MainActivity.relProgress.getVisibility());
    }
}
