/*
 * Small working replacement of the FormMaster library, which no registry serves: only the members
 * this app calls. Each element is a row of a RecyclerView, built in code.
 */
package me.riddhimanadib.formmaster.model;

/** A two-way switch whose value is the text of the side chosen. */
public class FormElementSwitch extends BaseFormElement<FormElementSwitch> {
    private String positiveText = "";
    private String negativeText = "";

    public static FormElementSwitch createInstance() {
        return new FormElementSwitch();
    }

    public FormElementSwitch setSwitchTexts(String positiveText, String negativeText) {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        return this;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }
}
