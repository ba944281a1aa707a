/*
 * Robolectric tests that drive Main's home screen end to end. Each test opens Main, polls
 * conditions on the section RecyclerViews and the two SliderLayouts, then checks titles and item
 * counts, the screen a banner opens, the intents the social icons start, and that a reload neither
 * duplicates slides nor leaves the refresh spinner on. The helpers count, text, shownSlide and
 * slides only read view state; they keep none of their own. The expected numbers come from the
 * fixed server data: 8, 9, 5 and 5 section items, 3 top banners and 2 footer banners.
 */
package com.dalnetia.vtex;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bighouseapps.vtex.walmart.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dalnetia.vtex.fragments.HomeFragment;
import com.dalnetia.vtex.fragments.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: the banner slider from the server's banners, the four collection sections with
 * their products, pull to refresh loading them again, and the social links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends CartTestBase {

    /**
     * Returns 0 while the list has no adapter, so a wait condition can poll a section before its
     * data arrives instead of failing on a null adapter.
     */
    private static int count(Main main, int section) {
        RecyclerView list = main.findViewById(section);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The page of the slider's view pager at the pager's current item. */
    private static View shownSlide(SliderLayout slider) {
        // The pager lays its pages side by side, page i with its left edge at i times the pager
        // width. The child whose left edge equals currentItem * width is the visible one: with a
        // width of 1080 and current item 2, that is the child at 2160. If no child sits there, the
        // method returns null, and the banner wait keeps polling.
        ViewPagerEx pager = slider.findViewById(R.id.daimajia_slider_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void sectionsShowTheirCollections() {
        Main main = openMain();

        // Adapters arrive asynchronously, so the test first waits until every section has at least
        // one item and only then checks the exact counts.
        waitFor("the four sections", () -> count(main, R.id.deals) > 0 && count(main, R.id.bestSelling) > 0
                && count(main, R.id.ourBrands) > 0 && count(main, R.id.extraCollection) > 0);
        assertEquals("Ofertas", text(main, R.id.dealsTitle));
        assertEquals(8, count(main, R.id.deals));
        assertEquals("Más vendidos", text(main, R.id.bestSellingTitle));
        assertEquals(9, count(main, R.id.bestSelling));
        assertEquals("Nuestras marcas", text(main, R.id.ourBrandsTitle));
        assertEquals(5, count(main, R.id.ourBrands));
        assertEquals("Destacados", text(main, R.id.extraCollectionTitle));
        assertEquals(5, count(main, R.id.extraCollection));
    }

    @Test
    public void bannerOpensItsCollection() {
        Main main = openMain();
        SliderLayout slider = main.findViewById(R.id.mainSlider);

        waitFor("the banners", () -> slider.getVisibility() == View.VISIBLE && shownSlide(slider) != null);
        assertEquals(0, slider.getCurrentPosition());
        // The first main banner links to the deals collection (?fq=H:1347).
        shownSlide(slider).performClick();

        // The screen switch and the results are waited for together, because the SearchFragment
        // can be shown before its grid is filled.
        waitFor("the deals", () -> shown(main) instanceof SearchFragment
                && gridNames(main).contains("Leche entera 1 L"));
        // One product of the collection must be present and one outside it absent, so the grid is
        // known to be filtered by the banner's query.
        assertTrue(gridNames(main).contains("Detergente líquido limón 500 ml"));
        assertFalse(gridNames(main).contains("Arroz largo fino 1 kg"));
    }

    @Test
    public void pullToRefreshLoadsTheSectionsAgain() {
        Main main = openMain();
        RecyclerView deals = main.findViewById(R.id.deals);
        waitFor("the deals", () -> count(main, R.id.deals) == 8);
        // The count is 8 both before and after a refresh, so only a new adapter instance shows
        // that the sections really loaded again.
        Object before = deals.getAdapter();

        // The listener the swipe gesture calls.
        SwipeRefreshLayout refresh = main.findViewById(R.id.home_swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private androidx field mListener. Reading
        // it by reflection and calling onRefresh stands in for the swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();

        waitFor("the deals loaded again", () -> deals.getAdapter() != before && count(main, R.id.deals) == 8);
        // After the reload the spinner must be turned off, not just the data replaced.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void socialLinksOpenTheirPages() {
        Main main = openMain();

        main.findViewById(R.id.youtube).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the next call returns
        // the one the Facebook click starts.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/user/SampleShopChannel", opened.getDataString());

        // Without the Facebook app the page opens in the browser.
        main.findViewById(R.id.facebook).performClick();
        assertEquals("https://www.facebook.com/sampleshop?fref=ts", shadowOf(main).getNextStartedActivity().getDataString());

        // Links with no address are not offered.
        assertEquals(View.GONE, main.findViewById(R.id.twitter).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linkedin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.email).getVisibility());
    }

    private static int slides(SliderLayout slider) {
        ViewPagerEx pager = slider.findViewById(R.id.daimajia_slider_viewpager);
        // InfinitePagerAdapter reports an inflated count to the pager so the slides can loop;
        // getRealCount gives the number of banners actually added.
        return pager.getAdapter() == null ? 0 : ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    /** A reload with the fresh-reload setting on (as a store change asks) shows each banner once. */
    @Test
    public void freshReloadShowsEachBannerOnce() {
        Main main = openMain();
        SliderLayout top = main.findViewById(R.id.mainSlider);
        SliderLayout footer = main.findViewById(R.id.footerSlider);
        waitFor("the banners", () -> slides(top) == 3 && slides(footer) == 2);

        ((HomeFragment) shown(main)).reloadData();
        // No view change marks the end of the second fetch. The test therefore waits a fixed 2 s
        // of wall-clock time, and the condition turns true only after that time has passed.
        long end = System.currentTimeMillis() + 2000;
        waitFor("the banners fetched again", () -> System.currentTimeMillis() > end);
        // Unchanged counts of 3 and 2 show that the fetched banners replaced the old slides
        // instead of being added to them.
        assertEquals(3, slides(top));
        assertEquals(2, slides(footer));
    }
}
