/*
 * Settings screen with three toggles for push notifications, vibration and sound. Each starts from
 * a shared-preferences flag that defaults to true. Each change is written back with commit,
 * mirrored into the chat settings model from DemoHelper, and confirmed with a toast. The push
 * toggle also starts or stops JPush and hands the chat options back to EMChatManager. Turning
 * sound on also raises the ring stream volume.
 */
package cn.com.minovio.child.module.classes.message;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.easemob.chatui.DemoHelper;
import cn.com.easemob.chatui.DemoModel;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.PushHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

public class MessageConfigActivity extends RefreshableActivity {
	private boolean status = true;

	// 震动、声音
	private boolean statushake = true;
	private boolean statusounds = true;

	/**
	 * These mirror the three AudioManager ringer mode values: 0 silent, 1 vibrate, 2 normal.
	 */
	public static final int RINGER_MODE_SILENT = 0;
	public static final int RINGER_MODE_VIBRATE = 1;
	public static final int RINGER_MODE_NORMAL = 2;
	public int vibrate_setting = -1;

	private ToggleButton mTb_Push;
	private ToggleButton mTb_shack;
	private ToggleButton mTb_sounds;
	private AudioManager audio;

	private DemoModel settingsModel;
	private EMChatOptions chatOptions;
	private SharedPreferences sp;

	
	@Override
	protected int getTitleId() {
		return R.string.user_message_config;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message_config;
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = Helper.getSharedPreferences(getContext());
		// All three keys default to true, so a user who has never changed them sees every toggle
		// on.
		status = sp.getBoolean("push_status", true);
		statushake=sp.getBoolean("shake_status", true);
		statusounds=sp.getBoolean("sounds_status", true);
		
		 // Kept for the sound toggle, which sets the ring stream volume when sound is switched on.
		 audio =(AudioManager) this.getSystemService(this.AUDIO_SERVICE);
		 
		settingsModel = DemoHelper.getInstance().getModel();
		chatOptions = EMChatManager.getInstance().getChatOptions();
		mTb_Push = (ToggleButton) this.findViewById(R.id.push_btn);
		// The initial state is set before the listener is attached, so restoring it writes no
		// preferences and shows no toast.
		mTb_Push.setChecked(status);
		mTb_Push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putBoolean("push_status",
						isChecked);
				// This is set on every change, on or off, and records that the push setting has
				// been chosen on this screen.
				spEditor.putBoolean("is_set_push", true);
				// commit writes synchronously, so the new value is stored before push is started
				// or stopped below.
				spEditor.commit();
				if (isChecked) {
					PushHelper.initPush(getApplicationContext());
					Toast.makeText(getBaseContext(), "通知栏已打开",
							Toast.LENGTH_SHORT).show();
					settingsModel.setSettingMsgNotification(true);
				} else {
					JPushInterface.stopPush(getApplicationContext());
					settingsModel.setSettingMsgNotification(false);
					Toast.makeText(getBaseContext(), "通知栏已关闭",
							Toast.LENGTH_SHORT).show();
				}
				// The options object fetched in onCreate is passed back to the chat manager after
				// each push change.
				EMChatManager.getInstance().setChatOptions(chatOptions);
			}
		});

		// 震动
		mTb_shack = (ToggleButton) this.findViewById(R.id.btn_shake);
		mTb_shack.setChecked(statushake);
		mTb_shack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putBoolean("shake_status",
						isChecked);
				spEditor.commit();
				
				if (isChecked) {
					settingsModel.setSettingMsgVibrate(true);
					Toast.makeText(getBaseContext(), "震动已打开",
							Toast.LENGTH_SHORT).show();
				} else {
				 settingsModel.setSettingMsgVibrate(false);
					Toast.makeText(getBaseContext(), "震动已关闭",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		// 声音
		mTb_sounds = (ToggleButton) this.findViewById(R.id.btn_sounds);
		mTb_sounds.setChecked(statusounds);
		mTb_sounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putBoolean("sounds_status",
						isChecked);
				spEditor.commit();
				
				if (isChecked) {
					
					// This sets the ring stream to the absolute volume index 5, with flags 0 so no
					// system volume UI appears. Switching sound off only clears the model flag and
					// leaves the volume unchanged.
					audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
					settingsModel.setSettingMsgSound(true);
					Toast.makeText(getBaseContext(), "声音已打开",
							Toast.LENGTH_SHORT).show();
					
				} else {
					settingsModel.setSettingMsgSound(false);
					Toast.makeText(getBaseContext(), "声音已关闭",
							Toast.LENGTH_SHORT).show();
				}
				

				
			}
		});
		
	}
	
}
