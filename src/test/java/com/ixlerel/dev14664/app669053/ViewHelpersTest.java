/*
 * Tests three view helpers through Robolectric. The ColumnGridLayoutManager tests attach a grid
 * made with a minimum of 2 columns and read its span count after layout, under landscape and
 * portrait sizes. The DetachingRecyclerView test checks that the adapter is gone once the list
 * leaves its parent. The Glide test parses the manifest's modules and reads the decode format they
 * set on a builder.
 */
package com.ixlerel.dev14664.app669053;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** ColumnGridLayoutManager, DetachingRecyclerView and GlideConfiguration. */
@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

    /**
     * The list is not attached yet; laidOutSpanCount attaches it.
     */
    private static RecyclerView grid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new ColumnGridLayoutManager(activity, 2));
        return list;
    }

    private static int laidOutSpanCount(RecyclerView list) {
        ((Activity) list.getContext()).setContentView(list);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getWidth() > 0);
        return ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeGetsMoreColumnsFromItsWidth() {
        // portrait width 360 / 2 = 180 per column; 640 wide: 3 (213), 4 (160), 5 (128): 4 is closest
        RecyclerView list = grid();
        assertEquals(4, laidOutSpanCount(list));
        ((Activity) list.getContext()).setContentView(new FrameLayout(list.getContext()));
        assertEquals(4, laidOutSpanCount(list)); // attached again, it starts from the minimum again
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void portraitKeepsTheMinimum() {
        // At 360 wide, 180 per column gives exactly 2, which is also the minimum.
        assertEquals(2, laidOutSpanCount(grid()));
    }

    @Test
    public void detachingDropsTheAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(list);
        // An empty adapter is enough because only its presence is checked; onCreateViewHolder is
        // never called with 0 items.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        assertNotNull(list.getAdapter());
        // Removing the list from its parent detaches it from the window, which is when the adapter
        // is cleared.
        root.removeView(list);
        assertNull(list.getAdapter());
    }

    @Test
    public void glideFindsTheModuleAndDecodesArgb8888() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ManifestParser builds the GlideModule classes named in the manifest's meta-data; exactly
        // one must be found.
        List<GlideModule> modules = new ManifestParser(context).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        GlideBuilder builder = new GlideBuilder(context);
        modules.get(0).applyOptions(context, builder);
        // GlideBuilder has no getter for the format, so the private field is read by reflection
        // and depends on that field name.
        Field format = GlideBuilder.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(builder));
    }
}
