/*
 * Robolectric tests for three separate pieces. One reads, through reflection, the decode format of
 * the app's Glide instance. One checks that the audio screen's list drops its adapter when the
 * activity is torn down. The rest check how ColumnGridLayoutManager sets its span count from the
 * RecyclerView's width, a guideline count and the use_adaptive_grid boolean resource. The
 * recyclerView helper lays a view out at a chosen width so the manager has a width to read when it
 * is attached.
 */
package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The parts made for other code: GlideConfiguration, DetachingRecyclerView, ColumnGridLayoutManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void glideStartedInTheAppDecodesArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // getDecodeFormat is not public, so it is found and opened by reflection; if the method is
        // renamed the test fails with NoSuchMethodException rather than an assertion error.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }

    @Test
    public void theAudioListDropsItsAdapterWhenItsScreenIsDestroyed() {
        // The host is built before the activity, so its bind answers are already registered while
        // setup runs; runServices then delivers whatever setup started.
        ServiceHost host = new ServiceHost(RuntimeEnvironment.getApplication());
        ActivityController<Audioplayer_1581290294_89e70dc822> controller =
                Robolectric.buildActivity(Audioplayer_1581290294_89e70dc822.class).setup();
        host.runServices();
        RecyclerView list = controller.get().findViewById(R.id.recycler);
        assertNotNull(list.getAdapter());
        // The activity goes through pause and stop to destroy, as a real teardown does, and the
        // list reference taken earlier shows the adapter being cleared.
        controller.pause().stop().destroy();
        assertNull(list.getAdapter());
    }

    private static RecyclerView recyclerView(Context context, int width) {
        RecyclerView view = new RecyclerView(context);
        // Laying the view out gives it a width without attaching it to a window; only the width is
        // varied between tests.
        view.layout(0, 0, width, 100);
        return view;
    }

    @Test
    public void columnsFollowTheFitRuleForTheShippedGridWidth() {
        // grid width 1200 and guideline 4 aim at 300 wide columns: 1800 / 6 fits exactly, and the
        // search stops at 7 columns, where the fit worsens again
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 4);
        RecyclerView view = recyclerView(RuntimeEnvironment.getApplication(), 1800);
        // The manager is attached directly, without setLayoutManager, so the span count comes only
        // from the width laid out above.
        manager.onAttachedToWindow(view);
        assertEquals(6, manager.getSpanCount());
        // attached again, the count is computed from the same guideline
        manager.onAttachedToWindow(view);
        assertEquals(6, manager.getSpanCount());

        // never fewer columns than the guideline
        manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 4);
        // A 600 wide list fits just 2 of the 300 wide columns, so the guideline's floor of 4 is
        // kept.
        manager.onAttachedToWindow(recyclerView(RuntimeEnvironment.getApplication(), 600));
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void columnsWaitForAWidth() {
        Context context = RuntimeEnvironment.getApplication();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 4);
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(manager);
        // The view has not been laid out yet, so its width is zero and the count stays at the
        // guideline.
        manager.onAttachedToWindow(view);
        assertEquals(4, manager.getSpanCount());

        view.layout(0, 0, 1800, 100);
        // The global layout callback is dispatched by hand so the manager's listener sees the 1800
        // width and moves to 6 columns.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(6, manager.getSpanCount());
    }

    @Test
    public void columnsKeepTheGuidelineWithoutAdaptiveGrid() {
        final Context app = RuntimeEnvironment.getApplication();
        final Resources appResources = app.getResources();
        // This Resources answers false for use_adaptive_grid and passes every other boolean to the
        // real resources; its constructor is deprecated, hence the suppression.
        @SuppressWarnings("deprecation")
        final Resources fixedGrid = new Resources(appResources.getAssets(), appResources.getDisplayMetrics(),
                appResources.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id != R.bool.use_adaptive_grid && super.getBoolean(id);
            }
        };
        // The wrapper hands out the altered resources, so the manager reads the flag from them.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return fixedGrid;
            }
        };
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 4);
        manager.onAttachedToWindow(recyclerView(context, 1800));
        // At 1800 wide the adaptive grid would give 6 columns; with the flag off the count stays
        // at the guideline.
        assertEquals(4, manager.getSpanCount());
    }
}
