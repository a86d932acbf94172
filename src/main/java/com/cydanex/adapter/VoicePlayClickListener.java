/*
 * Plays a voice message's local file when its icon is clicked, with one playback at a time across
 * all instances through the static isPlaying and currentPlayListener. onClick first stops whatever
 * is playing, and a second click on the same message only stops it. playVoice starts the
 * MediaPlayer, records the message id on the activity and animates the icon. stopPlayVoice undoes
 * all of that and redraws the adapter. The activity passed in must be a ChatActivity, since
 * setPlayMsgId casts to it.
 */
package com.cydanex.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.cydanex.R;
import com.cydanex.chat.ChatActivity;
import com.cydanex.utils.ToastUtil;

import java.io.File;

/**
 * 点击播放语音消息：用MediaPlayer播放语音的本地文件，播放时图标显示动画。
 * 同一时间只播放一条，正在播放的消息id记在所在界面的playMsgId中。
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * Shared by every instance: true from a successful start until stopPlayVoice, and always set
	 * together with currentPlayListener.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private VoiceMessageBody voiceBody;
	private ImageView voiceIconView;
	private ImageView ivUnreadVoice;
	private BaseAdapter adapter;
	protected Activity activity;
	private AnimationDrawable voiceAnimation = null;
	private MediaPlayer mediaPlayer = null;

	/**
	 * The message body must be a VoiceMessageBody, or the cast in the constructor throws.
	 */
	public VoicePlayClickListener(EMMessage message, ImageView v, ImageView ivUnreadVoice,
			BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		this.voiceBody = (VoiceMessageBody) message.getBody();
		this.voiceIconView = v;
		this.ivUnreadVoice = ivUnreadVoice;
		this.adapter = adapter;
		this.activity = activity;
	}

	/**
	 * 记下所在界面正在播放的消息id(适配器据此显示播放动画)
	 */
	protected void setPlayMsgId(String msgId) {
		((ChatActivity) activity).playMsgId = msgId;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// The ids are compared before stopping because stopPlayVoice sets currentPlayListener
			// to null.
			boolean same = message.getMsgId().equals(currentPlayListener.message.getMsgId());
			currentPlayListener.stopPlayVoice();
			// 再次点击正在播放的语音为停止
			if (same) {
				return;
			}
		}
		String filePath = voiceBody.getLocalUrl();
		// Only the downloaded local file is played; a null or missing path shows a toast instead.
		if (filePath != null && new File(filePath).exists()) {
			playVoice(filePath);
		} else {
			ToastUtil.showToastbyString(activity, "语音文件不存在");
		}
	}

	public void playVoice(String filePath) {
		// The id is set before preparing; if anything below throws, the catch clears it again.
		setPlayMsgId(message.getMsgId());
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare() is synchronous and blocks the click thread until the file is ready to
			// play.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			// Shared state is set only after prepare succeeds, so a failed prepare leaves
			// isPlaying false and no stale currentPlayListener behind.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();
			// 收到的语音播放后标记为已听
			if (message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
				message.setListened(true);
				// ivUnreadVoice may be null for rows that have no unread marker.
				if (ivUnreadVoice != null) {
					ivUnreadVoice.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing and nulling the player means a later stopPlayVoice skips it.
			mediaPlayer.release();
			mediaPlayer = null;
			setPlayMsgId(null);
		}
	}

	private void showAnimation() {
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIconView.setImageResource(R.anim.voice_from_icon);
		} else {
			voiceIconView.setImageResource(R.anim.voice_to_icon);
		}
		// The cast expects the two anim resources to be AnimationDrawable frame lists.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	public void stopPlayVoice() {
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}
		// Puts back the still icon that matches the message direction, so the row stops looking as
		// if it is playing.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		currentPlayListener = null;
		setPlayMsgId(null);
		// Redraws the list after playMsgId has been cleared.
		adapter.notifyDataSetChanged();
	}
}
