/*
 * Robolectric test of the generated binding for the inventory list row. It inflates the row into a
 * parent, checks that hiding the weight group hides the weight view once measured, and checks that
 * binding fails with the missing view's id once a required child is removed.
 */
package com.galvoria.client.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ListItemInventoryItemBindingTest {
    @Test
    public void inflatesTheRowAndNamesAMissingView() {
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // attachToParent is true, so the root must become the parent's first child.
        ListItemInventoryItemBinding binding = ListItemInventoryItemBinding.inflate(LayoutInflater.from(activity), parent, true);
        assertEquals(parent.getChildAt(0), binding.getRoot());
        binding.inventoryWeightGroup.setVisibility(View.GONE);
        // The group passes its visibility to its member views during measuring, which is why
        // measure runs before the check.
        binding.getRoot().measure(0, 0);
        assertEquals(View.GONE, binding.inventoryWeight.getVisibility());

        // Removing a required child makes a later bind fail.
        binding.getRoot().removeView(binding.clQuantityPrice);
        try {
            ListItemInventoryItemBinding.bind(binding.getRoot());
            throw new AssertionError("bound without cl_quantity_price");
        } catch (NullPointerException e) {
            // The failure message ends with the id name of the missing view, here
            // id/cl_quantity_price.
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/cl_quantity_price"));
        }
    }
}
