/*
 * Fills the location dialog's list with one row per BGRuKuWarehousePosition, shown as its
 * toString ("code-name"), the same text the screens write into the chosen-location field. The
 * list is held by reference.
 */
package com.telnovan.goodspda.adapter;

import android.content.Context;

import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGRuKuWarehousePosition;

import java.util.List;

/**
 * 库位列表适配器
 */
public class ClientGmjlDialogAdapter extends RowAdapter<BGRuKuWarehousePosition>
{
    public ClientGmjlDialogAdapter(Context context, List<BGRuKuWarehousePosition> list)
    {
        super(context, list, R.layout.item_dialog_row);
    }

    String[] texts(BGRuKuWarehousePosition position)
    {
        return new String[]{position.toString()};
    }
}
