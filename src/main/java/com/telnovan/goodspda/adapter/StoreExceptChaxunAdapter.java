/*
 * Fills a list with one row per StoreExceptChaxunBean, showing its material, time, status and
 * barcode, and keeps each row's horizontal scroll in step with a header row. getView inflates the
 * row layout only when no recycled view is offered, caches the row's text views and scroll view in
 * a ViewHolder stored as the view's tag, then rebinds texts and colours from the bean at that
 * position. Each new row's scroll view is wrapped in an OnScrollChangedListenerImp and registered
 * with the header's MyHScrollView. The bean list is held by reference, so getCount and getView
 * always read its current contents.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.StoreExceptChaxunBean;
import com.telnovan.goodspda.view.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存异常查询列表适配器
 */
public class StoreExceptChaxunAdapter extends BaseAdapter
{
    /**
     * Built once from the constructor's context and used to inflate every new row.
     */
    LayoutInflater mInflater;
    // 表格每行所需要填充的列数据
    public List<StoreExceptChaxunBean> mHolderList = new ArrayList<StoreExceptChaxunBean>();

    /**
     * Used as the lock around row inflation and to look up the text colour on every bind.
     */
    Context context;

    /**
     * Must contain horizontalScrollView1 and the four store_ycckcx_item_* views, or the holder
     * fields stay null and binding throws.
     */
    int id_row_layout;

    /**
     * getView looks up this header's horizontalScrollView1 as the scroll source for every new row.
     */
    RelativeLayout mHead;

    /**
     * The given list replaces the empty default, so a null holderList makes getCount throw.
     */
    public StoreExceptChaxunAdapter(Context context, int id_row_layout, List<StoreExceptChaxunBean> holderList, RelativeLayout mHead)
    {
        this.id_row_layout = id_row_layout;
        mInflater = LayoutInflater.from(context);
        this.mHolderList = holderList;
        this.context = context;
        this.mHead = mHead;
    }

    public int getCount()
    {
        return mHolderList.size();
    }

    public Object getItem(int i)
    {
        return mHolderList.get(i);
    }

    public long getItemId(int i)
    {
        // The position doubles as the id, so an id names a slot rather than a particular bean.
        return i;
    }

    public View getView(int position, View convertView, ViewGroup arg2)
    {
        ViewHolder holder;
        // A null convertView means nothing can be recycled, so a row is inflated and wired;
        // otherwise the holder cached in its tag is reused.
        if (convertView == null)
        {
            synchronized (context)
            {
                convertView = mInflater.inflate(id_row_layout, null);
                holder = new ViewHolder();
                MyHScrollView scrollView1 = convertView.findViewById(R.id.horizontalScrollView1);
                holder.scrollView = scrollView1;
                holder.guige = convertView.findViewById(R.id.store_ycckcx_item_gg);
                holder.datetime = convertView.findViewById(R.id.store_ycckcx_item_rksj);
                holder.status = convertView.findViewById(R.id.store_ycckcx_item_ycqk);
                holder.barcode = convertView.findViewById(R.id.store_ycckcx_item_barcode);

                /*Head 上的HorizontalScrollView 与ListView 每行数据布局里的HorizontalScrollView 联动*/

                MyHScrollView headSrcrollView = mHead.findViewById(R.id.horizontalScrollView1);

                // Registered once per inflated row, not per bind, so a recycled row keeps
                // following the header while it shows other positions.
                headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
                // Without the tag, the else branch would find no holder for recycled rows.
                convertView.setTag(holder);
                // Alpha 250 of 255 gives a nearly opaque light blue; it is set only at inflation
                // and recycled rows keep it.
                convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
            }
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call because a recycled row still shows the previous
        // position's values.
        holder.guige.setText(mHolderList.get(position).getMATRN());
        holder.datetime.setText(mHolderList.get(position).getDATETIME());
        holder.status.setText(mHolderList.get(position).getSTATUS());
        holder.barcode.setText(mHolderList.get(position).getBARCODE());
        // Reapplied on every bind so each row shows content_text whatever colour its views held
        // before.
        holder.guige.setTextColor(this.context.getResources().getColor(R.color.content_text));
        holder.datetime.setTextColor(this.context.getResources().getColor(R.color.content_text));
        holder.status.setTextColor(this.context.getResources().getColor(R.color.content_text));
        holder.barcode.setTextColor(this.context.getResources().getColor(R.color.content_text));

        return convertView;
    }

    /**
     * Lets findViewById run only when a row is inflated, not on every bind.
     */
    class ViewHolder
    {
        TextView guige;
        TextView datetime;
        TextView status;
        TextView barcode;

        HorizontalScrollView scrollView;
    }

    /**
     * 让表格Body 跟随表头左右滚动
     */
    class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener
    {
        /**
         * The row's scroll view that follows the header.
         */
        MyHScrollView mScrollViewArg;

        public OnScrollChangedListenerImp(MyHScrollView scrollViewar)
        {
            mScrollViewArg = scrollViewar;
        }

        /**
         * Moves the row to the header's new offset; a header scrolled to x=120 brings the row to
         * x=120, and oldl and oldt are unused.
         */
        public void onScrollChanged(int l, int t, int oldl, int oldt)
        {
            mScrollViewArg.smoothScrollTo(l, t);

        }
    }
}
