/*
 * Shows a signature pad with an OK button under it; the button's clicks go to an
 * ActionClickListener given this fragment and the pad. The host activity becomes
 * interactionListener on attach when it implements OnSignatureSetListener, and is dropped on
 * detach.
 */
package com.galvoria.client.ui.actions.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.ui.actions.views.SignatureView;

import app.chat.ui.ActionClickListener;

/** The customer signs for a payment; the signature goes to the host screen. */
public class FragmentPaymentSignature extends Fragment {
    public interface OnSignatureSetListener {
        void onSignatureSet(@NonNull Bitmap signature);
    }

    @Nullable
    public OnSignatureSetListener interactionListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves interactionListener null, so any
        // caller has to check it.
        if (context instanceof OnSignatureSetListener) {
            interactionListener = (OnSignatureSetListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so the fragment holds no reference to the activity it has
        // left.
        interactionListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        SignatureView signatureView = new SignatureView(requireContext());
        // A height of 0 with weight 1 gives the pad all the height the button leaves.
        layout.addView(signatureView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(requireContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new ActionClickListener(this, signatureView));
        layout.addView(done);
        return layout;
    }
}
