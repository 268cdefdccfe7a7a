package com.galvoria.client.ui.fragments;

import androidx.fragment.app.Fragment;

/** A screen of actions shown over the host's content; close takes it away. */
public abstract class ActionsFragmentBase extends Fragment {
    public void onClose() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
