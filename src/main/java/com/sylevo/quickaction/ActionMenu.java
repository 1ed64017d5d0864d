/*
 * Builds a popup of tappable item views from a list of ActionItems. add and setActionListener
 * configure it, show rebuilds the views and positions the popup, and dismiss closes it. The list
 * is only appended to, so the position passed to the listener matches the order of the add calls.
 */
package com.sylevo.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup row of ActionItems (icon above title) shown centred over an anchor view. A tap on an
 * enabled item calls the listener with the item's position and id, then closes the popup.
 */
public class ActionMenu {

    public interface ActionListener {
        void onAction(ActionMenu source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout itemRow;
    private final PopupWindow window;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private ActionListener actionListener;

    /**
     * @param orientation LinearLayout.HORIZONTAL (0) lays the items out in a row,
     *                    LinearLayout.VERTICAL (1) in a column.
     */
    public ActionMenu(Context context, int orientation) {
        this.context = context;
        itemRow = new LinearLayout(context);
        itemRow.setOrientation(orientation);
        itemRow.setBackgroundColor(Color.DKGRAY);
        // The last argument makes the popup focusable, so it takes input while open.
        window = new PopupWindow(itemRow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    public void add(ActionItem item) {
        items.add(item);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Builds the item views from the items' current state and shows the popup centred on the
     * anchor.
     */
    public void show(View anchor) {
        // Clears the views from the previous show; without this, every call would append another
        // copy of the items.
        itemRow.removeAllViews();
        // Converts 8 dp to pixels; at density 2.0 this is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final ActionItem item = items.get(i);
            final int pos = i;
            TextView itemView = new TextView(context);
            itemView.setText(item.title);
            itemView.setTextColor(Color.WHITE);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            itemView.setEnabled(item.enabled);
            itemView.setAlpha(item.enabled ? 1f : 0.4f);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the item's current flag, which may have changed since this view was
                    // built.
                    if (!item.enabled) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onAction(ActionMenu.this, pos, item.actionId);
                    }
                    // The popup closes after the listener runs, and also when no listener is set.
                    dismiss();
                }
            });
            itemRow.addView(itemView);
        }
        // Measuring with no limits gives the popup's natural size, which the centring below needs
        // before the popup has been laid out.
        itemRow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the popup on the anchor. For an anchor at x=100 that is 300 wide and a popup 200
        // wide, x = 100 + (300 - 200) / 2 = 150. A popup wider than the anchor gets a negative
        // offset and starts to the left of it.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.getWidth() - itemRow.getMeasuredWidth()) / 2,
                location[1] + (anchor.getHeight() - itemRow.getMeasuredHeight()) / 2);
    }

    public void dismiss() {
        window.dismiss();
    }
}
