/*
 * Builds the cancel screen in code: a single-choice list of reasons from the activity's
 * CancelTaskViewModel, a comment field and a cancel button. The button publishes the typed comment
 * on a LiveData, and an observer bound to the view lifecycle takes the chosen reason and comment
 * from there. The selected index is a plain field, so it outlives the view but not the fragment.
 */
package com.galvoria.client.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.galvoria.client.R;
import com.galvoria.client.ui.actions.viewmodels.CancelTaskViewModel;

import app.ui.listeners.DismissReasonObserver;

/** The cancel-task screen: the driver picks a reason, writes a comment and cancels. */
public class DismissTaskFragment extends Fragment {
    public int selectedReasonIndex;
    @Nullable
    public String cancelComment;
    public final MutableLiveData<String> comment = new MutableLiveData<>();

    @NonNull
    public CancelTaskViewModel getViewModel() {
        // Creates a new provider on each call, but with the activity as owner it returns the same
        // view model every time.
        return new ViewModelProvider(requireActivity()).get(CancelTaskViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Clickable so that touches on empty parts of this screen are consumed instead of reaching
        // views below it.
        layout.setClickable(true);
        ListView reasons = new ListView(requireContext());
        reasons.setId(R.id.cancel_reasons);
        reasons.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        reasons.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, getViewModel().getReasons()));
        // Restores the checked row after the view is rebuilt; the index starts at 0, so the first
        // reason is checked at first.
        reasons.setItemChecked(selectedReasonIndex, true);
        reasons.setOnItemClickListener((parent, view, position, id) -> selectedReasonIndex = position);
        EditText commentView = new EditText(requireContext());
        commentView.setId(R.id.cancel_comment);
        commentView.setHint(R.string.cancel_task_comment_hint);
        Button cancelButton = new Button(requireContext());
        cancelButton.setId(R.id.cancel_task_button);
        cancelButton.setText(R.string.cancel_task);
        cancelButton.setOnClickListener(v -> comment.setValue(commentView.getText().toString()));
        // Zero height with weight 1 lets the list fill the space left above the comment and the
        // button.
        layout.addView(reasons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(commentView);
        layout.addView(cancelButton);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        comment.observe(getViewLifecycleOwner(), new DismissReasonObserver(this));
    }
}
