/*
 * Collects text, image, button and listener settings through the chained setters and builds the
 * whole view in onCreate, so setters only take effect when called before the dialog is first
 * shown. Both buttons share this dialog as their click listener, and onClick routes by comparing
 * the clicked view with the stored button references. It then calls the matching
 * OnSweetClickListener or, when none is set, dismisses.
 */
package com.sylevo.exitdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain confirm dialog built in code: an optional image, a title, an optional content text and
 * a row with a Cancel and a Confirm button. The setters return the dialog so calls can be chained.
 * The Cancel button shows when a cancel text is given (showCancelButton(true) shows it without
 * one). A button without a click listener just dismisses the dialog.
 */
public class SweetAlertDialogRemain extends Dialog implements View.OnClickListener {

    /**
     * Called when the Cancel or Confirm button is pressed.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialogRemain sweetAlertDialog);
    }

    private String titleText;
    private String contentText;
    private String cancelText;
    /**
     * Confirm shows "OK" unless setConfirmText replaces it.
     */
    private String confirmText = "OK";
    private boolean showCancel;
    /**
     * Zero means no image, since 0 is never a valid resource id.
     */
    private int customImageRes;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * @param alertType the kind of alert the callers ask for (3 is a warning); this plain dialog
     *                  looks the same for every kind
     */
    public SweetAlertDialogRemain(Context context, int alertType) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set; doing it before super.onCreate
        // drops the platform title bar so only the built title view shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp of padding, e.g. 32 px on a density of 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        if (customImageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(customImageRes);
            root.addView(image);
        }
        TextView title = new TextView(context);
        // The title view is always added, even when titleText is null.
        title.setText(titleText);
        title.setTextSize(20);
        root.addView(title);
        if (contentText != null) {
            TextView content = new TextView(context);
            content.setText(contentText);
            root.addView(content);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        // The platform ids button2 and button1 let other code find the buttons with findViewById.
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText(cancelText != null ? cancelText : "Cancel");
        // For example, setCancelText("No") alone shows the button labelled "No", and
        // showCancelButton(true) alone shows it labelled "Cancel".
        cancelButton.setVisibility(showCancel || cancelText != null ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setId(android.R.id.button1);
        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(this);
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Any view other than cancelButton counts as Confirm. When a listener is set it is called
        // instead of dismissing, so closing the dialog is then up to that listener.
        OnSweetClickListener listener = v == cancelButton ? cancelClickListener : confirmClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public SweetAlertDialogRemain setTitleText(String text) {
        titleText = text;
        return this;
    }

    public SweetAlertDialogRemain setContentText(String text) {
        contentText = text;
        return this;
    }

    public SweetAlertDialogRemain setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public SweetAlertDialogRemain setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public SweetAlertDialogRemain showCancelButton(boolean isShow) {
        showCancel = isShow;
        return this;
    }

    public SweetAlertDialogRemain setCustomImage(int resourceId) {
        customImageRes = resourceId;
        return this;
    }

    public SweetAlertDialogRemain setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialogRemain setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }
}
