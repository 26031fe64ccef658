/*
 * Builds the main tabbed screen. A TabActivity hosts three child activities as tabs tagged "tab1"
 * to "tab3", and a radio group acts as the visible switcher: each checked button selects its tab
 * and copies its label into the title text. Two image buttons open the user detail screen and the
 * search screen.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellelio.android.xf.R;

public class ActivityMainbook extends TabActivity {
    RadioGroup mainRg;
    RadioButton mainRb_shujia,mainRb_shuji,mainRb_yuedu;
    TabHost tabHost;
    TextView maintxt;
    ImageView img,search,img_dl,sousuo;
	/**
	 * Set on every onCreate, so other code can reach the current instance statically.
	 */
	public static Activity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_mainbook);
        instance=this;
    	
        tabHost=getTabHost();
        // initView must run before setLis, because setLis attaches listeners to the views that
        // initView looks up.
        initView();
        setLis();
        
    }
    public void initView()
    {
        mainRg=(RadioGroup) findViewById(R.id.mainbook_rg);
        mainRb_shujia=(RadioButton) findViewById(R.id.mainbook_rb_shujia);
        mainRb_shuji=(RadioButton) findViewById(R.id.mainbook_rb_shuji);
        mainRb_yuedu=(RadioButton) findViewById(R.id.mainbook_rb_yuedu);
        search=(ImageView) findViewById(R.id.search);
        maintxt=(TextView) findViewById(R.id.main_txt);
        img_dl=(ImageView) findViewById(R.id.img_dl);
        
        Intent it1=new Intent(this,ShelfActivity.class);
        Intent it2=new Intent(this,Activity_bookShuji.class);
        Intent it3=new Intent(this,Activity_bookYuedu.class);
        Intent it4=new Intent(this,Activity_bookQiye.class);
        Intent it5=new Intent(this,Activity_bookXiaoxi.class);
        
        TabHost.TabSpec ts1=tabHost.newTabSpec("tab1").setIndicator("tab1").setContent(it1);
        tabHost.addTab(ts1);
        TabHost.TabSpec ts2=tabHost.newTabSpec("tab2").setIndicator("tab2").setContent(it2);
        tabHost.addTab(ts2);
        TabHost.TabSpec ts3=tabHost.newTabSpec("tab3").setIndicator("tab3").setContent(it3);
        tabHost.addTab(ts3);
        // Starts on the second tab. Its button is checked here before setLis adds the listener, so
        // this initial check does not update the title text.
        tabHost.setCurrentTabByTag("tab2");
        mainRb_shuji.setChecked(true);
    }
  
    public void setLis()
    {
    	mainRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Compares the checked id with each button's id; an id that matches none of them
				// changes nothing.
				if(mainRb_shujia.getId()==checkedId)
				{
					maintxt.setText(mainRb_shujia.getText().toString());
					tabHost.setCurrentTabByTag("tab1");
					
				}
				else if(mainRb_shuji.getId()==checkedId)
				{
					maintxt.setText(mainRb_shuji.getText().toString());
					tabHost.setCurrentTabByTag("tab2");
					
				}
				else if(mainRb_yuedu.getId()==checkedId)
				{
					maintxt.setText(mainRb_yuedu.getText().toString());
					tabHost.setCurrentTabByTag("tab3");
				}
			}
		});
    	img_dl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMainbook.this, Activity_UserDetail.class));
				
			}
		});
        search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityMainbook.this,ActivitySearch.class);
				startActivity(intent);
				
			}
		});
    }  
}
