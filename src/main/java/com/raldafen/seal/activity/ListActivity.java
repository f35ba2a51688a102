/*
 * Single-choice screen. It reads a TypeListBean under "typeList", shows its title and its Type
 * entries in a TypeListAdapter with one row marked as selected, and returns the chosen Type under
 * "type" with RESULT_OK. The toolbar back arrow returns RESULT_CANCELED with no data. The
 * preselected row comes from "select" or "select1", depending on "lx".
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.TypeListAdapter;
import com.raldafen.seal.bean.Type;
import com.raldafen.seal.bean.TypeListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表：extra "typeList" 给出标题和选项，选中后以 extra "type" 返回所选项
 */
public class ListActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView Title;
    private RecyclerView rvList;
    private TypeListAdapter adapter;
    private List<Type> typeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller tells a cancel from a choice by the result code. This matches the
                // system back key, since an activity's default result is RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Title = (TextView) findViewById(R.id.Title);
        rvList = (RecyclerView) findViewById(R.id.recyclerView);

        // The intent must carry extras with a TypeListBean under "typeList"; the screen has no
        // fallback without them.
        Bundle bundle = getIntent().getExtras();
        TypeListBean typeListBean = (TypeListBean) bundle.getSerializable("typeList");
        Title.setText(typeListBean.getTitilename());
        typeList.addAll(typeListBean.getTypeList());
        // "select" is the preselected row; the 是否外带 picker ("lx" 1) sends it as "select1".
        // Absent values mean the first row.
        int select;
        if (bundle.getInt("lx", 0) == 1) {
            select = bundle.getInt("select1", 0);
        } else {
            select = bundle.getInt("select", 0);
        }

        adapter = new TypeListAdapter(this, typeList);
        // The stored position lets the adapter mark the preselected row.
        adapter.setSelectedPosition(select);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvList.setAdapter(adapter);
        // A tap finishes the screen at once, so exactly one Type is returned per visit.
        adapter.setOnItemClickListener(new TypeListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Type mType) {
                // The adapter has already stored the row's position in the Type.
                Intent intent = new Intent();
                Bundle result = new Bundle();
                result.putSerializable("type", mType);
                intent.putExtras(result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
