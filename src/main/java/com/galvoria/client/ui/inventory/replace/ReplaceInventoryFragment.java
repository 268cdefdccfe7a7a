package com.galvoria.client.ui.inventory.replace;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.ui.activities.UpdateInventoryActivity;

import evlaria.content.inventory.InventoryReplacer;

/** The replace-item screen; it works on the replacer its host set on the controller. */
public class ReplaceInventoryFragment extends Fragment {
    @Nullable
    public InventoryReplacer replacer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replacer = ((UpdateInventoryActivity) requireActivity()).replacerController.getReplacer();
        // Without a replacer there is nothing to replace: the screen closes.
        if (replacer == null) {
            getParentFragmentManager().popBackStack();
        }
    }
}
