/*
 * Small working replacement of the FormMaster library, which no registry serves: only the members
 * this app calls. Each element is a row of a RecyclerView, built in code.
 */
package me.riddhimanadib.formmaster.model;

/** A form field: its title, hint, whether it is required, its tag and the value entered. */
public class BaseFormElement<T extends BaseFormElement<T>> {
    private String title = "";
    private String value = "";
    private String hint = "";
    private boolean required;
    private int tag;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public String getTitle() {
        return title;
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public String getValue() {
        return value;
    }

    public T setValue(String value) {
        this.value = value == null ? "" : value;
        return self();
    }

    public String getHint() {
        return hint;
    }

    public T setHint(String hint) {
        this.hint = hint;
        return self();
    }

    public boolean isRequired() {
        return required;
    }

    public T setRequired(boolean required) {
        this.required = required;
        return self();
    }

    public int getTag() {
        return tag;
    }

    public T setTag(int tag) {
        this.tag = tag;
        return self();
    }
}
