/*
 * Asks the user's age in a dialog built on the main thread, and reads the stored answer back from
 * preferences. show posts the building of the dialog to the main looper, so dialog and ageField
 * stay null until that looper runs. The button hands a non-empty entry to GDPR.applyUserAge.
 * hasUserAge and getUserAge read the same preference later.
 */
package com.taltavik.riextensions;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltavik.riextensions.utilities.Utility;

/**
 * The age window: a dialog built in code with a number field and a button. The entered age goes
 * to GDPR.applyUserAge, which stores it under "userAge".
 */
public class AgeConsentPolicy {
    /**
     * Created lazily by getInstance, so one window object serves the whole process.
     */
    public static AgeConsentPolicy instance;
    public Dialog dialog;
    public EditText ageField;

    public static AgeConsentPolicy getInstance() {
        if (instance == null)
            instance = new AgeConsentPolicy();
        return instance;
    }

    /**
     * Each call builds a new field, button and dialog and replaces the fields, so dismiss only
     * reaches the latest dialog. cancelable decides whether back or an outside touch may close it
     * without an age.
     */
    public void show(final boolean cancelable) {
        Utility.runOnUiThread(() -> {
            Context context = ExtensionManager.context;
            ageField = new EditText(context);
            ageField.setInputType(InputType.TYPE_CLASS_NUMBER);
            ageField.setHint("Your age");
            Button button = new Button(context);
            button.setText("OK");
            // An empty field is not taken and the window stays.
            button.setOnClickListener(v -> {
                // Surrounding spaces are trimmed, so "  " counts as empty. The number input type
                // keeps the text to digits, so "30" parses to 30.
                String age = ageField.getText().toString().trim();
                if (age.isEmpty())
                    return;
                dismiss();
                GDPR.applyUserAge(Integer.parseInt(age), true);
            });
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(ageField);
            layout.addView(button);
            dialog = new Dialog(context);
            dialog.setTitle("How old are you?");
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);
            dialog.show();
        });
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public boolean hasUserAge() {
        // Any stored value counts, even one that is not a number.
        return Utility.getPreference("userAge", null) != null;
    }

    public int getUserAge() {
        // Falls back to "0" when nothing is stored, so callers get 0. A stored "30" gives 30.
        return Integer.parseInt(Utility.getPreference("userAge", "0"));
    }
}
