/*
 * Lets the user type a key, search for members on the server and open a profile for a tapped
 * result. Typing shows the search row (rl_search) holding the current key and hides the
 * empty-result banner (rlHide). Tapping the row posts the search; a successful reply is parsed
 * into list, bound to a NewFriendsAdapter, and given a click listener that fetches that member's
 * info and opens a detail screen chosen by its "type". Both requests send Contacts.mid inside the
 * JSON "p" parameter and Contacts.session_id as "s".
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.adapter.NewFriendsAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.NewFriendsModel;
import com.cydanex.inter.IActivity;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsTwoActivity extends BaseActivity implements IActivity,View.OnClickListener,TextWatcher{

	private Context ctx;
	private EditText etSearchKey;
	private TextView tv_searchtext;
	private TextView tv_cancel;
	private RelativeLayout rl_search;
	private RelativeLayout rlHide;
	private Context context = this;
	private ListView lv_newfriends;
	/**
	 * Results of the latest successful search; replaced on each search, cleared by cancel, and
	 * indexed by list position when an item is tapped.
	 */
	private List<NewFriendsModel> list;
	private NewFriendsAdapter newFriendsAdapter;
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriends_two);
		initTitleBar("搜索", -1);
		ctx = this;
		// initView must run before setLisener, which attaches listeners to the views that initView
		// looks up.
		initView();
		setLisener();
	}

	@Override
	public void initView() {
		etSearchKey = (EditText) findViewById(R.id.etSearchKey);
		tv_searchtext = (TextView) findViewById(R.id.tv_searchtext);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rlHide = (RelativeLayout) findViewById(R.id.rlHide);
		lv_newfriends = (ListView) findViewById(R.id.lv_newfriends);
		// Mirrors the typed key into the search row
		etSearchKey.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// A second watcher, the activity itself, is added in setLisener, so each edit runs
				// both; this one copies the whole text, not just the changed span, so the row
				// always shows the full key.
				rl_search.setVisibility(View.VISIBLE);
				tv_searchtext.setText(etSearchKey.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
	}

	@Override
	public void setLisener() {
		rl_search.setOnClickListener(this);
		etSearchKey.addTextChangedListener(this);
		tv_cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
			// The search is skipped with a prompt when the key is empty, and also when no network
			// is available.
			String searchTextId = etSearchKey.getText().toString();
			if(searchTextId.equals("") || searchTextId.equals(null)){
				ToastUtil.showToastbyString(ctx, "请输入关键字");
			}else{
				if(Utils.isNetworkAvailable(context)){
					searchFriend(searchTextId);
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}
				
			}
			// The keyboard is hidden on every tap of the row, whether or not a search was sent.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        if (imm != null) {  
	                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);  
	        }
			break;
		case R.id.tv_cancel:
			System.out.println("etSearchkey"+etSearchKey.getText().toString());
			// Cancel on an empty field closes the screen; otherwise it empties the field, hides
			// the banner and clears list. setText("") also fires beforeTextChanged, which shows
			// the search row again.
			if(etSearchKey.getText().toString().equals(null) || etSearchKey.getText().toString().equals("")){
				this.finish();
			}else{
				etSearchKey.setText("");
				rlHide.setVisibility(View.GONE);
				if(list!=null){
					list.clear();
				}
				
			}
			
			break;
		}
	}
	
	private void searchFriend(String searchTextId) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// Only page 1 with a limit of 5 is requested, so at most five matches are asked for and no
		// later page is fetched here.
		paramsUtil.put("page", "1");
		paramsUtil.put("limit", "5");
		paramsUtil.put("mid",Contacts.mid);
		paramsUtil.put("searchid",searchTextId);
		// "p" carries the JSON built by HttpParamsUtil; the session id is added as a separate "s"
		// entry after the print.
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=======>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/searchFriend", params,new AjaxCallBack<String>(ctx) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println("打印的+=====>"+result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Only a "result" of 1 counts as success; any other value shows the server's
					// "msg" text.
					if(1 == jsonObject.getInt("result")){
						
						rl_search.setVisibility(View.GONE);
						list = new ArrayList<NewFriendsModel>();
						// optString gives "" when data has no "list", and Gson returns null for
						// empty input, so the null check below falls back to an empty list.
						String listStr = jsonObject.getJSONObject("data").optString("list");
						Type listType = new TypeToken<List<NewFriendsModel>>() {
						}.getType();
						Gson gson = new Gson();
						list = gson.fromJson(listStr, listType);
						if(list == null){
							list = new ArrayList<NewFriendsModel>();
						}
						// An empty result shows the rlHide banner, while the search row was
						// already hidden above.
						if(list.size() == 0){
							rlHide.setVisibility(View.VISIBLE);
						}
						
						// A new adapter and click listener replace the old ones on every
						// successful search; the listener reads the list field when clicked, so
						// position maps into the latest results.
						newFriendsAdapter = new NewFriendsAdapter(list,context);
						lv_newfriends.setAdapter(newFriendsAdapter);
						lv_newfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								NewFriendsModel item = (NewFriendsModel) newFriendsAdapter.getItem(position);
								String mid = list.get(position).getMid();
								System.out.println("mid========>"+mid );
								if(Utils.isNetworkAvailable(context)){
									getFriend(mid);
								}else{
									ToastUtil.showToastbyString(context, "请检查网络");
								}
								
							}
						});
						
						
					}else{
						Toast.makeText(context, jsonObject.getString("msg"), 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Fetches one member's profile, sending the current user as "mid" and the tapped member as
	 * "fmid", then opens a screen based on the reply.
	 */
	private void getFriend(String mid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", mid);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=======>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/getFriendInfo", params,new AjaxCallBack<String>(ctx) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println("打印的+===========>"+result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if(1 == jsonObject.getInt("result")){
						
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String type = jsonData.getString("type");
						// Type "1" opens FriendDetailInfoActivity with the profile fields and flag
						// "NewFriends"; type "2" is split below by whose profile it is; any other
						// type opens nothing.
						if(type.equals("1")){
							Intent intent = new Intent(context,FriendDetailInfoActivity.class);
							intent.putExtra("nickname", jsonData.getString("nickname"));
							// The remark extra is read from the reply key "rmark", not "remark".
							intent.putExtra("remark", jsonData.getString("rmark"));
							intent.putExtra("city", jsonData.getString("city"));
							intent.putExtra("grade", jsonData.getString("grade"));
							intent.putExtra("fmid", jsonData.getString("fmid"));
							intent.putExtra("source", jsonData.getString("source"));
							intent.putExtra("photo", jsonData.getString("photo"));
							intent.putExtra("flag", "NewFriends");
							startActivity(intent);
						}else if(type.equals("2")){
							// When the returned mid is the current user's own,
							// FriendDetailInfoActivity opens with only the "MemberManage" flag and
							// no profile fields.
							if(jsonData.getString("mid").equals(Contacts.mid)){
								Intent intent = new Intent(context,FriendDetailInfoActivity.class);
								intent.putExtra("flag", "MemberManage");
								startActivity(intent);
							}else{
								Intent intent = new Intent(context,NewFriendsDetailsActivity.class);
								intent.putExtra("nickname", jsonData.getString("nickname"));
								intent.putExtra("mid", jsonData.getString("mid"));
								intent.putExtra("city", jsonData.getString("city"));
								intent.putExtra("province", jsonData.getString("province"));
								intent.putExtra("county", jsonData.getString("county"));
								intent.putExtra("photo", jsonData.getString("photo"));
								// source_type "1" and the fixed source label tell
								// NewFriendsDetailsActivity that this member was reached through
								// search.
								intent.putExtra("source_type", "1");
								intent.putExtra("source", "搜索美号");
								intent.putExtra("verify", jsonData.getString("verify"));
								startActivity(intent);
								
							}
						}
					}else{
						Toast.makeText(context, jsonObject.getString("msg"), 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		// Runs before every edit, including the setText("") from cancel, so the search row
		// reappears and the empty-result banner goes away until the next search.
		rl_search.setVisibility(View.VISIBLE);
		rlHide.setVisibility(View.GONE);
	}
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

}
