/*
 * Shows a search bar that switches between a static label and an editable field. Tapping the bar
 * reveals the field, focuses it, raises the keyboard and shows a transparent overlay; tapping the
 * overlay reverses each of those steps. The cancel text closes the activity. One onClick handles
 * each registered view by its id.
 */
package com.cydanex.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.umeng.analytics.MobclickAgent;

public class ChatNotePersonActivity extends BaseActivity implements
		IActivity,View.OnClickListener{
	private LinearLayout llSearchChatNote;
	private EditText etSearchChatNote;
	private TextView tvSearchChatNote;
	private TextView tvCancel;
	private RelativeLayout rlTransparent;
	private View viewTransparent;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatnote);
		initView();
		setLisener();
	}

	@Override
	public void initView() {
		llSearchChatNote = (LinearLayout)findViewById(R.id.llSearchChatNote);
		etSearchChatNote = (EditText)findViewById(R.id.etSearchChatNote);
		tvSearchChatNote = (TextView)findViewById(R.id.tvSearchChatNote);
		tvCancel = (TextView)findViewById(R.id.tvCancel);
		rlTransparent = (RelativeLayout)findViewById(R.id.rlTransparent);
		viewTransparent = findViewById(R.id.viewTransparent);
	}

	@Override
	public void setLisener() {
		llSearchChatNote.setOnClickListener(this);
		// The edit text is registered too, but its id has no case in onClick, so a tap on it falls
		// through to default.
		etSearchChatNote.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		viewTransparent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSearchChatNote:
			Debuger.log_w("onClick","llSearchChatNote");
			tvSearchChatNote.setVisibility(View.GONE);
			etSearchChatNote.setVisibility(View.VISIBLE);
			// Focus is requested inside showImm before the keyboard is toggled, so typed input
			// goes to this field.
			showImm(etSearchChatNote);
			// The overlay takes the next outside tap, which closes the search field again.
			viewTransparent.setVisibility(View.VISIBLE);
			break;
		case R.id.tvCancel:
			finish();
			break;
		case R.id.viewTransparent:
			viewTransparent.setVisibility(View.GONE);
			etSearchChatNote.setVisibility(View.GONE);
			tvSearchChatNote.setVisibility(View.VISIBLE);
			hideImm();
			break;

		default:
			break;
		}
	}
	
     
    //显示软键盘  
    private void showImm(View v){  
        v.requestFocus();  
        InputMethodManager imm = (InputMethodManager) v.getContext()  
                .getSystemService(Context.INPUT_METHOD_SERVICE);  
        // toggleSoftInput flips the current keyboard state, so it opens the keyboard only if it is
        // hidden at that moment.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
    }  
    
   //隐藏软键盘  
    private void hideImm(){    
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        // Hides the keyboard through the search field's window token, which belongs to the same
        // window as the rest of this screen.
        imm.hideSoftInputFromWindow(etSearchChatNote.getWindowToken(), 0);  
    }  

}
