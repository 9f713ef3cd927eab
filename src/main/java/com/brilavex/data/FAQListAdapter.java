/*
 * Shows question and answer pairs as list rows, reading each pair by position from a list the
 * adapter holds by reference. updateData replaces that list and asks the attached view to redraw.
 * Rows reuse recycled views through a holder stored in the view's tag.
 */
package com.brilavex.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavex.syncmylights.R;

import java.util.List;

public class FAQListAdapter extends BaseAdapter
{
    class FAQListItem 
    { 
        private TextView question; 
        private TextView answer; 
    }
    
    private LayoutInflater mInflater;
    private List<SMLFAQ> faqs;
    
    public FAQListAdapter(Context context, List<SMLFAQ> faqs)
    {
        this.mInflater = LayoutInflater.from(context);
        this.faqs = faqs;
    }
    
    @Override
    public int getCount() 
    {
        return this.faqs.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return this.faqs.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        FAQListItem item;
        
        // A recycled row already carries its FAQListItem tag, so only a fresh row is inflated and
        // searched for its two text views.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.faq_item, null);
            
            item = new FAQListItem();
            item.question = (TextView) convertView.findViewById(R.id.question);
            item.answer = (TextView) convertView.findViewById(R.id.answer);
            
            convertView.setTag(item);
        }
        else
        {
            item = (FAQListItem)convertView.getTag();
        }
        
        SMLFAQ dsFaq = this.faqs.get(position);
        
        item.question.setText(dsFaq.getQuestion());
        // The answer goes through String.valueOf, so whatever type getAnswer returns is shown in
        // its text form.
        item.answer.setText(String.valueOf(dsFaq.getAnswer()));

        return convertView;
    }
    
    public void updateData(List<SMLFAQ> faqs)
    {
    	this.faqs = faqs;
    	
    	notifyDataSetChanged();
    }

}
