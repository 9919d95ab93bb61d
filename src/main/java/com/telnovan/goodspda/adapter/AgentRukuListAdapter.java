/*
 * Fills a list with one row per BGRuKuDan, showing its PO, item, creation date, material and
 * quantity. The list is held by reference: the screens clear and refill it in place and then call
 * notifyDataSetChanged.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;

import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGRuKuDan;

import java.util.List;

/**
 * 入库单列表适配器
 */
public class AgentRukuListAdapter extends RowAdapter<BGRuKuDan>
{
    public AgentRukuListAdapter(Context context, List<BGRuKuDan> list)
    {
        super(context, list, R.layout.item_agent_ruku);
    }

    String[] texts(BGRuKuDan dan)
    {
        return new String[]{dan.getBG_PO(), dan.getBG_ITEM(), dan.getBG_CREATEDATE(), dan.getBG_MATERIAL(), dan.getBG_QTY()};
    }
}
