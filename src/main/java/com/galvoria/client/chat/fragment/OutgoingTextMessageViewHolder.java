/*
 * Binds one of the driver's outgoing messages into a list row. A failed message shows a failure
 * status and makes the whole row clickable through an ActionClickListener, built from this holder
 * and the message. Any other message hides the status and removes the click.
 */
package com.galvoria.client.chat.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.chat.models.ChatMessageWrapper;

import app.chat.ui.ActionClickListener;


/** A row of the driver's own message; a failed one offers to be sent again on a tap. */
public class OutgoingTextMessageViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    public final ChatMessageUploadRetryExecutor messageListener;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView statusView;

    public OutgoingTextMessageViewHolder(@NonNull View itemView, @NonNull ChatMessageUploadRetryExecutor messageListener) {
        super(itemView);
        this.messageListener = messageListener;
        textView = itemView.findViewById(R.id.messageText);
        statusView = itemView.findViewById(R.id.messageStatus);
    }

    /**
     * Both branches set the visibility and the listener because RecyclerView reuses holders.
     * Without the else branch, a reused row could keep a failed message's status and tap action.
     */
    public void onBind(@NonNull ChatMessageWrapper message) {
        textView.setText(message.getText());
        if (message.isFailed()) {
            statusView.setText(R.string.chat_message_failed);
            statusView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new ActionClickListener(this, message));
        } else {
            statusView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
        }
    }
}
