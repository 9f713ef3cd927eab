/*
 * Small working replacement of the FormMaster library, which no registry serves: only the members
 * this app calls. Each element is a row of a RecyclerView, built in code.
 */
package me.riddhimanadib.formmaster.model;

public class FormElementTextSingleLine extends BaseFormElement<FormElementTextSingleLine> {
    public static FormElementTextSingleLine createInstance() {
        return new FormElementTextSingleLine();
    }
}
