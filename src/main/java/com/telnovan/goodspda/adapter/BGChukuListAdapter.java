/*
 * Fills a list with one row per BGChuKuGuiGe outbound line, showing its item, material, location
 * code, barcode and update time. The list is held by reference: the screen adds to it in place
 * and then calls notifyDataSetChanged.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGChuKuGuiGe;

import java.util.List;

/**
 * 出库列表适配器
 */
public class BGChukuListAdapter extends BaseAdapter
{
    LayoutInflater mInflater;
    List<BGChuKuGuiGe> mList;

    public BGChukuListAdapter(Context context, List<BGChuKuGuiGe> list)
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
            convertView = mInflater.inflate(R.layout.item_bg_chuku, parent, false);
            holder = new ViewHolder();
            holder.item = convertView.findViewById(R.id.tv_item_chuku_item);
            holder.material = convertView.findViewById(R.id.tv_item_chuku_material);
            holder.location = convertView.findViewById(R.id.tv_item_chuku_location);
            holder.barcode = convertView.findViewById(R.id.tv_item_chuku_barcode);
            holder.time = convertView.findViewById(R.id.tv_item_chuku_time);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        BGChuKuGuiGe guige = mList.get(position);
        holder.item.setText(guige.getBG_ITEM());
        holder.material.setText(guige.getBG_MATERIAL());
        holder.location.setText(guige.getLOCATION_CD());
        holder.barcode.setText(guige.getBARCODE());
        holder.time.setText(guige.getUPDATIME());
        return convertView;
    }

    class ViewHolder
    {
        TextView item;
        TextView material;
        TextView location;
        TextView barcode;
        TextView time;
    }
}
