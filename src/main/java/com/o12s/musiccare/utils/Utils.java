/*
 * Builds and shows a modal progress dialog from the spinner_dialog layout and returns it, so the
 * caller is the one that closes it. It also holds a public static index that any class can read or
 * write.
 */
package com.o12s.musiccare.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.o12s.musiccare.R;

public class Utils {

    public static int nextIndex;

    public static AlertDialog showSpinnerInDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.spinner_dialog,null);

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        // Together with setCanceledOnTouchOutside(false), this stops both the back key and a tap
        // outside from closing the dialog, so only the caller's dismiss or cancel removes it.
        builder.setCancelable(false);

        AlertDialog dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }


}
