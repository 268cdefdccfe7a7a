/*
 * Shows each dialog's name, its last message's text and date, and an unread bubble that is hidden
 * at zero, without the avatars, style attributes and long clicks Chatkit's adapter also handles.
 * Holders come from the class handed in, built through its (View) constructor, and each bound
 * holder gets the adapter's date formatter before onBind.
 */
package com.stfalcon.chatkit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for chatkit (com.github.stfalcon:chatkit), which is not served: the conversations list.
 * Rows are inflated from the layout handed in, which holds the library's view ids (dialogName,
 * dialogDate, dialogLastMessage, dialogUnreadBubble), and bound by the holder class handed in.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder<DIALOG>> {

    /** Called with the dialog of a clicked row. */
    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    private final int itemLayoutId;
    private final Class<? extends DialogViewHolder> holderClass;
    private final List<DIALOG> items = new ArrayList<>();
    private DateFormatter.Formatter datesFormatter;
    private OnDialogClickListener<DIALOG> onDialogClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends DialogViewHolder> holderClass) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
    }

    /**
     * Copies the given items into its own list, so later changes to the caller's list don't show,
     * unlike Chatkit, which keeps the list it is given.
     */
    public void setItems(List<DIALOG> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<DIALOG> getItems() {
        return items;
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        this.onDialogClickListener = listener;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public DialogViewHolder<DIALOG> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            Constructor<? extends DialogViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("dialog holder needs a (View) constructor", e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DialogViewHolder<DIALOG> holder, int position) {
        DIALOG dialog = items.get(position);
        holder.datesFormatter = datesFormatter;
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) {
                onDialogClickListener.onDialogClick(dialog);
            }
        });
        holder.onBind(dialog);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Binds a row: name, date of the last message, its text and the unread count bubble. */
    public static class DialogViewHolder<DIALOG extends IDialog> extends RecyclerView.ViewHolder {
        protected TextView tvName;
        protected TextView tvDate;
        protected TextView tvLastMessage;
        protected TextView tvBubble;
        protected DateFormatter.Formatter datesFormatter;

        public DialogViewHolder(View itemView) {
            super(itemView);
            tvName = find(itemView, "dialogName");
            tvDate = find(itemView, "dialogDate");
            tvLastMessage = find(itemView, "dialogLastMessage");
            tvBubble = find(itemView, "dialogUnreadBubble");
        }

        private static TextView find(View itemView, String name) {
            int id = itemView.getResources().getIdentifier(name, "id", itemView.getContext().getPackageName());
            return itemView.findViewById(id);
        }

        public void onBind(DIALOG dialog) {
            tvName.setText(dialog.getDialogName());
            IMessage lastMessage = dialog.getLastMessage();
            if (lastMessage != null) {
                String date = datesFormatter == null ? null : datesFormatter.format(lastMessage.getCreatedAt());
                tvDate.setText(date == null ? getDateString(lastMessage.getCreatedAt()) : date);
                tvLastMessage.setText(lastMessage.getText());
            } else {
                tvDate.setText(null);
                tvLastMessage.setText(null);
            }
            int unread = dialog.getUnreadCount();
            tvBubble.setText(String.valueOf(unread));
            tvBubble.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }

        protected String getDateString(Date date) {
            return DateFormatter.formatForRow(date);
        }
    }
}
