/*
 * Tests image picking in a gallery. Selection goes through ImageGalleryAdapter cells with a cap of
 * 25 pictures. The selection is handed to CameraControlView through a GalleryHorizontalView
 * listener, and ImageFormNotesAdapter reports clicks by position. The adapter reports the
 * selection size through its callback after changes, and the camera view delivers the selected ids
 * in a result bundle and notifies its fragment listener.
 */
package cardactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.*;

import com.galvoria.client.ui.Views.*;
import com.galvoria.client.ui.adapters.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import app.adapters2.*;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void picturesAreSelectedUpTo25AndAClickedOneIsUnselected() {
        List<Uri> images = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            images.add(Uri.fromFile(new File(activity.getCacheDir(), i + ".jpg")));
        }
        // One-element arrays let the lambdas store values that the test reads afterwards.
        int[] reported = {-1};
        ImageGalleryAdapter adapter = new ImageGalleryAdapter(images, amount -> reported[0] = amount);
        List<ImageGalleryAdapter.GalleryItemHolder> cells = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Each of the 30 positions gets its own bound holder, so every cell can be clicked
            // without a RecyclerView.
            ImageGalleryAdapter.GalleryItemHolder cell = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(cell, i);
            cells.add(cell);
        }
        cells.get(7).itemView.performClick();
        cells.get(2).itemView.performClick();
        // Clicking 7 twice selects it and then unselects it, leaving only position 2 and a
        // reported count of 1.
        cells.get(7).itemView.performClick();
        assertEquals(Arrays.asList(2), adapter.selectedImages);
        assertEquals(1, reported[0]);

        // Clicks on 3 to 26 add 24 more and reach the cap of 25. Clicks on 27 to 29 are refused
        // with a toast and leave the count at 25.
        for (int i = 3; i < 30; i++) {
            cells.get(i).itemView.performClick();
        }
        assertEquals(25, adapter.selectedImages.size());
        assertEquals(25, reported[0]);
        assertEquals("At most 25 pictures can be added to a form", ShadowToast.getTextOfLatestToast());

        CameraControlView camera = new CameraControlView(activity);
        Bundle[] result = {null};
        camera.resultReceiver = new ResultReceiver(null) {
            @Override protected void onReceiveResult(int code, Bundle data) { result[0] = data; }
        };
        boolean[] closed = {false};
        camera.fragmentListener = () -> closed[0] = true;
        GalleryHorizontalView gallery = new GalleryHorizontalView(activity);
        gallery.setAdapter(adapter);
        gallery.setListener(new DelegatingAdapter(camera));
        ((ViewGroup) gallery.imagesView.getParent()).getChildAt(1).performClick();
        assertEquals(adapter.selectedImages, result[0].getIntegerArrayList("extra_image_ids"));
        assertTrue(closed[0]);
    }

    @Test
    public void aClickedNoteImageIsReportedByItsPosition() {
        int[] clicked = {-1};
        ImageFormNotesAdapter adapter = new ImageFormNotesAdapter(new ArrayList<>(), position -> clicked[0] = position);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        adapter.images.add(Uri.fromFile(new File(activity.getCacheDir(), "a.jpg")));
        adapter.images.add(Uri.fromFile(new File(activity.getCacheDir(), "b.jpg")));
        // Measuring and laying out the list creates child views for both images, so the second one
        // can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 100, 1000);
        list.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
    }
}
