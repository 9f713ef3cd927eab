/*
 * A text view that opens an AlertDialog with an EditText when tapped, and copies the entered text
 * back into itself when Save is pressed. setFormat chooses one of two formats, "00:00:01"
 * (hours:minutes:seconds) or "00.1" (a decimal number). That choice decides both the input
 * restrictions performClick sets up and how getValue turns the shown text into an integer. Call
 * setFormat before the first click, because it also sets maxLength, the dialog's length limit.
 */
package com.brilavex.syncmylights;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TimeEditText extends AppCompatTextView {

    private String title = "";
    private String message = "";
    /**
     * Stays 0 until setFormat runs; an InputFilter.LengthFilter of 0 accepts no typed characters.
     */
    private int maxLength = 0;
    /**
     * The default matches the first branch in performClick and getValue, but message and maxLength
     * are only filled in by setFormat.
     */
    private String format = "00:00:01";
    private List<String> formatted = new ArrayList<>();

    /**
     * Recreated on every click and kept as a field so the Save and editor-action listeners read
     * the field of the dialog currently open.
     */
    private EditText     input;

    public TimeEditText(Context context) {
        super(context);
    }

    public TimeEditText(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public boolean performClick() {
        final TimeEditText self = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        input = new EditText(getContext());
        // Starts from the currently shown text, so editing continues from the saved value.
        input.setText(this.getText(), TextView.BufferType.EDITABLE);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        if(format.equals("00:00:01")) {
            input.setKeyListener(DigitsKeyListener.getInstance("0123456789:"));
            input.addTextChangedListener(new AutoAddTextWatcher(input, ":", new TextWatcher() {
                public void afterTextChanged(Editable s) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            },new int[] { 2, 4 }));
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        } else if(format.equals("00.1")){
            input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            // Both filters run on each edit. The min-max filter refuses any result that does not
            // parse or falls outside 0 to 20, and the length filter caps the text at the format's
            // length, 4 for "00.1".
            input.setFilters(new InputFilter[] { new InputFilterMinMax(0,20), new InputFilter.LengthFilter(maxLength) });
        }

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(input);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable value = input.getText();
                String strValue = value.toString();
                self.setText(strValue);
            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

        final AlertDialog dialog = builder.create();
        // Pressing Done on the keyboard acts like tapping Save; returning false also leaves the
        // action to the default handling.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });
        dialog.show();

        // Returns true to report the click as handled.
        return true;
    }

    /**
     * Converts the shown text with the parser for the current format; any other format yields 0.
     */
    public int getValue(){
        String value = getText().toString();

        if(format.equals("00:00:01")) {
            return this.getTime(value);
        } else if(format.equals("00.1")){
            return this.getDuration(value);
        }

        return 0;
    }

    /**
     * Parses "h:m:s" into total seconds, and a missing or non-numeric part counts as 0. For
     * example, "01:02:03" gives 3600 + 120 + 3 = 3723 and "5" gives 18000. A total of 0 is
     * returned as 1, so this never returns 0.
     */
    private int getTime(String value) {
        String[] timeParts = value.split(":");
        int hour = 0;
        int min  = 0;
        int sec  = 0;

        try {
            hour = Integer.parseInt(timeParts[0].trim());
        }
        catch (Exception e){
            // ignore
        }

        try {
            min = Integer.parseInt(timeParts[1].trim());
        }
        catch (Exception e){
            // ignore
        }

        try {
            sec = Integer.parseInt(timeParts[2].trim());
        }
        catch (Exception e){
            // ignore
        }

        int time = sec + (hour*60*60 + min*60);

        return (time == 0)? 1:time;
    }

    /**
     * Converts a decimal number into tenths, truncating: "1.5" gives 15, and "0.04" gives 0, which
     * is returned as 1. Unparseable text also returns 1.
     */
    private int getDuration(String value){
        try {
            Double duration = Double.parseDouble(value);
            int time = (int)(duration * 10);

            return (time == 0)? 1:time;
        }
        catch (Exception e){
            // ignore
        }

        return 1;
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * Also derives the dialog's example message and the maximum input length from the format
     * string, e.g. 8 for "00:00:01".
     */
    public void setFormat(String format){
        this.format = format;
        this.message = "Example: " + format;
        this.maxLength = format.length();
    }

    /**
     * Refuses an edit unless the whole resulting text parses as a double within [min, max].
     */
    public class InputFilterMinMax implements InputFilter {

        private double min, max;

        public InputFilterMinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Double.parseDouble(min);
            this.max = Double.parseDouble(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Rebuilds the text as it would be after the edit: the part before dstart, the new
                // characters, then the part after dend. Returning null keeps the edit, and
                // returning "" drops the inserted characters. A lone "." does not parse, so it is
                // refused.
                double input = Double.parseDouble(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        private boolean isInRange(double a, double b, double c) {
            // Accepts the bounds in either order, inclusive at both ends.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}
