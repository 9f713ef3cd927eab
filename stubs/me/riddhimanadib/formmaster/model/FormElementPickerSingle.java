/*
 * Small working replacement of the FormMaster library, which no registry serves: only the members
 * this app calls. Each element is a row of a RecyclerView, built in code.
 */
package me.riddhimanadib.formmaster.model;

import java.util.ArrayList;
import java.util.List;

/** One choice out of a list, picked in a dialog. */
public class FormElementPickerSingle extends BaseFormElement<FormElementPickerSingle> {
    private List<String> options = new ArrayList<>();
    private String pickerTitle = "";

    public static FormElementPickerSingle createInstance() {
        return new FormElementPickerSingle();
    }

    public List<String> getOptions() {
        return options;
    }

    public FormElementPickerSingle setOptions(List<String> options) {
        this.options = options;
        return this;
    }

    public String getPickerTitle() {
        return pickerTitle;
    }

    public FormElementPickerSingle setPickerTitle(String pickerTitle) {
        this.pickerTitle = pickerTitle;
        return this;
    }
}
