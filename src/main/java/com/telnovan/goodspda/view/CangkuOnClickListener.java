/*
 * Click handler that opens a warehouse picker for one factory code and writes the chosen name into
 * a TextView. On each click it reloads the warehouse names from the database, shows the dialog,
 * binds the names to the dialog's list and waits for an item tap. With tag 1 the tap also opens
 * PDABGChukuDetailActivity, passing the chosen name as "factory" and empty "item" and "materail"
 * extras. Any other tag only fills the text.
 */
package com.telnovan.goodspda.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.PDABGChukuDetailActivity;
import com.telnovan.goodspda.adapter.GmjlDialogAdapter;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 仓库专用
 */
public class CangkuOnClickListener implements View.OnClickListener
{
    private Context context;
    private BGChuKuWarehouse bgChuKuWarehouse;
    private HankooktiredbManager dbManager;
    private String factoryCode;
    private ArrayList<String> factoryData;
    public GmjlDialogAdapter clientGmjlDialogAdapter;
    private List<String> data;
    private TextView textView;
    /**
     * Chooses what follows a pick: 1 opens the detail screen, and any other value only sets the
     * text.
     */
    private int tag;

    public CangkuOnClickListener(TextView textView, Context context, String factoryCode,
            ArrayList<String> factoryData, HankooktiredbManager dbManager,
            BGChuKuWarehouse bgChuKuWarehouse, int tag)
    {
        this.textView = textView;
        this.context = context;
        this.factoryCode = factoryCode;
        this.factoryData = factoryData;
        this.dbManager = dbManager;
        this.bgChuKuWarehouse = bgChuKuWarehouse;
        this.tag = tag;
    }

    @Override
    public void onClick(View v)
    {
        factoryData = (ArrayList<String>) dbManager.getWareforcenterData(factoryCode);
        // show() must come first: the dialog inflates its layout in onCreate on the first show, so
        // findViewById before it would return null.
        bgChuKuWarehouse.show();
        ListView wareList = (ListView) bgChuKuWarehouse.findViewById(R.id.lv_client_gmjl_list);
        dbManager = new HankooktiredbManager(context);
        data = dbManager.getWareforcenterData(factoryCode);
        clientGmjlDialogAdapter = new GmjlDialogAdapter(context, data);
        wareList.setAdapter(clientGmjlDialogAdapter);

        wareList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The label is read from factoryData, loaded at the start of this click, while the
                // rows shown come from data. Both come from getWareforcenterData with the same
                // factoryCode.
                textView.setText(factoryData.get(position));
                bgChuKuWarehouse.dismiss();
                if (tag == 1)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("factory", factoryData.get(position));
                    bundle.putString("item", "");
                    bundle.putString("materail", "");
                    Intent intent = new Intent();
                    intent.setClass(context, PDABGChukuDetailActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }
}
