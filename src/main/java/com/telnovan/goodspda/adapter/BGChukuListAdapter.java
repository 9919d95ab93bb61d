/*
 * Fills a list with one row per BGChuKuGuiGe outbound line, showing its item, material, location
 * code, barcode and update time. The list is held by reference: the screen adds to it in place
 * and then calls notifyDataSetChanged.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;

import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGChuKuGuiGe;

import java.util.List;

/**
 * 出库列表适配器
 */
public class BGChukuListAdapter extends RowAdapter<BGChuKuGuiGe>
{
    public BGChukuListAdapter(Context context, List<BGChuKuGuiGe> list)
    {
        super(context, list, R.layout.item_bg_chuku);
    }

    String[] texts(BGChuKuGuiGe guige)
    {
        return new String[]{guige.getBG_ITEM(), guige.getBG_MATERIAL(), guige.getLOCATION_CD(), guige.getBARCODE(), guige.getUPDATIME()};
    }
}
