/*
 * Fills the warehouse dialog's list with one row per "code-name" warehouse string. The list is
 * held by reference.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;

import com.telnovan.bg.R;

import java.util.List;

/**
 * 仓库列表适配器
 */
public class GmjlDialogAdapter extends RowAdapter<String>
{
    public GmjlDialogAdapter(Context context, List<String> list)
    {
        super(context, list, R.layout.item_dialog_row);
    }

    String[] texts(String warehouse)
    {
        return new String[]{warehouse};
    }
}
