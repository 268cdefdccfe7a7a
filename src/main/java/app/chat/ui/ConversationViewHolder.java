/*
 * Binds one row of the conversation list and styles it by read state on top of the base chat-list
 * binding. Rows with no unread messages get the regular font and grey colours, while rows with
 * unread messages get the medium font and accent colours. The date comes from the configured
 * formatter or from the base class's default string.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.galvoria.client.R;
import com.galvoria.client.chat.models.ChatConversationWrapper;
import com.galvoria.client.util.ui.ColorUtils;
import com.galvoria.client.util.ui.custom_views.FontUtil;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import java.util.Date;

public class ConversationViewHolder extends DialogsListAdapter.DialogViewHolder<ChatConversationWrapper> {

    public ConversationViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(final ChatConversationWrapper dialog) {
        super.onBind(dialog);

        // The colour values chosen below are resource ids, and they are turned into actual colours
        // with this context only when applied.
        final Context context = tvDate.getContext();

        final int dateColor;
        final Typeface typeface;
        final int textColor;

        final int unreadCount = dialog.getUnreadCount();
        // Zero unread marks the row as fully read; any other count, e.g. 3, picks the highlighted
        // style.
        if (unreadCount == 0) {
            dateColor = R.color.dark_grey_transparent;
            typeface = FontUtil.INSTANCE.getRegularFontFamily(context);
            textColor = R.color.natural_gray;
        } else {
            dateColor = R.color.chat_accent_color;
            typeface = FontUtil.INSTANCE.getMediumFontFamily(context);
            textColor = R.color.darkest_gray;
        }

        tvName.setTypeface(typeface);
        tvDate.setTypeface(typeface);

        // changing color depending on unread state
        tvDate.setTextColor(ColorUtils.getColor(context, dateColor));

        // there is no last message sometimes
        final IMessage lastMessage = dialog.getLastMessage();
        if (lastMessage != null) {
            final Date createdAt = dialog.getLastMessage().getCreatedAt();
            // Falls back to getDateString both when no formatter is set and when the formatter
            // returns null for this date.
            String formattedDate = datesFormatter == null ? null : datesFormatter.format(createdAt);
            if (formattedDate == null) {
                formattedDate = getDateString(createdAt);
            }
            tvDate.setText(formattedDate);
        } else {
            // Cleared rather than left as is, since a reused row may still show the previous
            // conversation's date.
            tvDate.setText(null);
        }

        tvLastMessage.setTextColor(ColorUtils.getColor(context, textColor));
        // The last-message colour follows the unread state, but its font, like the bubble's, is
        // the regular one whatever the count.
        tvLastMessage.setTypeface(FontUtil.INSTANCE.getRegularFontFamily(context));

        tvBubble.setTypeface(FontUtil.INSTANCE.getRegularFontFamily(context));
    }
}
