/*
 * Fills a list with one row per BgMasterSapBgno repair record, showing its material number,
 * creation date and description. The list is held by reference: the screen refills it in place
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
import com.telnovan.goodspda.bean.BgMasterSapBgno;

import java.util.List;

/**
 * 修理入库列表适配器
 */
public class XiuliRukuListAdapter extends BaseAdapter
{
    LayoutInflater mInflater;
    List<BgMasterSapBgno> mList;

    public XiuliRukuListAdapter(Context context, List<BgMasterSapBgno> list)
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
            convertView = mInflater.inflate(R.layout.item_xiuli_ruku, parent, false);
            holder = new ViewHolder();
            holder.matnr = convertView.findViewById(R.id.tv_item_xiuli_matnr);
            holder.date = convertView.findViewById(R.id.tv_item_xiuli_date);
            holder.txz01 = convertView.findViewById(R.id.tv_item_xiuli_txz01);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        BgMasterSapBgno bgno = mList.get(position);
        holder.matnr.setText(bgno.getMatnr());
        holder.date.setText(bgno.getCreateDate());
        holder.txz01.setText(bgno.getTxz01());
        return convertView;
    }

    class ViewHolder
    {
        TextView matnr;
        TextView date;
        TextView txz01;
    }
}
