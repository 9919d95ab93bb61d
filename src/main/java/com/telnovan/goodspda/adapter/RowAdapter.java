/*
 * Base of the list adapters: one row layout per item, whose TextViews, in layout order, show the
 * texts the subclass gives for the item. The list is held by reference: the screens clear and
 * refill it in place and then call notifyDataSetChanged.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class RowAdapter<T> extends BaseAdapter
{
    LayoutInflater mInflater;
    List<T> mList;
    int mLayout;

    RowAdapter(Context context, List<T> list, int layout)
    {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mLayout = layout;
    }

    /** The texts of one row, in the order of the row layout's TextViews. */
    abstract String[] texts(T item);

    public int getCount()
    {
        return mList.size();
    }

    public Object getItem(int i)
    {
        return mList.get(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = mInflater.inflate(mLayout, parent, false);
            List<TextView> views = new ArrayList<TextView>();
            collect(convertView, views);
            convertView.setTag(views);
        }
        List<TextView> views = (List<TextView>) convertView.getTag();
        String[] texts = texts(mList.get(position));
        for (int i = 0; i < texts.length; i++)
        {
            views.get(i).setText(texts[i]);
        }
        return convertView;
    }

    private static void collect(View view, List<TextView> views)
    {
        if (view instanceof TextView)
        {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
