package x3;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup of text items in the given number of columns, shown at a point of a view; a click
 * on an item dismisses the popup and passes the item to the listener.
 */
public class PopupMenu {
    public interface Listener {
        void onSelected(PopupItem item);
    }

    private final Context context;
    private final int columns;
    private final List<PopupItem> items = new ArrayList<>();
    private int primary;
    private int primaryDark;
    private int textColor;
    private Listener listener;

    public PopupMenu(Context context, int columns) {
        this.context = context;
        this.columns = columns;
    }

    /** The popup's background colour. */
    public void setPrimary(int color) {
        primary = color;
    }

    /** The background of a pressed item. */
    public void setPrimaryDark(int color) {
        primaryDark = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void addItem(PopupItem item) {
        items.add(item);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the popup with its top left corner at the point, in the anchor's pixels. */
    public void show(View anchor, Point at) {
        final GridLayout grid = new GridLayout(context);
        // Fewer than one column is shown as one.
        grid.setColumnCount(Math.max(1, columns));
        grid.setBackgroundColor(primary);
        // The last argument makes the popup focusable, so it takes focus while shown.
        final PopupWindow window = new PopupWindow(grid, GridLayout.LayoutParams.WRAP_CONTENT, GridLayout.LayoutParams.WRAP_CONTENT, true);
        // 12 dp in pixels, e.g. 24 px at density 2; the sides get twice that.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        for (final PopupItem item : items) {
            final TextView view = new TextView(context);
            view.setText(item.title);
            view.setTextColor(textColor);
            view.setPadding(2 * padding, padding, 2 * padding, padding);
            final StateListDrawable background = new StateListDrawable();
            // Only the pressed state has a drawable; otherwise the grid's colour shows. Colours
            // never set are 0, fully transparent.
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(primaryDark));
            view.setBackground(background);
            view.setOnClickListener(v -> {
                // Dismissed before the listener runs. listener is read at click time, so
                // setListener after show still applies.
                window.dismiss();
                if (listener != null) {
                    listener.onSelected(item);
                }
            });
            // Items added after show appear only when the popup is shown again.
            grid.addView(view);
        }
        final int[] origin = new int[2];
        anchor.getLocationInWindow(origin);
        // at is relative to the anchor, turned into window pixels. An anchor at (0, 200) and at
        // (50, 30) give (50, 230).
        window.showAtLocation(anchor, Gravity.TOP | Gravity.START, origin[0] + at.x, origin[1] + at.y);
    }
}
