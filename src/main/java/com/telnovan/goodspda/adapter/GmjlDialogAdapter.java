/*
 * Fills the warehouse dialog's list with one row per "code-name" warehouse string. The list is
 * held by reference.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.bg.R;

import java.util.List;

/**
 * 仓库列表适配器
 */
public class GmjlDialogAdapter extends BaseAdapter
{
    LayoutInflater mInflater;
    List<String> mList;

    public GmjlDialogAdapter(Context context, List<String> list)
    {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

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

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The row layout is a single TextView, so the row itself is the view to fill.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_gmjl_dialog, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position));
        return convertView;
    }
}
