/*
 * Backs a grid or list row of group-member avatars that shows at most four members followed by one
 * "add member" cell. getView either puts the default avatar on a member's view (for mid "10000")
 * or loads the member's photo from the server through FinalBitmap, then attaches a click listener.
 * Tapping your own avatar opens your detail screen directly. Tapping anyone else's posts a
 * getFriendInfo request and opens one of two detail activities depending on the returned type. The
 * add cell launches BuildNewGroupActivity to add members.
 */
package com.cydanex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydanex.NewFriendsDetailsActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupMember;
import com.cydanex.group.BuildNewGroupActivity;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.utils.HttpParamsUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * The cell count comes from getCount, while the member data comes from the shared list, so the
 * list's size decides both how many cells exist and which of them is the add button.
 */
public class GroupMemberAdapter extends BaseAdapter {

	/**
	 * Sent as the "flag" extra when the add cell is tapped, so the opened activity can tell it was
	 * started to add members.
	 */
	private static final String FLAG = "AddMember";
	DbManager db;
	{
		// Runs before the constructor body each time an adapter is built, opening an xUtils
		// DbManager from the application's DaoConfig.
		db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	}
	private Context context;
	/**
	 * Kept by reference, so changes the caller makes to this list show up on the next getView
	 * call. The listeners also read it when they are clicked, not when they are built.
	 */
	private List<GroupMember> list;
	private FinalBitmap bitmap;
	public GroupMemberAdapter(List<GroupMember> list,Context context) {
		super();
		this.list = list;
		this.context = context;
		// A single FinalBitmap instance serves every avatar this adapter loads.
		bitmap = FinalBitmap.create(context);
	}
	@Override
	public int getCount() {
		// The visible member cells are capped at four, and one extra cell is always added for the
		// add button. For example, 2 members give 3 cells (the add button at position 2), and 9
		// members give 5 cells (members at 0 to 3, the add button at 4).
		return Math.min(list.size(), 4)+1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the member list directly. Positions line up with members only for the member
		// cells, not for the trailing add cell.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, since the list supplies no separate key.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The ViewHolder pattern means findViewById runs only when a new row is inflated. Recycled
		// rows get their ImageView back from the view's tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout is inflated with a null parent, so the root view's layout params from the
			// XML are not tied to the grid.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_number, null);
			viewHolder.imgUserAvatar = (ImageView) convertView.findViewById(R.id.imgUserAvatar);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With fewer than five members, every member is shown and the add cell follows at position
		// list.size(). Five or more take the else branch below. For the add cell to fall at the
		// last position, the two branches must agree with getCount.
		if (list.size()<5) {
			/**
			 * 群成员不足5个时在最后显示添加成员按钮
			 */
            if (position<list.size()) {
            	/**
            	 * mid为10000的账号使用默认头像
            	 */
            	if (list.get(position).getMid().equals("10000")) {
            		// The account with mid "10000" gets the bundled user_photo as its background,
            		// and no network image is loaded for it.
            		viewHolder.imgUserAvatar.setBackgroundResource(R.drawable.user_photo);
            		viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
            			
            			@Override
            			public void onClick(View v) {
            				// The mid is compared with the signed-in user's mid at click time. If
            				// they match, no request is made and the user's own detail screen
            				// opens with the "MemberManage" flag.
            				if (list.get(position).getMid().equals(Contacts.mid)) {
            					Intent intent = new Intent(context, FriendDetailInfoActivity.class);
            					intent.putExtra("flag", "MemberManage");
            					// The context may not be an Activity, and starting an activity
            					// from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. Each
            					// launch in this adapter adds that flag.
            					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            					context.startActivity(intent);
            				}else {
            					// The Intent is created before the request and captured by the
            					// callback. Its target class is set only once the response type is
            					// known.
            					Intent intent = new Intent();
            					FinalHttp finalHttp = AppManager.getFianlHttp();
            					AjaxParams params = AppManager.getAjaxParams();
            					HttpParamsUtil paramsUtil = new HttpParamsUtil();
            					// "p" carries the caller's mid and the tapped member's fmid
            					// encoded as one JSON string. The session id goes separately in
            					// "s".
            					paramsUtil.put("mid", Contacts.mid);
            					paramsUtil.put("fmid", list.get(position).getMid());
            					params.put("p", paramsUtil.getJsonStr());
            					System.out.println("params=======>"+params);
            					params.put("s", Contacts.session_id);
            					// The request is asynchronous, so onSuccess runs later. By then
            					// the list may have changed, and list.get(position) will read
            					// whatever member sits at that index then.
            					finalHttp.post("https://api.server.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
            						
            						@Override
            						public void onSuccess(String result) {
            							super.onSuccess(result);
            							System.out.println("打印的+===========>"+result);
            							try {
            								JSONObject jsonObject = new JSONObject(result);
            								// A "result" of 1 means success, and the payload is in
            								// "data". Any other value shows the server's "msg"
            								// text in a long toast.
            								if (1 == jsonObject.getInt("result")) {
            									JSONObject jsonData = jsonObject.getJSONObject("data");
            									String type = jsonData.getString("type");
            									System.out.println("type======>"+type);
            									// Type "1" opens FriendDetailInfoActivity with flag
            									// "Friends" and only the fmid. Type "2" opens
            									// NewFriendsDetailsActivity with the profile fields
            									// from the response. Any other type opens nothing.
            									if (type.equals("1")) {
            										intent.setClass(context, FriendDetailInfoActivity.class);
            										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            										intent.putExtra("flag", "Friends");
            										intent.putExtra("fmid", list.get(position).getMid());
            										context.startActivity(intent);
            									}else if (type.equals("2")) {
            										intent.setClass(context, NewFriendsDetailsActivity.class);
            										intent.putExtra("nickname", jsonData.getString("nickname"));
            										intent.putExtra("mid", jsonData.getString("mid"));
            										intent.putExtra("city", jsonData.getString("city"));
            										// This copy of the type "2" branch is the only one
            										// of the four in getView that also passes "county"
            										// and "province". The other branches pass just city.
            										intent.putExtra("county", jsonData.getString("county"));
            										intent.putExtra("province", jsonData.getString("province"));
            										intent.putExtra("photo", jsonData.getString("photo"));
            										intent.putExtra("source_type", "1");
            										// The source is a fixed label, and source_type is
            										// "1", whatever the response contains.
            										intent.putExtra("source", "搜索美号");
            										intent.putExtra("verify", jsonData.getString("verify"));
            										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            										context.startActivity(intent);
            									}
            								}else {
            									Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            								}
            							} catch (JSONException e) {
            								// A missing key or a malformed body throws
            								// JSONException from any of the getString/getInt
            								// calls. The stack trace is printed and nothing is
            								// opened.
            								e.printStackTrace();
            							}
            						};
            						
            						@Override
            						public void onFailure(Throwable t, int errorNo,
            								String strMsg) {
            							// A network failure only reaches the base callback, so
            							// nothing is shown and nothing is opened.
            							super.onFailure(t, errorNo, strMsg);
            						}
            					});
            				}
            			}
            		});
				}else{
					// The member's photo path is appended to the server base URL, and FinalBitmap
					// loads it into the avatar.
					bitmap.display(viewHolder.imgUserAvatar, "http://api.server.example/"+ list.get(position).getPhoto());
					
					// The listener here behaves like the one set on the default-avatar branch,
					// except that its type "2" intent carries no county or province.
					viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (list.get(position).getMid().equals(Contacts.mid)) {
								Intent intent = new Intent(context, FriendDetailInfoActivity.class);
								intent.putExtra("flag", "MemberManage");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}else {
								Intent intent = new Intent();
								FinalHttp finalHttp = AppManager.getFianlHttp();
								AjaxParams params = AppManager.getAjaxParams();
								HttpParamsUtil paramsUtil = new HttpParamsUtil();
								paramsUtil.put("mid", Contacts.mid);
								paramsUtil.put("fmid", list.get(position).getMid());
								params.put("p", paramsUtil.getJsonStr());
								System.out.println("params=======>"+params);
								params.put("s", Contacts.session_id);
								finalHttp.post("https://api.server.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
									
									@Override
									public void onSuccess(String result) {
										super.onSuccess(result);
										System.out.println("打印的+===========>"+result);
										try {
											JSONObject jsonObject = new JSONObject(result);
											if (1 == jsonObject.getInt("result")) {
												JSONObject jsonData = jsonObject.getJSONObject("data");
												String type = jsonData.getString("type");
												System.out.println("type======>"+type);
												if (type.equals("1")) {
													intent.setClass(context, FriendDetailInfoActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.putExtra("flag", "Friends");
													intent.putExtra("fmid", list.get(position).getMid());
													context.startActivity(intent);
												}else if (type.equals("2")) {
													intent.setClass(context, NewFriendsDetailsActivity.class);
													intent.putExtra("nickname", jsonData.getString("nickname"));
													intent.putExtra("mid", jsonData.getString("mid"));
													intent.putExtra("city", jsonData.getString("city"));
													intent.putExtra("photo", jsonData.getString("photo"));
													intent.putExtra("source_type", "1");
													intent.putExtra("source", "搜索美号");
													intent.putExtra("verify", jsonData.getString("verify"));
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													context.startActivity(intent);
												}
											}else {
												Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									};
									
									@Override
									public void onFailure(Throwable t, int errorNo,
											String strMsg) {
										super.onFailure(t, errorNo, strMsg);
									}
								});
							}
						}
					});
				}
			} else {
				// Reached when position equals list.size(), which is the single trailing cell
				// getCount adds. getDrawable(int) and setBackground are the reason for the NewApi
				// suppression on getView.
				viewHolder.imgUserAvatar.setBackground(context.getResources().getDrawable(R.drawable.group_add_member));
				viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the add cell opens the group-building screen, passing FLAG so
						// that screen knows it should add members.
						Intent intent = new Intent(context, BuildNewGroupActivity.class);
						intent.putExtra("flag", FLAG);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
        }else {
        	// With five or more members, only positions 0 to 3 show members. Position 4 is the add
        	// cell, because getCount never goes above 5. For example, with 7 members the members
        	// at indices 4 to 6 are not shown.
        	if (position<4) {
        		// Positions under four always have a member here because the list holds at least
        		// five, so list.get cannot go out of range in this branch.
        		if (list.get(position).getMid().equals("10000")) {
        			viewHolder.imgUserAvatar.setBackgroundResource(R.drawable.user_photo);
        			viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					if (list.get(position).getMid().equals(Contacts.mid)) {
        						Intent intent = new Intent(context, FriendDetailInfoActivity.class);
        						intent.putExtra("flag", "MemberManage");
        						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        						context.startActivity(intent);
        					}else {
        						Intent intent = new Intent();
        						FinalHttp finalHttp = AppManager.getFianlHttp();
        						AjaxParams params = AppManager.getAjaxParams();
        						HttpParamsUtil paramsUtil = new HttpParamsUtil();
        						paramsUtil.put("mid", Contacts.mid);
        						paramsUtil.put("fmid", list.get(position).getMid());
        						params.put("p", paramsUtil.getJsonStr());
        						System.out.println("params=======>"+params);
        						params.put("s", Contacts.session_id);
        						finalHttp.post("https://api.server.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
        							
        							@Override
        							public void onSuccess(String result) {
        								super.onSuccess(result);
        								System.out.println("打印的+===========>"+result);
        								try {
        									JSONObject jsonObject = new JSONObject(result);
        									if (1 == jsonObject.getInt("result")) {
        										JSONObject jsonData = jsonObject.getJSONObject("data");
        										String type = jsonData.getString("type");
        										System.out.println("type======>"+type);
        										if (type.equals("1")) {
        											intent.setClass(context, FriendDetailInfoActivity.class);
        											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        											intent.putExtra("flag", "Friends");
        											intent.putExtra("fmid", list.get(position).getMid());
        											context.startActivity(intent);
        										}else if (type.equals("2")) {
        											intent.setClass(context, NewFriendsDetailsActivity.class);
        											intent.putExtra("nickname", jsonData.getString("nickname"));
        											intent.putExtra("mid", jsonData.getString("mid"));
        											intent.putExtra("city", jsonData.getString("city"));
        											intent.putExtra("photo", jsonData.getString("photo"));
        											intent.putExtra("source_type", "1");
        											intent.putExtra("source", "搜索美号");
        											intent.putExtra("verify", jsonData.getString("verify"));
        											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        											context.startActivity(intent);
        										}
        									}else {
        										Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
        									}
        								} catch (JSONException e) {
        									e.printStackTrace();
        								}
        							};
        							
        							@Override
        							public void onFailure(Throwable t, int errorNo,
        									String strMsg) {
        								super.onFailure(t, errorNo, strMsg);
        							}
        						});
        					}
        				}
        			});
        		}else{
        			// This is the same photo URL rule as the branch with fewer members, applied to
        			// the first four members.
        			bitmap.display(viewHolder.imgUserAvatar, "http://api.server.example/"+ list.get(position).getPhoto());
        			
        			viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					if (list.get(position).getMid().equals(Contacts.mid)) {
        						Intent intent = new Intent(context, FriendDetailInfoActivity.class);
        						intent.putExtra("flag", "MemberManage");
        						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        						context.startActivity(intent);
        					}else {
        						Intent intent = new Intent();
        						FinalHttp finalHttp = AppManager.getFianlHttp();
        						AjaxParams params = AppManager.getAjaxParams();
        						HttpParamsUtil paramsUtil = new HttpParamsUtil();
        						paramsUtil.put("mid", Contacts.mid);
        						paramsUtil.put("fmid", list.get(position).getMid());
        						params.put("p", paramsUtil.getJsonStr());
        						System.out.println("params=======>"+params);
        						params.put("s", Contacts.session_id);
        						finalHttp.post("https://api.server.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
        							
        							@Override
        							public void onSuccess(String result) {
        								super.onSuccess(result);
        								System.out.println("打印的+===========>"+result);
        								try {
        									JSONObject jsonObject = new JSONObject(result);
        									if (1 == jsonObject.getInt("result")) {
        										JSONObject jsonData = jsonObject.getJSONObject("data");
        										String type = jsonData.getString("type");
        										System.out.println("type======>"+type);
        										if (type.equals("1")) {
        											intent.setClass(context, FriendDetailInfoActivity.class);
        											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        											intent.putExtra("flag", "Friends");
        											intent.putExtra("fmid", list.get(position).getMid());
        											context.startActivity(intent);
        										}else if (type.equals("2")) {
        											intent.setClass(context, NewFriendsDetailsActivity.class);
        											intent.putExtra("nickname", jsonData.getString("nickname"));
        											intent.putExtra("mid", jsonData.getString("mid"));
        											intent.putExtra("city", jsonData.getString("city"));
        											intent.putExtra("photo", jsonData.getString("photo"));
        											intent.putExtra("source_type", "1");
        											intent.putExtra("source", "搜索美号");
        											intent.putExtra("verify", jsonData.getString("verify"));
        											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        											context.startActivity(intent);
        										}
        									}else {
        										Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
        									}
        								} catch (JSONException e) {
        									e.printStackTrace();
        								}
        							};
        							
        							@Override
        							public void onFailure(Throwable t, int errorNo,
        									String strMsg) {
        								super.onFailure(t, errorNo, strMsg);
        							}
        						});
        					}
        				}
        			});
        		}
			}else {
				// This add cell is always at position 4, because this branch always gives 5 cells.
				viewHolder.imgUserAvatar.setBackground(context.getResources().getDrawable(R.drawable.group_add_member));
				viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, BuildNewGroupActivity.class);
						intent.putExtra("flag", FLAG);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
	
	
	/**
	 * Holds the only child view the row uses, and is cached in the row's tag.
	 */
	private class ViewHolder{
		ImageView imgUserAvatar;
	}
	/**
	 * Makes a standalone getFriendInfo request for a given fmid, with the same "p" and "s"
	 * parameters as the click handlers. Here, though, type "1" opens FriendDetailInfoActivity with
	 * profile extras and the "NewFriends" flag.
	 */
	protected void getFriendDetails(String fmid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=======>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.server.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println("打印的+===========>"+result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Failure handling matches the click handlers: a non-1 result shows "msg" in a
					// toast, and a JSON error is printed.
					if (1 == jsonObject.getInt("result")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String type = jsonData.getString("type");
						System.out.println("type======>"+type);
						if (type.equals("1")) {
							Intent intent = new Intent(context,FriendDetailInfoActivity.class);
							intent.putExtra("nickname", jsonData.getString("nickname"));
							// The response key read here is "rmark", which is passed on as the
							// "remark" extra. If the response lacks that key, getString throws and
							// the activity is not started.
							intent.putExtra("remark", jsonData.getString("rmark"));
							intent.putExtra("city", jsonData.getString("city"));
							intent.putExtra("grade", jsonData.getString("grade"));
							// For type "1" the fmid comes from the response, not from the
							// argument. The type "2" branch below reads "mid" instead.
							intent.putExtra("fmid", jsonData.getString("fmid"));
							intent.putExtra("source", jsonData.getString("source"));
							intent.putExtra("photo", jsonData.getString("photo"));
							intent.putExtra("flag", "NewFriends");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (type.equals("2")) {
							Intent intent = new Intent(context, NewFriendsDetailsActivity.class);
							intent.putExtra("nickname", jsonData.getString("nickname"));
							intent.putExtra("mid", jsonData.getString("mid"));
							intent.putExtra("city", jsonData.getString("city"));
							intent.putExtra("photo", jsonData.getString("photo"));
							intent.putExtra("source_type", "1");
							intent.putExtra("source", "搜索美号");
							intent.putExtra("verify", jsonData.getString("verify"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}else {
						Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				// A network failure is passed on only to the base callback, and no UI is opened.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
