/*
 * Shows a full-screen dialog that the user can only close with its buttons. It has an optional
 * HTML message, optional bottom text and up to two buttons. Callers set the button texts,
 * listeners and messages before the dialog is first shown, because onCreate reads those fields
 * once to build the views. A button whose text was never set is hidden. A button click runs the
 * caller's listener and then dismisses the dialog.
 */
package com.torneto.mouseonscreen.gdpr;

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

import com.torneto.mouseonscreen.R;

public class ConsentDialog extends Dialog {
    public ConsentDialog(Activity activity) {
        super(activity);
    }

    /**
     * These fields are written only by the setters and read only in onCreate, so values set after
     * the dialog has been created do not change what is on screen.
     */
    String bottomMessage;
    String messageHtml;
    TextView messageView;
    String negativeText;
    View.OnClickListener negativeListener;
    String positiveText;
    View.OnClickListener positiveListener;

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This must come before setContentView, because window features can no longer be requested
        // once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        Window window = getWindow();
        // The transparent window background together with the MATCH_PARENT size leaves the whole
        // screen to the custom_dialog layout's own drawing.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back presses and touches outside the dialog are ignored, so the dialog closes only
        // through the two buttons.
        setCancelable(false);

        Button okbutton = (Button) findViewById(R.id.dialog_btn_ok);
        // A null positiveText hides the button, and no listener is attached to it.
        if (positiveText != null) {
            okbutton.setText(positiveText);
            okbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before dismiss, so it acts while the dialog is
                    // still showing.
                    positiveListener.onClick(v);
                    dismiss();
                }
            });
        } else {
            okbutton.setVisibility(View.GONE);
        }

        Button cancelbutton = (Button) findViewById(R.id.dialog_btn_cancel);
        if (negativeText != null) {
            cancelbutton.setText(negativeText);
            cancelbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(v);
                    dismiss();
                }
            });
            // The decline button shows as underlined text.
            cancelbutton.setPaintFlags(cancelbutton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            cancelbutton.setVisibility(View.GONE);
        }

        if (messageHtml != null) {
            // The message view is looked up only when there is a message, and LinkMovementMethod
            // makes the links in the parsed HTML tappable.
            this.messageView = (TextView) findViewById(R.id.dialog_msg);
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            this.messageView.setText(Html.fromHtml(this.messageHtml));
        }
        if (bottomMessage != null) {
            ((TextView) findViewById(R.id.dialog_msg_bottom)).setText(bottomMessage);
        }
    }

    /**
     * msg is parsed as HTML, while bottomMsg is shown as plain text; passing null for either one
     * leaves that view's layout text unchanged.
     */
    public void setMessages(String msg, String bottomMsg) {
        messageHtml = msg;
        bottomMessage = bottomMsg;
    }
}
