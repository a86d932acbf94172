package com.cydanex;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.my.PerfectInfoActivity;
import com.cydanex.utils.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;


import apiserver.ApiServer;

public class ThirdLoginTest extends AppTestCase {

	/**
	 * xUtils keeps the first test's Application (x.Ext.init sets it once) and its open databases in
	 * statics, so the app's databases would live in the first test's data folder while the app looks
	 * for them in this test's: start from this test's folder, as a new process would.
	 */
	/** Taps 微信登录; an openid bound to nobody leads to binding a phone. */
	private ThirdRegistActivity signInUnbound(LoginActivity login) throws Exception {
		tap(login, R.id.btnWeixinLogin);
		return next(login, ThirdRegistActivity.class);
	}

	/** Enters the phone and the SMS code the server sent, and goes on. */
	private void bindPhone(ThirdRegistActivity bind, final String phone) throws Exception {
		type(bind, R.id.etPhoneNumber, phone);
		tap(bind, R.id.tvVeriCode);
		waitFor(() -> server.lastCode(phone) != null);
		type(bind, R.id.etVeriCode, server.lastCode(phone));
		tap(bind, R.id.btnNextRegist);
	}

	@Test
	public void unboundSignInMakesAccountForNewPhone() throws Exception {
		LoginActivity login = next(start(LoadingActivity.class), LoginActivity.class);
		ThirdRegistActivity bind = signInUnbound(login);
		bindPhone(bind, "13800000030");
		ThirdRegistTwiceActivity password = next(bind, ThirdRegistTwiceActivity.class);
		type(password, R.id.etPassword, "123");
		type(password, R.id.etPasswordTwice, "123");
		tap(password, R.id.btnOk);
		assertEquals("错误:密码为6-25位字符", ((TextView) password.findViewById(R.id.tvPasswordError)).getText().toString());
		type(password, R.id.etPassword, "secret1");
		type(password, R.id.etPasswordTwice, "secret1");
		tap(password, R.id.btnOk);
		next(password, PerfectInfoActivity.class);
		assertEquals(Contacts.mid, server.sessions.get(Contacts.session_id));
		assertEquals("13800000030", x.getDb(CydaNexApplication.daoConfig).findById(User.class, 1).getPhone());
	}

	@Test
	public void boundSignInLogsIn() throws Exception {
		ApiServer.Member m = server.newMember("13800000031", "86", "secret1");
		LoginActivity login = next(start(LoadingActivity.class), LoginActivity.class);
		m.openid = signInUnbound(login).getIntent().getStringExtra("openid");
		m.type = "1";
		tap(login, R.id.btnWeixinLogin);
		next(login, MainActivity.class);
		assertEquals(m.mid, Contacts.mid);
	}

	@Test
	public void phoneWithAccountBindsAndKeepsItsDatabase() throws Exception {
		ApiServer.Member m = server.newMember("13800000032", "86", "secret1");
		// logged in by phone here before, then logged out (MySettingActivity deletes these, opens LoginActivity)
		LoginActivity login = next(start(LoadingActivity.class), LoginActivity.class);
		type(login, R.id.etPhoneNumber, "13800000032");
		type(login, R.id.etPassword, "secret1");
		tap(login, R.id.btnLogin);
		next(login, MainActivity.class);
		FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/userInfo.xml");
		FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/isExitLogin.xml");
		Contacts.mid = "";
		Contacts.session_id = "";
		ThirdRegistActivity bind = signInUnbound(start(LoginActivity.class));
		bindPhone(bind, "13800000032");
		next(bind, MainActivity.class);
		assertEquals(m.mid, Contacts.mid);
		assertEquals(bind.getIntent().getStringExtra("openid"), m.openid);
		assertEquals(1, x.getDb(CydaNexApplication.daoConfig).selector(User.class).count());
		next(start(LoadingActivity.class), MainActivity.class);
	}
}
