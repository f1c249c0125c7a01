/*
 * Sends the captured error by email: it builds an ACTION_SEND intent to a fixed recipient carrying
 * ExceptionActivity's static title and details, opens a chooser, then closes the exception screen.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;
import android.view.View;

class SendEmailClickListener implements View.OnClickListener {
    final ExceptionActivity activity;

    SendEmailClickListener(ExceptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Launch an email client to send the information
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, ExceptionActivity.title);
            intent.putExtra(Intent.EXTRA_TEXT, ExceptionActivity.details);

            // Any exception from starting the chooser skips finish, which leaves the screen open,
            // and is logged by the catch.
            activity.startActivity(Intent.createChooser(intent, "Send Email"));
            activity.finish();
        } catch (Exception ex) {
            // Log and/or display the exception
            AppUtils.logException(ExceptionActivity.context, ex);
        }
    }
}
