/*
 * A full-screen dialog that cannot be cancelled, with up to two buttons and two messages. The
 * setters only store text and listeners; onCreate, which runs on the first show, reads them to
 * build the views, so they must be set before showing. A button whose text is null is hidden, and
 * each visible button calls its listener and then dismisses the dialog.
 */
package com.zenrarix.stungun.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenrarix.stungun.R;

/**
 * This is the dialog activated as requiered by GDPR
 */
public class GDPRDialog extends Dialog {
    String positiveText;
    String negativeText;
    String messageHtml;
    String bottomMessage;
    View.OnClickListener positiveListener;
    View.OnClickListener negativeListener;
    TextView messageView;
    private Activity ownerActivity;

    public GDPRDialog(Activity context) {
        super(context);
        ownerActivity = context;
    }

    public void setPositiveButton(String positiveText, View.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
    }

    public void setMessage(String messageHtml, String bottomMessage) {
        this.messageHtml = messageHtml;
        this.bottomMessage = bottomMessage;
    }

    public void setNegativeButton(String negativeText, View.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects a window feature request after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        Window window = getWindow();
        // The transparent background and match-parent size let the custom layout alone fill the
        // screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back presses and outside touches no longer close it, so only a button ends it and an
        // answer is always reported.
        setCancelable(false);

        Button btn_ok = findViewById(R.id.dialog_btn_ok);
        if (positiveText != null) {
            btn_ok.setText(positiveText);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so GDPRCheckActivity has already requested
                    // the next screen when the dialog closes.
                    positiveListener.onClick(v);
                    dismiss();
                }
            });
        } else btn_ok.setVisibility(View.GONE);

        Button btn_cancel = findViewById(R.id.dialog_btn_cancel);
        if (negativeText != null) {
            btn_cancel.setText(negativeText);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(v);
                    dismiss();
                }
            });
            btn_cancel.setPaintFlags(btn_cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else btn_cancel.setVisibility(View.GONE);

        if (messageHtml != null) {
            messageView = findViewById(R.id.dialog_msg);
            // Links inside the HTML message respond to taps only when this movement method is set.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(Html.fromHtml(messageHtml));
        }
        if (bottomMessage != null) {
            TextView bottomMessageTv = findViewById(R.id.dialog_msg_bottom);
            // The bottom text is set as plain text, not parsed as HTML.
            bottomMessageTv.setText(bottomMessage);
        }
    }
}
