/*
 * Dialog for choosing a warehouse location. It reuses the outbound warehouse layout but changes
 * the heading, and its list view is public so the caller can attach an adapter once show() has
 * triggered onCreate.
 */
package com.telnovan.goodspda.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.ClientGmjlDialogAdapter;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.util.List;

/**
 * 仓库库位用
 */
public class BGWarehouseLocation extends AlertDialog
{
    private TextView tv_wareloc;

    private Context context;
    private String storecode;
    private HankooktiredbManager dbManager;
    public ListView lv_client_gmjl_list;
    private List<String> data;
    public ClientGmjlDialogAdapter clientGmjlDialogAdapter;


    public BGWarehouseLocation(Context context, String storecode)
    {
        super(context);
        this.context = context;
        this.storecode = storecode;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_bg_warehouse);
        tv_wareloc = (TextView) findViewById(R.id.tv_wareloc);
        // Changes the heading shared with the warehouse dialog, since both inflate
        // dialog_bg_warehouse.
        tv_wareloc.setText("仓库库位");
        // This stays null until the first show(), so callers reading the public field earlier get
        // null.
        lv_client_gmjl_list = (ListView) this.findViewById(R.id.lv_client_gmjl_list);
    }

}
