/*
 * Collects a supply listing and publishes it. The listing has a title, description, brand, three
 * name/value attribute pairs, unit, price, minimum amount, amount, days, and a category chosen in
 * a spinner. onClick checks the title and description, then initData sends every field on a worker
 * thread under the action "publish" with type "5" and MainActivity.UID. handler closes the loading
 * dialog on the main thread and shows a result toast. Typing a unit relabels the price and amount
 * fields. The spinner's categories and their ids come from
 * MainActivity.mainHomeData.list.publish_sell.
 */
package com.c.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ccpxapp.android.app.R;
import com.c.app.activity.MainActivity;
import com.c.app.entity.AboutUsEntity;
import com.check.library.manager.PerfHelper;
import com.check.library.manager.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PublishGYFragment extends Fragment implements View.OnClickListener {
	private EditText titleE,brandE,desE,key_1E,key_2E,key_3E,value_1E,value_2E,value_3E,condition_1E,condition_2E,condition_3E,condition_4E,maxDateE;
	private Spinner spinner;
	private TextView condition_2T,condition_3T,condition_4T;
	private Button submitBtn;
	/**
	 * Category id sent as "catid". It stays 0 until the spinner reports a selection.
	 */
	private int cateId;
	private List<CharSequence> spinnerData;
	private String titleStr,desStr;
	protected AboutUsEntity usData;
 //创建一个对象
	public static PublishGYFragment newInstance(Context context) {  
		return new PublishGYFragment();
	}
	
	/**
	 * params[0] is the title and params[1] the description, both already trimmed in onClick. The
	 * other fields are read from their EditTexts on the worker thread.
	 */
	protected void initData(final String... params) {
		Util.showLoadingDialog(getActivity(), "发送中...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
					param.add(new BasicNameValuePair("uid",MainActivity.UID));
					param.add(new BasicNameValuePair("type","5"));
					// Text fields are URL-encoded as UTF-8 before they are added, while price,
					// minamount, amount and days go out unencoded. Every Java platform must
					// support UTF-8, so the catch below serves only to satisfy the checked
					// exception.
					param.add(new BasicNameValuePair("title",URLEncoder.encode(params[0], "UTF-8")));
					param.add(new BasicNameValuePair("catid",cateId+""));
					param.add(new BasicNameValuePair("brand",URLEncoder.encode(brandE.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("content",URLEncoder.encode(params[1], "UTF-8")));
					param.add(new BasicNameValuePair("n1",URLEncoder.encode(key_1E.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("v1",URLEncoder.encode(value_1E.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("n2",URLEncoder.encode(key_2E.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("v2",URLEncoder.encode(value_2E.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("n3",URLEncoder.encode(key_3E.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("v3",URLEncoder.encode(value_3E.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("unit",URLEncoder.encode(condition_1E.getText().toString().trim(), "UTF-8")));
					param.add(new BasicNameValuePair("price",condition_2E.getText().toString().trim()));
					param.add(new BasicNameValuePair("minamount",condition_3E.getText().toString().trim()));
					param.add(new BasicNameValuePair("amount",condition_4E.getText().toString().trim()));
					param.add(new BasicNameValuePair("days",maxDateE.getText().toString().trim()));
					String result = Util.commonHttpPost(
							getString(R.string.baseposturl), param,"publish");
					// An empty response or any code other than "1" sends 3, which shows the
					// generic failure toast.
					if (result.trim().length() == 0) {
						handler.sendEmptyMessage(3);
					} else {
						usData = (AboutUsEntity) Util.parsonHttp(result, AboutUsEntity.class);
						if (usData != null
								&& ("1").equals(usData.getCode())) {
								// On success the raw response is saved under "homeresult" through
								// PerfHelper before the success message is sent.
								PerfHelper.setInfo("homeresult", result);
								handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();

	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.cancelLoadingDialog();
			switch (msg.what) {
			case 0:
				Util.Toasts("发送成功");
				break;
			// initData sends only empty messages, so obj is null there and the generic "发送失败"
			// toast is used. A String obj would be shown instead.
			default:
				if(msg.obj!=null)
					Util.Toasts((String)msg.obj);
				else
					Util.Toasts("发送失败");
				break;
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gongying, null);
		initView(view);
		return view;
	}
	
	
	
	private void initView(View view) {
		spinnerData = new ArrayList<CharSequence>();
		// If any link in the mainHomeData chain is null, the spinner is left empty and no
		// selection ever sets cateId.
		if(MainActivity.mainHomeData!=null&&MainActivity.mainHomeData.list!=null&&MainActivity.mainHomeData.list.publish_sell!=null){
			for(int i=0;i<MainActivity.mainHomeData.list.publish_sell.size();i++){
				spinnerData.add(MainActivity.mainHomeData.list.publish_sell.get(i).cname);
			}
		}
		titleE = view.findViewById(R.id.gongying_title);
		brandE = view.findViewById(R.id.gongying_pinpai);
		desE = view.findViewById(R.id.gongying_des);
		key_1E = view.findViewById(R.id.gongying_key1);
		key_2E = view.findViewById(R.id.gongying_key2);
		key_3E = view.findViewById(R.id.gongying_key3);
		value_1E = view.findViewById(R.id.gongying_value1);
		value_2E = view.findViewById(R.id.gongying_value2);
		value_3E = view.findViewById(R.id.gongying_value3);
		condition_1E = view.findViewById(R.id.gongying_conditions1);
		condition_2E = view.findViewById(R.id.gongying_conditions2);
		condition_3E = view.findViewById(R.id.gongying_conditions3);
		condition_4E = view.findViewById(R.id.gongying_conditions4);
		maxDateE = view.findViewById(R.id.gongying_maxdate);
		submitBtn = view.findViewById(R.id.gongying_submit);
		spinner = view.findViewById(R.id.gongying_fenlei_spinner);
		condition_2T= view.findViewById(R.id.gongying_conditions2_t);
		condition_3T= view.findViewById(R.id.gongying_conditions3_t);
		condition_4T= view.findViewById(R.id.gongying_conditions4_t);
		submitBtn.setOnClickListener(this);
		// Keeps the unit labels in step with the unit field. Typing "kg" gives "元/kg", "kg" and
		// "kg"; an empty or blank unit restores the "单位" defaults.
		condition_1E.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s==null?null:s.toString().trim();
				if(str!=null && str.length()>0){
					condition_2T.setText("元/"+str);
					condition_3T.setText(str);
					condition_4T.setText(str);
				}else{
					condition_2T.setText("元/单位");
					condition_3T.setText("单位");
					condition_4T.setText("单位");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		spinner.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_selectable_list_item,spinnerData));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same publish_sell list that filled spinnerData, so both
				// must keep the same order.
				cateId = MainActivity.mainHomeData.list.publish_sell.get(position).cid;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gongying_submit:
			titleStr = titleE.getText().toString().trim();
			desStr = desE.getText().toString().trim();
			// The title is checked before the description, and a request is sent only when both
			// are non-empty after trimming.
			if(TextUtils.isEmpty(titleStr)){
				Util.Toasts("请输入标题");
			}else if(TextUtils.isEmpty(desStr)){
				Util.Toasts("请输入详细说明");
			}else{
				initData(titleStr,desStr);
			}
			break;
		}
	}
}
