/*
 * Exercises the pager's image pages in two ways. First it builds pages directly from
 * MainPagerAdapter, using a GIF from the server data copy and an unreadable file. Then, on the
 * real main screen, it does a pinch zoom followed by a swipe. touch builds multi-pointer
 * MotionEvents whose time advances 20 ms per call, so the gesture detectors see an ordered
 * sequence.
 */
package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welsanex.engrish.R;
import com.welsanex.mobile.adapters.MainPagerAdapter;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.utils.GifAnimationDrawable;
import com.welsanex.mobile.views.TouchImageView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ImagePagesTest {

    /**
     * The server's data copy, where the sample images live.
     */
    private File data;
    /**
     * Event time in ms; touch raises it so each event is later than the one before.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        data = AppHost.startServer();
        AppHost.newProcess();
    }

    @Test
    public void gifPagesPlayAndAnUnreadableGifGivesNoPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainPagerAdapter adapter = new MainPagerAdapter(activity);
        File broken = new File(activity.getCacheDir(), "broken.gif");
        FileUtils.writeStringToFile(broken, "not a gif", "UTF-8");
        // The first page points at a GIF from the data copy, and the second at a text file named
        // .gif.
        adapter.addView(new Media(1L, "Green circle", new File(data, "Main/Green_circle.gif").getPath(), null, new Date(), false, "image/gif"));
        adapter.addView(new Media(2L, "Broken", broken.getPath(), null, new Date(), false, "image/gif"));
        FrameLayout container = new FrameLayout(activity);

        adapter.instantiateItem(container, 0);
        // The page view is the container's only child: a TouchImageView holding a
        // GifAnimationDrawable.
        GifAnimationDrawable gif = (GifAnimationDrawable) ((TouchImageView) container.getChildAt(0)).getDrawable();
        // isRunning shows that the constructor's start call took effect.
        assertTrue(((Animatable) gif.getDrawable()).isRunning());

        // For the unreadable file the adapter returns null and adds no view, so the container
        // still holds only the first page.
        assertNull(adapter.instantiateItem(container, 1));
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void aZoomedImagePansBeforeThePageTurns() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Waits until the first fetched page has put two media into the pager.
        AppHost.runUntil(() -> pager.getAdapter().getCount() == 2);
        // The page on screen is the child laid out at left 0; the pager may hold its children in
        // either order.
        View image = pager.getChildAt(0).getLeft() == 0 ? pager.getChildAt(0) : pager.getChildAt(1);
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        // At fitted size the image cannot pan, so a swipe would turn the page.
        assertFalse(image.canScrollHorizontally(1));

        touch(image, MotionEvent.ACTION_DOWN, x - 100, y);
        // The pointer index goes in the action's upper bits; here a second finger joins, 200 px
        // from the first around the centre.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
        // The span between the fingers grows from 200 to 600 px, which zooms the image in far
        // enough to pan both ways.
        for (int span = 150; span <= 300; span += 50) {
            touch(image, MotionEvent.ACTION_MOVE, x - span, y, x + span, y);
        }
        // The second finger lifts first, so TouchImageView keeps dragging from the first finger's
        // position.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 300, y, x + 300, y);
        touch(image, MotionEvent.ACTION_UP, x - 300, y);
        assertTrue(image.canScrollHorizontally(1));
        assertTrue(image.canScrollHorizontally(-1));

        // Touches now go through the pager's dispatch, so the pager decides between paging and
        // passing the moves to the image.
        touch(pager, MotionEvent.ACTION_DOWN, x, y);
        touch(pager, MotionEvent.ACTION_MOVE, x - 40, y);
        // A 40 px move only pans the image, and the pager has not scrolled.
        assertEquals(0, pager.getScrollX());
        // Dragging left in 40 px steps, up to about 2000 px, pushes the image to its right edge,
        // after which the pager scrolls.
        for (float left = x - 80; left > x - 2000; left -= 40) {
            touch(pager, MotionEvent.ACTION_MOVE, left, y);
        }
        assertFalse(image.canScrollHorizontally(1));
        assertTrue(pager.getScrollX() > 0);
    }

    /** Sends a touch event with one pointer for each (x, y) pair. */
    private void touch(View view, int action, float... xy) {
        // Values come in pairs, x then y, with one pointer per pair and pointer ids 0, 1 and so on
        // in order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        // Every event has down time 0. dispatchTouchEvent goes through normal dispatch, so when
        // the target is the pager its interception runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
