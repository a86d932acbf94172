/*
 * Shows the assistant's chat screen. onCreate finds the list and two buttons, makes this activity
 * the buttons' click handler, then reads every stored Secretary row from the local xUtils
 * database. Each row is copied into a display list that feeds a SecretaryChatAdapter. The two
 * buttons open the usage intro screen and the help center. initView must run before setListener,
 * because setListener uses the buttons it finds.
 */
package com.cydanex.secretary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.SecretaryChatAdapter;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Secretary;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SecretaryActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvSecretaryChat;
	private Button btIntro;
	private Button btHelpCenter; // 帮助中心

	private SecretaryChatAdapter adapter;

	/**
	 * Database handle built once per activity instance from the application's shared DAO config;
	 * loadSecretaryNote queries it on the main thread during onCreate.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance()
			.getDaoConfig());

	/**
	 * Display rows filled by loadSecretaryNote; it only appends, so loading a second time would
	 * duplicate every entry.
	 */
	private List<Secretary> listSecretary = new ArrayList<Secretary>();

	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary);
		initTitleBar("小秘书", -1);

		// Order matters: the views must be found before listeners attach and before the load sets
		// the adapter on lvSecretaryChat.
		initView();

		setListener();

		loadSecretaryNote();

	}

	private void setListener() {
		btIntro.setOnClickListener(this);
		btHelpCenter.setOnClickListener(this);
	}

	private void initView() {
		lvSecretaryChat = (ListView) findViewById(R.id.lvSecretaryChat);
		btIntro = (Button) findViewById(R.id.btIntro);
		btHelpCenter = (Button) findViewById(R.id.btHelpCenter);
	}

	private void loadSecretaryNote() {


		// Each stored row's type decides which fields are copied: "single" keeps abstracts, date,
		// photo, source and title; "rich" keeps date, list, photo, source and title; any other
		// type keeps only the title and is relabelled "normal".
		try {
			List<Secretary> list = db.selector(Secretary.class)
					.findAll();

			// 判定读出来的内容是否有数据
			if (list == null) {
				return;
			}

			for (int i = 0; i < list.size(); i++) {
				Secretary secretary = new Secretary();

				if (list.get(i).getType().equals("single")) {
					secretary.setAbstracts(list.get(i).getAbstracts());
					secretary.setDate(list.get(i).getDate());
					secretary.setPhoto(list.get(i).getPhoto());
					secretary.setSource(list.get(i).getSource());
					secretary.setType("single");
					secretary.setTitle(list.get(i).getTitle());
					listSecretary.add(secretary);

				} else if (list.get(i).getType().equals("rich")) {
					secretary.setDate(list.get(i).getDate());
					secretary.setList(list.get(i).getList());
					secretary.setPhoto(list.get(i).getPhoto());
					secretary.setType("rich");
					secretary.setSource(list.get(i).getSource());
					secretary.setTitle(list.get(i).getTitle());
					listSecretary.add(secretary);

				} else {
					secretary.setTitle(list.get(i).getTitle());
					secretary.setType("normal");
					listSecretary.add(secretary);

				}

				// The adapter is rebuilt and set after each row, so once the loop ends the list
				// shows every copied row; with zero rows no adapter is ever set.
				adapter = new SecretaryChatAdapter(listSecretary,
						getApplicationContext());

				lvSecretaryChat.setAdapter(adapter);

			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btIntro: // 使用介绍
			intent.setClass(context, MeiNvHuiIntroActivity.class);
			startActivity(intent);
			break;
		case R.id.btHelpCenter: // 帮助中心
			intent.setClass(context, SecretaryHelpCenterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
