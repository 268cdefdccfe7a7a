package cardactions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.widget.FrameLayout;

import com.galvoria.client.ui.adapters.ImageGalleryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gallery picker selects at most 25 pictures and a second click takes a picture out again. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerTest {
    @Test
    public void picturesAreSelectedUpTo25AndAClickedOneIsUnselected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Uri> images = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            images.add(Uri.fromFile(new java.io.File(activity.getCacheDir(), i + ".jpg")));
        }
        int[] reported = {-1};
        ImageGalleryAdapter adapter = new ImageGalleryAdapter(images, amount -> reported[0] = amount);
        List<ImageGalleryAdapter.GalleryItemHolder> cells = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            ImageGalleryAdapter.GalleryItemHolder cell = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(cell, i);
            cells.add(cell);
        }
        cells.get(7).itemView.performClick();
        cells.get(2).itemView.performClick();
        cells.get(7).itemView.performClick();
        assertEquals(Arrays.asList(2), adapter.selectedImages);
        assertEquals(1, reported[0]);

        for (int i = 10; i < 30; i++) {
            cells.get(i).itemView.performClick();
        }
        assertEquals(21, adapter.selectedImages.size());
        cells.get(0).itemView.performClick();
        cells.get(1).itemView.performClick();
        cells.get(3).itemView.performClick();
        cells.get(4).itemView.performClick();
        cells.get(5).itemView.performClick();
        assertEquals(25, adapter.selectedImages.size());
        assertEquals(25, reported[0]);
        assertEquals("At most 25 pictures can be added to a form", ShadowToast.getTextOfLatestToast());
    }
}
