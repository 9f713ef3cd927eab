/*
 * Small working replacement of the FormMaster library, which no registry serves: only the members
 * this app calls. Each element is a row of a RecyclerView, built in code.
 */
package me.riddhimanadib.formmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.riddhimanadib.formmaster.model.BaseFormElement;
import me.riddhimanadib.formmaster.model.FormElementPickerSingle;
import me.riddhimanadib.formmaster.model.FormElementSwitch;
import me.riddhimanadib.formmaster.model.FormElementTextNumber;

/** Shows form elements as rows of a RecyclerView; what the user enters becomes their value. */
public class FormBuilder {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_PICKER = 2;
    private static final int TYPE_SWITCH = 3;

    private final Context context;
    private final List<BaseFormElement> elements = new ArrayList<>();
    private final FormAdapter adapter = new FormAdapter();

    public FormBuilder(Context context, RecyclerView recyclerView) {
        this.context = context;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public void addFormElements(List<BaseFormElement> formElements) {
        elements.addAll(formElements);
        adapter.notifyDataSetChanged();
    }

    public BaseFormElement getFormElement(int tag) {
        for (BaseFormElement element : elements) {
            if (element.getTag() == tag) {
                return element;
            }
        }
        return null;
    }

    /** False while a required element is empty. */
    public boolean isValidForm() {
        for (BaseFormElement element : elements) {
            if (element.isRequired() && element.getValue().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private class Row extends RecyclerView.ViewHolder {
        final TextView title;
        final View input;
        BaseFormElement element;

        Row(LinearLayout row, TextView title, View input) {
            super(row);
            this.title = title;
            this.input = input;
        }
    }

    private class FormAdapter extends RecyclerView.Adapter<Row> {
        @Override
        public int getItemCount() {
            return elements.size();
        }

        @Override
        public int getItemViewType(int position) {
            BaseFormElement element = elements.get(position);
            if (element instanceof FormElementPickerSingle) return TYPE_PICKER;
            if (element instanceof FormElementSwitch) return TYPE_SWITCH;
            if (element instanceof FormElementTextNumber) return TYPE_NUMBER;
            return TYPE_TEXT;
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(24, 12, 24, 12);
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(context);
            layout.addView(title);
            final Row[] row = new Row[1];
            View input;
            if (viewType == TYPE_PICKER) {
                input = new TextView(context);
                input.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPicker((FormElementPickerSingle) row[0].element, (TextView) v);
                    }
                });
            } else if (viewType == TYPE_SWITCH) {
                RadioGroup group = new RadioGroup(context);
                group.setOrientation(RadioGroup.HORIZONTAL);
                for (int i = 0; i < 2; i++) {
                    RadioButton button = new RadioButton(context);
                    button.setId(View.generateViewId());
                    group.addView(button);
                }
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup g, int checkedId) {
                        RadioButton checked = (RadioButton) g.findViewById(checkedId);
                        if (checked != null && row[0].element != null) row[0].element.setValue(checked.getText().toString());
                    }
                });
                input = group;
            } else {
                EditText text = new EditText(context);
                text.setInputType(viewType == TYPE_NUMBER ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                text.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    public void afterTextChanged(Editable s) {
                        if (row[0].element != null) row[0].element.setValue(s.toString());
                    }
                });
                input = text;
            }
            layout.addView(input);
            row[0] = new Row(layout, title, input);
            return row[0];
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            BaseFormElement element = elements.get(position);
            row.element = null;
            row.title.setText(element.getTitle());
            if (row.input instanceof EditText) {
                ((EditText) row.input).setText(element.getValue());
                ((EditText) row.input).setHint(element.getHint());
            } else if (row.input instanceof RadioGroup) {
                FormElementSwitch toggle = (FormElementSwitch) element;
                RadioGroup group = (RadioGroup) row.input;
                ((RadioButton) group.getChildAt(0)).setText(toggle.getPositiveText());
                ((RadioButton) group.getChildAt(1)).setText(toggle.getNegativeText());
                group.clearCheck();
                if (element.getValue().equals(toggle.getPositiveText())) group.check(group.getChildAt(0).getId());
                if (element.getValue().equals(toggle.getNegativeText())) group.check(group.getChildAt(1).getId());
            } else {
                ((TextView) row.input).setText(element.getValue().isEmpty() ? element.getHint() : element.getValue());
            }
            row.element = element;
        }
    }

    private void showPicker(final FormElementPickerSingle element, final TextView view) {
        final String[] options = element.getOptions().toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setTitle(element.getPickerTitle())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        element.setValue(options[which]);
                        view.setText(options[which]);
                    }
                })
                .show();
    }
}
