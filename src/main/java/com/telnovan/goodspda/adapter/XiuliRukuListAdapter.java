/*
 * Fills a list with one row per BgMasterSapBgno repair record, showing its material number,
 * creation date and description. The list is held by reference: the screen refills it in place
 * and then calls notifyDataSetChanged.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;

import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BgMasterSapBgno;

import java.util.List;

/**
 * 修理入库列表适配器
 */
public class XiuliRukuListAdapter extends RowAdapter<BgMasterSapBgno>
{
    public XiuliRukuListAdapter(Context context, List<BgMasterSapBgno> list)
    {
        super(context, list, R.layout.item_xiuli_ruku);
    }

    String[] texts(BgMasterSapBgno bgno)
    {
        return new String[]{bgno.getMatnr(), bgno.getCreateDate(), bgno.getTxz01()};
    }
}
