/*
 * Lets the user pick Wi-Fi networks from the device's latest scan results and hands the picked
 * names back to the activity that started it. onCreate calls init to set up the action bar and the
 * list. It then splits two comma-separated intent extras into resultList, the names shown as
 * selected, and otherWifiList, the names shown grey and not clickable. Tapping a row in MyAdapter
 * toggles its name in resultList and refreshes the list. The back arrow, the back key and every
 * key-down call saveResult, which returns the selection as the "wifiName" extra with RESULT_OK and
 * finishes.
 */
package com.lanvanix.alock.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.lanvanix.alock.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiListActivity extends Activity {

    private WifiManager wifiManager;
    private List<ScanResult> list;
    private ListView listView;
    private MyAdapter listAdapter;
    private String wifiName;
    private Intent resultInten;
    /**
     * Names shown as selected: seeded from "cur_wifinames", changed by row taps, read by getView
     * for the check icon and joined by saveResult.
     */
    private Set<String> resultList = new HashSet<String>();
    /**
     * Names from "other_wifinames"; their rows are greyed out and unclickable, and a tap can add a
     * new name only while this set is non-empty.
     */
    private Set<String> otherWifiList = new HashSet<String>();
    private String otherWifi;
    private View mActionBar;
    private ImageView mBackView;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_activity_layout);
        init();
        otherWifi = getIntent().getStringExtra("other_wifinames");
        wifiName = getIntent().getStringExtra("cur_wifinames");
        if(wifiName!=null) {
        	// For example "a,b,a" adds "a" and "b" once each, since the set drops duplicates; an
        	// empty extra splits into one empty string, which is added too.
        	String []tmpStrs = wifiName.split(",");
        	if(tmpStrs!=null && tmpStrs.length>0){
        		for (String tmp:tmpStrs) {
        			resultList.add(tmp);
        		}
        	}
        }
        if(otherWifi!=null) {
        	String []tmpStrs = otherWifi.split(",");
        	if(tmpStrs!=null && tmpStrs.length>0){
        		for (String tmp:tmpStrs) {
        			otherWifiList.add(tmp);
        		}
        	}
        }
        resultInten = getIntent();
    }

    private void init() {
    	mActionBar = findViewById(R.id.action_bar);
		mActionBar.setBackgroundColor(Color.parseColor("#6156bf"));

    	mBackView = (ImageView) mActionBar.findViewById(R.id.actionbar_indicator);
		mTitleView = (TextView) mActionBar.findViewById(R.id.actionbar_title);
		mActionBar.findViewById(R.id.actionbar_add).setVisibility(View.GONE);
		mActionBar.findViewById(R.id.actionbar_edit).setVisibility(View.GONE);

		mBackView.setImageResource(R.drawable.actionbar_back);
		mTitleView.setText(getResources().getString(R.string.scene_edit_profile_wiress));

        mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveResult();
			}
		});

        wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
        // getScanResults returns the last scan the system holds; if it is null a toast is shown
        // and no adapter is set, so the list stays empty.
        List<ScanResult> tmplist = wifiManager.getScanResults();
        listView = (ListView) findViewById(R.id.listView);
        if (tmplist==null) {
            Toast.makeText(this, "WIFI not enable.", Toast.LENGTH_LONG).show();
        } else {
            list = new ArrayList<ScanResult>();
            for (ScanResult wifi:tmplist) {
                // Scan entries with an empty SSID are skipped so that no row shows a blank name.
                if(!wifi.SSID.equals("")){
                    list.add(wifi);
                }
            }

            listAdapter = new MyAdapter(this, list);
            listView.setAdapter(listAdapter);
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
    	saveResult();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	saveResult();
    	return super.onKeyDown(keyCode, event);
    }

    private void saveResult() {
    	// HashSet iteration order is unspecified, so {"a","b"} can give "a---b" or "b---a", and an
    	// empty set gives "". The joined form uses "---", not the "," the extras arrive with.
    	wifiName = "";
    	for(String tmp:resultList){
    		if(wifiName.equals("")){
    			wifiName = tmp;
    		}else{
                wifiName += "---"+tmp;
    		}
    	}
        Intent returnIntent = new Intent();
        returnIntent.putExtra("wifiName",wifiName);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public class MyAdapter extends BaseAdapter  {

        LayoutInflater inflater;
        List<ScanResult> list;

        public MyAdapter(Context context, List<ScanResult> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// A fresh row is inflated on every call instead of reusing convertView, and each row
        	// gets its own click listener bound to its position.
        	View view = inflater.inflate(R.layout.item_wifi_list, null);
            ScanResult scanResult = list.get(position);
            TextView textView = (TextView)view.findViewById(R.id.title);
            textView.setText(scanResult.SSID);
			RippleView mRipple = (RippleView) view.findViewById(R.id.item_ripple);
			mRipple.setClickable(true);
			mRipple.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ScanResult scanResult = list.get(position);
					wifiName = scanResult.SSID;
					// A selected name is always removed, but an unselected one is added only when
					// otherWifiList is non-empty; notifyDataSetChanged then reruns getView so the
					// check icons follow resultList.
					if(resultList.contains(scanResult.SSID)) {
						resultList.remove(scanResult.SSID);
					} else if(otherWifiList!=null && otherWifiList.size()>0) {
						resultList.add(scanResult.SSID);
					}
					if(listAdapter!=null)
						listAdapter.notifyDataSetChanged();
				}
            });

			ImageView mImageView = (ImageView)view.findViewById(R.id.icon);
            mImageView.setImageResource(R.drawable.icon_wifi);

			ImageView selectedView = (ImageView) view.findViewById(R.id.selected_wifi);
			// A row shows the selected icon only when its SSID is in resultList; an empty set
			// shows every row unselected.
			if(resultList!=null && resultList.size()>0) {
				if(!resultList.contains(scanResult.SSID)) {
					selectedView.setImageResource(R.drawable.common_select_null);
				} else {
					selectedView.setImageResource(R.drawable.common_select1);
				}
			}else {
				selectedView.setImageResource(R.drawable.common_select_null);
			}

			// This runs after the click listener is attached, because attaching a listener makes
			// the view clickable again; names in otherWifiList end up greyed and unclickable.
			if(otherWifiList.contains(scanResult.SSID)) {
				mRipple.setClickable(false);
				textView.setTextColor(getResources().getColor(R.color.common_dialog_grey));
			} else {
				mRipple.setClickable(true);
				textView.setTextColor(getResources().getColor(R.color.main_list_normal_item_title));
			}

            return view;
        }

    }
}
