/*
 * Lists the user's friends fetched from the server and returns the tapped friend to the caller.
 * onCreate builds the view and starts loadFriendsContacts only when a network is available. It
 * also presets result code 3. The asynchronous callback parses the response, creates the adapter
 * and attaches the click listener, so rows become tappable only after a successful load. A tap
 * replaces the preset result with the friend's mid, photo and nickname and finishes.
 */
package com.cydanex.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupAddFrindsAdapter;
import com.cydanex.adapter.SendCardsAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupAddFriends;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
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

public class AddCardsFromContactsActivity extends BaseActivity {
	
	private ListView lvContacts;
	/**
	 * Assigned only in onSuccess; the click listener reads rows from it, and that listener is
	 * attached in the same pass.
	 */
	private SendCardsAdapter	adapter;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cards_from_contacts);
		initTitleBar("从美录中添加", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		initView();
		// Without a network the list stays empty and nothing retries the load later.
		if(Utils.isNetworkAvailable(context)){
			loadFriendsContacts();
		}
		else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		// Presets result code 3 with no extras, so leaving with Back still reports 3 but without a
		// mid.
		Intent i = new Intent(this,ChatActivity.class);
		setResult(3,i);
	}
	
	private void initView(){
		lvContacts = (ListView) findViewById(R.id.lvContacts);
	}
	
	@SuppressWarnings("unused")
	private void addGroupMember(){
		StringBuilder str = new StringBuilder();
		
		 for (int i = 0; i < GroupAddFrindsAdapter.listMid.size() ; i++) {  
	            String mids = GroupAddFrindsAdapter.listMid.get(i);  
	            str.append(mids+","); 
		}
		 if(str.toString().equals(null)||str.toString().equals("")){
				Toast.makeText(context, "请先选择好友", 1).show();
			}
		 else{
		str.deleteCharAt(str.length() - 1); 
		PreferencesUtil.putString(context, "contactsFmidsToGroup", str.toString(), "contactsFmidsToGroup");
		finish();
		 }
	}
	
	private void loadFriendsContacts(){
		FinalHttp finalHttp=AppManager.getFianlHttp();
		AjaxParams params= AppManager.getAjaxParams();
		HttpParamsUtil httpParamsUtil = new HttpParamsUtil();  
		// The request carries two parameters: "p", a JSON string holding the current user's mid,
		// and "s", the session id.
		httpParamsUtil.put("mid", Contacts.mid);
		params.put("p", httpParamsUtil.getJsonStr());
		params.put("s",Contacts.session_id);
		finalHttp.post("https://online.interface.example/account/Friends/friendList", params, new AjaxCallBack<String>(getApplicationContext()) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("从美录中添加===============>"+t);
				List<GroupAddFriends> model = new ArrayList<GroupAddFriends>();
				
				JSONObject object;
				try {
					object = new JSONObject(t);
					// Only a result of 1 fills the list; any other value leaves the screen empty,
					// and a missing "result" key throws JSONException, caught below.
					if(1 == object.getInt("result")){
						String list=object.getJSONObject("data").optString("list");
						// The anonymous TypeToken subclass keeps the generic element type that
						// erasure would drop, so Gson builds GroupAddFriends objects.
						Type listType = new TypeToken<List<GroupAddFriends>>(){}.getType();
						Gson gson = new Gson();
						List<GroupAddFriends> list2 = gson.fromJson(list, listType);
						model = list2;
						adapter = new SendCardsAdapter(model , getApplicationContext());
						lvContacts.setAdapter(adapter);
						lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View view, int position, long arg3) {
								// position indexes the adapter rows, so each click reads the
								// friend shown in that row.
								String mid = ((GroupAddFriends) adapter.getItem(position)).getMid();
								String nickName = ((GroupAddFriends) adapter.getItem(position)).getNickname();
								String photo = ((GroupAddFriends) adapter.getItem(position)).getPhoto();
								Intent intent = new Intent(AddCardsFromContactsActivity.this, ChatActivity.class);
								intent.putExtra("mid", mid);
								intent.putExtra("photo", photo);
								intent.putExtra("nickname", nickName);
								// Overrides the preset from onCreate with the same code 3, so the
								// caller tells the two outcomes apart only by the extras.
								setResult(3,intent);
								finish();
							}
						});
						
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the list stays without an adapter.
					e.printStackTrace();
				}
				
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
		
	}
}
