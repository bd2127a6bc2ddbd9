/*
 * Builds an input dialog that lets the user choose how many images are added each time more are
 * loaded, and stores that number through AppPreferences. The dialog is assembled in code: a padded
 * LinearLayout holds a numeric EditText. Only the positive button does any work, validating the
 * text, parsing it and saving it.
 */
package com.velbeto.dp.bbm.humor.CustomDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velbeto.dp.bbm.humor.AppPreferences.AppPreferences;
import com.velbeto.dp.bbm.humor.R;

public class CustomDialog {


    private AppPreferences appPreferences;
    /**
     * Used to build the views and to show toasts from inside the button callbacks.
     */
    private Context context;

    public CustomDialog(Context context) {
        this.context = context;
        appPreferences = new AppPreferences(context);

    }

    public void DownloadPairSetCustomDialog(String Message) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setPadding(30, 0, 30, 0);
        final EditText downloadpairEditText = new EditText(context);
        downloadpairEditText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // IME_ACTION_DONE with TYPE_CLASS_NUMBER gives a digit-only keyboard, so the text is
        // either empty or unsigned digits.
        downloadpairEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        downloadpairEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(Message);
        linearLayout.addView(downloadpairEditText);
        dialog.setView(linearLayout);
        dialog.setPositiveButton(R.string.ok_message,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface,
                                        int buttons) {
                        String save = downloadpairEditText.getText().toString();
                        // Empty text is rejected with a toast, and nothing is saved.
                        if (save.length() == 0) {
                            Toast.makeText(context, "Input Are Empty",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // saveDownloadPairNumber always returns true, so the success toast
                                // follows every parsed value. A value of 0 is stored as is, and
                                // loadMore later reads it as a batch of 10.
                                if (appPreferences
                                        .saveDownloadPairNumber(Integer
                                                .parseInt(save))) {
                                    Toast.makeText(context,
                                            R.string.downloadpair,
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (NumberFormatException e) {
                                // With digits only, parseInt fails when the value exceeds
                                // Integer.MAX_VALUE, for example 3000000000, which is why this
                                // message talks about size.
                                Toast.makeText(context, "Number Is Too Large",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        dialog.setNegativeButton(R.string.cancel_message,
                new DialogInterface.OnClickListener() {
                    // Empty handler: this button only closes the dialog.
                    public void onClick(DialogInterface dialoginterface, int buttons) {
                    }
                });
        dialog.show();
    }
}
