/*
 * Shows wallet balances read from the "sthj" preferences and lets the user pick one of three
 * accounts as the default. The box checked on entry comes from "defBt" when a choice is saved
 * there and from "bt" otherwise. Each checkbox click writes its number back to "defBt". The "kdk"
 * extra only controls whether the first account block is visible.
 */
package com.cyrator.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.Utils;

/**
 * 功能描述：钱包管理
 */
@Layout(R.layout.activity_wallet_manage)
public class WalletManageActivity extends BaseActivity{
    @BindView(R.id.kdkLL)
    private LinearLayout kdkLL;
    @BindView(R.id.pingAnLL)
    private LinearLayout pingAnLL;
    @BindView(R.id.zsLL)
    private LinearLayout zsLL;
    @BindView(R.id.money1)
    private TextView money1;
    @BindView(R.id.money2)
    private TextView money2;
    @BindView(R.id.money3)
    private TextView money3;
    @BindView(R.id.checkbox1)
    private CheckBox checkbox1;
    @BindView(R.id.checkbox2)
    private CheckBox checkbox2;
    @BindView(R.id.checkbox3)
    private CheckBox checkbox3;

    @Override
    public void initViews() {
        //修改状态栏字体颜色
        SystemUtil.setStatus(WalletManageActivity.this);
        //设置字体大小的固定
        Utils.initFontScale(WalletManageActivity.this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // The one editor created below is shared by all three checkbox listeners.
        final SharedPreferences sharedPreferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 1 shows the kdkLL block; any other value, including a missing extra, hides it.
        int kdk = getIntent().getIntExtra("kdk",0);
        if (kdk == 1){
            kdkLL.setVisibility(View.VISIBLE);
        } else {
            kdkLL.setVisibility(View.GONE);
        }
        //判断默认账户赋值默认账户选中
        if(Integer.parseInt(sharedPreferences.getString("defBt","0"))!=0){
            // Reached when defBt holds a saved choice: 1 checks checkbox1, 3 checks checkbox3, and
            // any other number checks checkbox2. Stored values must be numeric strings, because
            // they pass through Integer.parseInt.
            if(Integer.parseInt(sharedPreferences.getString("defBt","0"))==1){
                checkbox1.setChecked(true);
            }else if(Integer.parseInt(sharedPreferences.getString("defBt","0"))==3){
                checkbox3.setChecked(true);
            }else {
                checkbox2.setChecked(true);
            }
        }else {
            //不存在默认账户时按bt选中
            if(Integer.parseInt(sharedPreferences.getString("bt","0"))==1){
                // No saved choice ("0", which is also the default when unset), so bt picks the box
                // with the same mapping; for example, bt "3" checks checkbox3.
                checkbox1.setChecked(true);
            }else if(Integer.parseInt(sharedPreferences.getString("bt","0"))==3){
                checkbox3.setChecked(true);
            }else {
                checkbox2.setChecked(true);
            }
        }
        // An empty or missing balance hides its section instead of showing a blank amount.
        if (sharedPreferences.getString("balance","").length() == 0 && sharedPreferences.getString("balance","").equals("")) {
            pingAnLL.setVisibility(View.GONE);
        } else {
            pingAnLL.setVisibility(View.VISIBLE);
            money1.setText("¥ " + sharedPreferences.getString("balance","") + "");
        }
        if (sharedPreferences.getString("zsBalance","").length() == 0 && sharedPreferences.getString("zsBalance","").equals("")) {
            zsLL.setVisibility(View.GONE);
        } else {
            zsLL.setVisibility(View.VISIBLE);
            money2.setText("¥ " + sharedPreferences.getString("zsBalance","") + "");
        }
        // The third amount is always shown as zero.
        money3.setText("¥ 0");
        //设置默认账户的点击事件
        checkbox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap has already toggled the box, so setting it back to checked keeps it
                // selected even when it was selected before. Clearing the other two makes the
                // three boxes act as one group, and commit saves defBt at once.
                checkbox1.setChecked(true);
                checkbox2.setChecked(false);
                checkbox3.setChecked(false);
                editor.putString("defBt","1");
                editor.commit();
            }
        });
        checkbox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox1.setChecked(false);
                checkbox3.setChecked(false);
                checkbox2.setChecked(true);
                editor.putString("defBt","2");
                editor.commit();
            }
        });
        checkbox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox1.setChecked(false);
                checkbox2.setChecked(false);
                checkbox3.setChecked(true);
                editor.putString("defBt","3");
                editor.commit();
            }
        });
    }

    @Override
    public void setEvents() {

    }
}
