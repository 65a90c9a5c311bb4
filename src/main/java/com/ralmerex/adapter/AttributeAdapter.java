/*
 * Each attribute row reuses convertView but rebuilds its value grid on every bind. The values are
 * laid out in lines of three equal-width cells with margins. The adapter never changes a selection
 * itself: it shows each value's isSelect flag and passes taps to the listener as an attribute
 * position and a value index.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;

import java.util.List;

/**
 * 筛选属性: a row per attribute, its name and then its values three to a line; a value shows
 * selected while it is selected, and a tap on it goes to the listener.
 */
public class AttributeAdapter extends BaseListAdapter<Attribute> {
    private final AttributeItemEvents.AttributeClickListener listener;

    public AttributeAdapter(Context context, AttributeItemEvents.AttributeClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_attribute, parent, false);
        Attribute attribute = getItem(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(attribute.getAttributeName());

        LinearLayout valuesLayout = (LinearLayout) view.findViewById(R.id.llValues);
        // A recycled row still holds the previous attribute's value lines, so they are removed
        // before new ones are added.
        valuesLayout.removeAllViews();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_3);
        List<AttributeValue> values = attribute.getAttributevalueEntitys();
        LinearLayout line = null;
        // A null value list leaves the row with only the attribute name.
        for (int i = 0; values != null && i < values.size(); i++) {
            // weightSum 3 keeps the values of a short last line a third wide
            if (i % 3 == 0) {
                // A new line starts at indexes 0, 3, 6 and so on; for example, 7 values give lines
                // of 3, 3 and 1.
                line = new LinearLayout(context);
                line.setWeightSum(3);
                valuesLayout.addView(line);
            }
            TextView valueText = (TextView) inflater.inflate(R.layout.item_text, line, false);
            valueText.setText(values.get(i).getAttrvalue());
            showSelected(valueText, values.get(i).isSelect());
            // A final copy of the loop index is needed for the listener; position is the
            // attribute's row in the list.
            final int childIndex = i;
            valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener must not be null, or the tap throws.
                    listener.onValueClick(position, childIndex);
                }
            });
            // Width 0 with weight 1 gives each cell an equal share of the line's weightSum of 3,
            // which is one third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(margin, margin, margin, margin);
            line.addView(valueText, params);
        }
        return view;
    }
}
