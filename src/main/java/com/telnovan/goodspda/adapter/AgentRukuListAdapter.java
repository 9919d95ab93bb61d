/*
 * Fills a list with one row per BGRuKuDan, showing its PO, item, creation date, material and
 * quantity. The list is held by reference: the screens clear and refill it in place and then call
 * notifyDataSetChanged.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGRuKuDan;

import java.util.List;

/**
 * 入库单列表适配器
 */
public class AgentRukuListAdapter extends BaseAdapter
{
    LayoutInflater mInflater;
    List<BGRuKuDan> mList;

    public AgentRukuListAdapter(Context context, List<BGRuKuDan> list)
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
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_agent_ruku, parent, false);
            holder = new ViewHolder();
            holder.po = convertView.findViewById(R.id.tv_item_agent_po);
            holder.item = convertView.findViewById(R.id.tv_item_agent_item);
            holder.date = convertView.findViewById(R.id.tv_item_agent_date);
            holder.material = convertView.findViewById(R.id.tv_item_agent_material);
            holder.qty = convertView.findViewById(R.id.tv_item_agent_qty);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        BGRuKuDan dan = mList.get(position);
        holder.po.setText(dan.getBG_PO());
        holder.item.setText(dan.getBG_ITEM());
        holder.date.setText(dan.getBG_CREATEDATE());
        holder.material.setText(dan.getBG_MATERIAL());
        holder.qty.setText(dan.getBG_QTY());
        return convertView;
    }

    class ViewHolder
    {
        TextView po;
        TextView item;
        TextView date;
        TextView material;
        TextView qty;
    }
}
