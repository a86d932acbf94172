/*
 * Shows the profile of someone who sent a friend request, and lets the user accept, refuse or
 * dismiss it. onCreate reads the "fmid" extra and binds the views and button listeners. When the
 * network is up, it then posts the current user's mid and that fmid to a detail endpoint and fills
 * the avatar, id, nickname, area and reason views from the reply. Accept and refuse post the same
 * ids plus an rst code of "1" or "2". On a result of "1", it sends an Easemob command message to
 * the applicant and closes the screen. Once an accept message is delivered, the friend's profile
 * is fetched again and saved as a FriendsContacts row in the local xUtils database.
 */
package com.cydanex;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendInfo;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 陌生人
 */
public class StrangerActivity extends BaseActivity implements IActivity, View.OnClickListener {
    /**
     * The activity itself, kept in a field so anonymous callbacks can hand it to AjaxCallBack and
     * Toast.
     */
    private Context ctx = this;
    private static final String TAG = StrangerActivity.class.getSimpleName();
    private ImageView imgUserAvatar;
    private TextView tvSign, tvMid, tvNickName, tvArea, tvApplyReason;
    private Button btnOk, btnRefuse, btnIgnore;
    /**
     * Database handle opened from the application's DAO config when the activity is constructed;
     * only the contact-saving callback uses it.
     */
    DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
    /**
     * Image loader created in onCreate; it must exist before initData's reply tries to display the
     * avatar.
     */
    private FinalBitmap bitmap;
    private FriendInfo friendInfo;
    /**
     * Applicant id from the launching intent; the refusal command message is addressed to this
     * field.
     */
    private String fmid;

    /**
     * Assigned in agreeFriend so its success callback can read the "fmid" extra again when
     * choosing the message receipt.
     */
    Intent intent;
    

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; it is paired with the MobclickAgent.onPause call below.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger_layout);
        // getStringExtra gives null when the extra is absent, so every later request would then
        // carry a null fmid.
        fmid = getIntent().getStringExtra("fmid");

        this.bitmap = FinalBitmap.create(ctx);
        // initView must come before setLisener and initData, because both use the view fields it
        // fills.
        initView();
        initTitleBar("陌生人", -1);
        setLisener();
        // Without a network, only a toast is shown and the views stay empty; the buttons still
        // work because each one checks the network again.
        if (Utils.isNetworkAvailable(context)) {
            initData();
        } else {
        	ToastUtil.showToastbyString(context,"请检查网络");
        }

    }

    /**
     * Request format shared by the three posts here: p is a JSON string of mid and fmid, and s is
     * the session id, both sent as form parameters.
     */
    private void initData() {
    	  FinalHttp finalHttp = AppManager.getFianlHttp();
          AjaxParams params = AppManager.getAjaxParams();
          HttpParamsUtil paramsUtil = new HttpParamsUtil();
   
          Intent intent = getIntent();
          Debuger.log_w(TAG, "fmid:"+fmid);
      
          paramsUtil.put("mid", Contacts.mid);
          paramsUtil.put("fmid", intent.getStringExtra("fmid"));
          params.put("p", paramsUtil.getJsonStr());
          System.out.println("params=======>"+params);
          params.put("s", Contacts.session_id);

          finalHttp.post("https://online.interface.example/account/Friends/applyDetail", params, new AjaxCallBack<String>(ctx) {
              @Override
              public void onStart() {
                  super.onStart();
                  Log.w(TAG, "onStart");
              }

              @Override
              public void onSuccess(String t) {
                  super.onSuccess(t);
                  System.out.println(t);
                  try {
                      JSONObject jo = new JSONObject(t);
                      // The result is compared as the string "1"; any other value shows the
                      // server's msg in a long toast and leaves the views empty.
                      if ((jo.getString("result")).equals("1")) {
                    	JSONObject object=jo.getJSONObject("data");
                       
                    	  String photo=object.getString("photo");
                    	  System.out.println(photo);
                    	  // The server returns a relative photo path, which is joined to the
                    	  // server base before loading.
                    	  bitmap.display(imgUserAvatar,"http://online.interface.example/"+photo);
                    	  String mid=object.getString("mid");
                    	  tvMid.setText(mid);
                    	  String nickName=object.getString("nickname");

                    	  tvNickName.setText(nickName);
                    	  String city=object.getString("city");
                    	  String province=object.getString("province");
                    	  // Shown as city then province, e.g. city "A" and province "B" give "A
                    	  // B".
                    	  tvArea.setText(city+" "+province);
                    	  String intro=object.getString("intro");
                    	  tvApplyReason.setText(intro);
                      } else {
                    	  Toast.makeText(ctx, jo.getString("msg"), Toast.LENGTH_LONG).show();
                      }
                   
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }

              }

              @Override
              public void onFailure(Throwable t, int errorNo, String strMsg) {
                  super.onFailure(t, errorNo, strMsg);
                  // Failure is only logged; the user sees no message.
                  Log.w(TAG, "onFailure" + strMsg + errorNo);
              }
          });
    }

    /**
     * Fills the views from friendInfo instead of a server reply. It skips the avatar when the
     * photo is empty and writes the area as province then city, the reverse of initData.
     */
    private void setViewData() {
        if (!TextUtils.isEmpty(friendInfo.getPhoto())) {
            bitmap.display(imgUserAvatar, "http://online.interface.example/" + friendInfo.getPhoto());
        }
        tvSign.setText(friendInfo.getSign());
        tvMid.setText(friendInfo.getMid());
        tvNickName.setText(friendInfo.getNickname());
        tvArea.setText(friendInfo.getProvince() + " " + friendInfo.getCity());
    }

    @Override
    public void initView() {
        imgUserAvatar = (ImageView) this.findViewById(R.id.imgUserAvatar);
        tvSign = (TextView) this.findViewById(R.id.tvSign);
        tvMid = (TextView) this.findViewById(R.id.tvMid);
        tvNickName = (TextView) this.findViewById(R.id.tvNickName);
        tvArea = (TextView) this.findViewById(R.id.tvArea);
        tvApplyReason = (TextView) this.findViewById(R.id.tvApplyReason);
        btnOk = (Button) this.findViewById(R.id.btnOk);
        btnRefuse = (Button) this.findViewById(R.id.btnRefuse);
        btnIgnore = (Button) this.findViewById(R.id.btnIgnore);
    }

    @Override
    public void setLisener() {
        btnOk.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ok sends rst "1" and Refuse sends rst "2". Ignore only closes the screen and makes no
        // request.
        switch (view.getId()) {
            case R.id.btnOk:
            	if (Utils.isNetworkAvailable(context)) {
					agreeFriend("1");
				}else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
                break;
            case R.id.btnRefuse:
            	if (Utils.isNetworkAvailable(context)) {
            		agreeFriend("2");
				}else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
             
                break;
            case R.id.btnIgnore:
                finish();
                break;
        }
    }

	/**
	 * agree is sent as rst; it is final so the response callback can branch on it.
	 */
	private void agreeFriend(final String agree) {
		 FinalHttp finalHttp = AppManager.getFianlHttp();
         AjaxParams params = AppManager.getAjaxParams();
         HttpParamsUtil paramsUtil = new HttpParamsUtil();
         intent = StrangerActivity.this.getIntent();
    
         paramsUtil.put("mid", Contacts.mid);
         paramsUtil.put("fmid", intent.getStringExtra("fmid"));
         paramsUtil.put("rst", agree);
         params.put("p", paramsUtil.getJsonStr());
         System.out.println("params======>"+params);
         params.put("s", Contacts.session_id);

         finalHttp.post("https://online.interface.example/account/Friends/agreeFriend", params, new AjaxCallBack<String>(ctx) {
             @Override
             public void onStart() {
                 super.onStart();
                 Log.w(TAG, "onStart");
             }

             @Override
             public void onSuccess(String t) {
                 try {
                     JSONObject jo = new JSONObject(t);
                     if ((jo.getString("result")).equals("1")) {
                        // Accept sends the agree command. Refuse shows a toast and sends the
                        // refuse command. Both paths then finish the activity.
                        if (agree.equals("1")) {
							sendAgreeCmdMessage(intent.getStringExtra("fmid"));
						}
                        if (agree.equals("2")) {
							ToastUtil.showToastbyString(ctx, "已拒绝好友申请");
							sendRefuseCmdMessage(intent.getStringExtra("fmid"));
						}
                         // The command sends are asynchronous, so the screen closes without
                         // waiting for them; their callbacks still run afterwards.
                         StrangerActivity.this.finish();
                     } else {
                         // A non-"1" result keeps the screen open and shows the server's msg.
                         Toast.makeText(ctx, jo.getString("msg"), Toast.LENGTH_LONG).show();
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }

             }

             @Override
             public void onFailure(Throwable t, int errorNo, String strMsg) {
                 super.onFailure(t, errorNo, strMsg);
                 Log.w(TAG, "onFailure" + strMsg + errorNo);
             }
         });
	}
    /**
     * Sends a CMD message with the action "Friends_refusedFriend" to the fmid field. All three
     * callbacks are empty, so delivery success and errors are both dropped.
     */
    private void sendRefuseCmdMessage(String stringExtra) {
    	EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		    //支持自定义扩展
		String action = "Friends_refusedFriend";//action可以自定义
		    CmdMessageBody cmdBody = new CmdMessageBody(action);
		    String toUsername =fmid;//发送给某个人
		    cmdMsg.setReceipt(toUsername);
		    cmdMsg.addBody(cmdBody);
		    EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
					
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					
				}
			});
	}

	/**
	 * Sends a CMD message with the action "Friends_agreeFriend" to the given id. Only a successful
	 * send goes on to save the new contact locally; errors and progress are ignored.
	 */
	private void sendAgreeCmdMessage(String fmid) {
    	EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		    //支持自定义扩展
		String action = "Friends_agreeFriend";//action可以自定义
		    CmdMessageBody cmdBody = new CmdMessageBody(action);
		    // Final so the onSuccess callback can pass it to the save step.
		    final String toUsername = fmid;//发送给某个人
		    cmdMsg.setReceipt(toUsername);
		    cmdMsg.addBody(cmdBody);
		    EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					// Checked again here because the save step needs one more HTTP request.
					if (Utils.isNetworkAvailable(context)) {
						savefriendsContactsToSQlite(toUsername);
					}else {
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				
					
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
					
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					
				}
			});
	}

	/**
	 * Fetches the friend's profile by mid and fmid, then writes it to the local database. It
	 * passes the application context, which outlives this activity; the activity may already be
	 * finished when this runs.
	 */
	private void savefriendsContactsToSQlite(final String from) {
		 FinalHttp finalHttp = AppManager.getFianlHttp();
         AjaxParams params = AppManager.getAjaxParams();
         HttpParamsUtil paramsUtil = new HttpParamsUtil();
         System.out.println("from==============>"+from);
         paramsUtil.put("mid", Contacts.mid);
         paramsUtil.put("fmid", from);
         params.put("p", paramsUtil.getJsonStr());
         params.put("s", Contacts.session_id);

         finalHttp.post("https://online.interface.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(getApplicationContext()) {
             @Override
             public void onStart() {
                 super.onStart();
                 Log.w(TAG, "onStart");
             }

             @Override
             public void onSuccess(String t) {
                 super.onSuccess(t);
                 Log.w(TAG, "onSuccess"+t);
                 System.out.println(t);
                 try {
                	 JSONObject jsonObject = new JSONObject(t);
                	 // Here the result is read as an int; org.json also turns a numeric string
                	 // such as "1" into 1 here.
                	 if (1 == jsonObject.getInt("result")) {
                       JSONObject dataJO = jsonObject.getJSONObject("data");
                       try {
                       	// Loads every User row, and the loop below saves one contact per row.
                       	List<User> listUserInfo = db.selector(User.class).findAll();
                               
                               for (int i = 0; i < listUserInfo.size(); i++) {
                              	 String isFirstAddFriend = listUserInfo.get(i).getIsFirstAddFriends();
                              	 System.out.println("isFirstAddFriend===========>" + isFirstAddFriend);
						 
                              	 // When the flag is "0", it is first set to "1" on the row with id
                              	 // 1; both branches then save the same contact fields.
                              	 if (isFirstAddFriend.equals("0")) {
                            	 
                                    User user = new User();
                                    user.setIsFirstAddFriends("1");
                                    // Only the isfirstaddfriends column is written, so the other
                                    // fields of the mostly empty User object are not copied.
                                    DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isfirstaddfriends");
                                    
                                    FriendsContacts friendsContacts = new FriendsContacts();
           
                                    friendsContacts.setFmid(dataJO.getString("fmid"));
                                    // New contacts always start off the blacklist; disturb, star
                                    // and top are read as ints.
                                    friendsContacts.setBlackList("0");
                                    friendsContacts.setCity(dataJO.getString("city"));
                                    friendsContacts.setCounty(dataJO.getString("county"));
                                    friendsContacts.setNodisturb(dataJO.getInt("disturb"));
                                    friendsContacts.setGrade(dataJO.getString("grade"));
                                    friendsContacts.setNickname(dataJO.getString("nickname"));
                                    friendsContacts.setPhoto(dataJO.getString("photo"));
                                    friendsContacts.setProvince(dataJO.getString("province"));
                                    friendsContacts.setRmark(dataJO.getString("rmark"));
                                    friendsContacts.setSign(dataJO.getString("sign"));
                                    friendsContacts.setStarFriend(dataJO.getInt("star"));
                                    friendsContacts.setTop(dataJO.getInt("top"));
                                    // Inserts the contact as a new row.
                                    db.save(friendsContacts);
                                  } else {
                               	   System.out.println("isFirstAddFriend===========>" + isFirstAddFriend);
                               	 
                               	   FriendsContacts friendsContacts=new FriendsContacts();
                               	   friendsContacts.setFmid(dataJO.getString("fmid"));
                                   friendsContacts.setBlackList("0");
                                   friendsContacts.setCity(dataJO.getString("city"));
                                   friendsContacts.setCounty(dataJO.getString("county"));
                                   friendsContacts.setNodisturb(dataJO.getInt("disturb"));
                                   friendsContacts.setGrade(dataJO.getString("grade"));
                                   friendsContacts.setNickname(dataJO.getString("nickname"));
                                   friendsContacts.setPhoto(dataJO.getString("photo"));
                                   friendsContacts.setProvince(dataJO.getString("province"));
                                   friendsContacts.setRmark(dataJO.getString("rmark"));
                                   friendsContacts.setSign(dataJO.getString("sign"));
                                   friendsContacts.setStarFriend(dataJO.getInt("star"));
                                   friendsContacts.setTop(dataJO.getInt("top"));
                                   db.save(friendsContacts);
                                 }
                               }
                       } catch (DbException e) {
                           e.printStackTrace();
                       }
                      
                	 }else {
                		 Log.w(TAG, "no equal 1");
                		 // Shows the server's msg through the application context, since this
                		 // activity may already be gone.
                		 ToastUtil.showToastbyString(getApplicationContext(), jsonObject.getString("msg"));						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
              
             }
             @Override
             public void onFailure(Throwable t, int errorNo, String strMsg) {
                 super.onFailure(t, errorNo, strMsg);
                 Log.w(TAG, "onFailure" + strMsg + errorNo);
             }
         });
	}
}
