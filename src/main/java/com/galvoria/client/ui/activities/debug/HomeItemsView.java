/*
 * Shows a map of home bases as plain text, one line per home with its id and the value's string
 * form.
 */
package com.galvoria.client.ui.activities.debug;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import evlaria.models.Home;

import java.util.Map;

/** The home bases of the debug home map, a line each with the driver's state there. */
public class HomeItemsView extends AppCompatTextView {
    public HomeItemsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(@NonNull Map<Home, ?> items) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Home, ?> item : items.entrySet()) {
            // A newline goes before every entry except the first, so homes 1 and 2 with values A
            // and B give "home 1: A", a line break, then "home 2: B"; an empty map shows empty
            // text.
            text.append(text.length() == 0 ? "" : "\n").append("home ").append(item.getKey().getId()).append(": ").append(item.getValue());
        }
        setText(text);
    }
}
