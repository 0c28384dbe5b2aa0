/*
 * Builds a dialog in code, with one warning line and a single Exit button, and shows it over the
 * given activity.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogHelper {

    /**
     * Asks whether to leave the ad; the Exit button closes the dialog and runs onClick.
     */
    public static void showExitDialog(Activity activity, final View.OnClickListener onClick) {
        // The dialog is final so that the button's listener can dismiss it before passing the
        // click on.
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView message = new TextView(activity);
        message.setText("Leave now and the video's reward is lost.");
        layout.addView(message);
        Button exit = new Button(activity);
        exit.setText("Exit");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // onClick receives the Exit button as its view and runs after the dialog is
                // dismissed. Closing the dialog any other way, such as with back, which a Dialog
                // allows by default, does not run it.
                onClick.onClick(v);
            }
        });
        layout.addView(exit);
        dialog.setContentView(layout);
        dialog.show();
    }
}
