/*
 * Dialog that shows a list for picking the outbound warehouse. It only inflates its layout and
 * finds the list, and the caller fills that list. onCreate runs on the first show(), so callers
 * such as CangkuOnClickListener must call show() before looking up the list view, or the lookup
 * finds nothing.
 */
package com.telnovan.goodspda.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.ClientGmjlDialogAdapter;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.util.List;

/**
 * 出库仓库选择用
 */
public class BGChuKuWarehouse extends AlertDialog
{

    private Context context;
    private String storecode;
    private HankooktiredbManager dbManager;
    private ListView lv_client_gmjl_list;
    private List<String> data;
    public ClientGmjlDialogAdapter clientGmjlDialogAdapter;


    public BGChuKuWarehouse(Context context, String storecode)
    {
        super(context);
        this.context = context;
        this.storecode = storecode;
    }


    public BGChuKuWarehouse(Context context)
    {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_bg_warehouse);
        // Kept in a field, but the adapter and item clicks are attached from outside.
        lv_client_gmjl_list = (ListView) this.findViewById(R.id.lv_client_gmjl_list);

    }

}
