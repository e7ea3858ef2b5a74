/*
 * Abstract base for robot pages. It forwards the base activity's layout, title, page-name and
 * fragment hooks to its own abstract methods, and leaves the page content to initContentView. It
 * registers on the event bus in initView and unregisters in onDestroy. The left title button shows
 * the robot's play state: an animated icon while playing and a static one otherwise. The icon is
 * refreshed on resume and on two robot events, and tapping it either opens the current audio or
 * posts a pause-control event.
 */
package com.ks.kaishustory.pages.robot;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.event.robot.RobotAudioStateChangeEvent;
import com.ks.kaishustory.event.robot.RobotPauseControlEvent;
import com.ks.kaishustory.event.robot.RobotRefreshPlayIconEvent;
import com.ks.kaishustory.utils.BusProvider;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseRobotCommonAudioActivity extends KSAbstractActivity {

	/**
	 * Set in initGlobalTitle; it stays null when the layout has no left title button, and
	 * freshPlayingIcon then does nothing.
	 */
	private ImageView mAudioPlayIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	//-----------------------  override fuction span  ---------------------

	/**
	 * 设置全局标题名。
	 * @return  title name string.
	 */
	protected abstract String getMidTitleName();
	
	//---------------    完善自 BaseActivity 方法获取的属性  start  ---------------
	/**
	 * 设置布局文件。
	 * @return layoutResourceId
	 */
	protected abstract int getLayoutResourceId();
	
	protected abstract String getUmPageRealName();
	
	/**
	 * Each base-class hook here only forwards to the matching abstract method, so subclasses
	 * supply the values.
	 */
	@Override
	protected int getLayoutResId() {
		return getLayoutResourceId();
	}
	
	@Override
	protected boolean isFragmentContainer() {
		return isFragmentPage();
	}
	
	@Override
	protected String getTitleName() {
		return getMidTitleName();
	}
	
	@Override
	protected String getUmPageName() {
		return getUmPageRealName();
	}
	//---------------    完善自 BaseActivity 方法获取的属性  end    ---------------

	protected abstract boolean isFragmentPage();
	protected abstract void initContentView(Bundle data);
	
	/**
	 * 设置一级界面的标题。
	 */
	protected void setTitle(String title) {
		TextView tv = (TextView)findViewById(R.id.tv_title);
		if (tv != null) {
			tv.setText(title);
		}
	}
	
	@Override
	protected void initView(Bundle data) {
		// Registration comes before the title and content are built, so the subscribers below
		// receive events from the start; onDestroy undoes it.
		BusProvider.getInstance().register(this);
		
		initGlobalTitle();
		initContentView(data);
	}
	
	/**
	 * 初始化一级界面的全局标题。
	 */
	private void initGlobalTitle() {
		TextView tv = (TextView)findViewById(R.id.tv_title);
		if (tv != null) {
			tv.setText(getMidTitleName());
		}
		
		mAudioPlayIcon = (ImageView)findViewById(R.id.iv_title_left_btn);
		if (mAudioPlayIcon != null) {
			mAudioPlayIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When the robot has a source, tapping opens the current audio; otherwise a
					// pause-control event is posted on the bus.
					if (RobotDeviceUtil.isRobotHasSource()) {
						RobotAppControl.jumpToNowAudio();
					} else {
						BusProvider.getInstance().post(new RobotPauseControlEvent());
					}
				}
			});
		}
	}
	
	//----------------   注册事件响应    start  -----------------
	@Subscribe  
	public void onEventPlayState(RobotAudioStateChangeEvent event) {
		freshPlayingIcon();
	}
	
	@Subscribe  
	public void onEventFreshPlayIcon(RobotRefreshPlayIconEvent event) {
		freshPlayingIcon();
	}
	//----------------   注册事件响应    end    -----------------
	
	private void freshPlayingIcon() {
		if (mAudioPlayIcon == null) {
			return;
		}
		
		// The cast relies on robot_nv_anim being an animation list. start is needed because the
		// drawable does not run by itself once it is set.
		if (RobotDeviceUtil.isRobotPlaying()) {
			AnimationDrawable curDrawable = (AnimationDrawable)ContextCompat.getDrawable(getContext(), R.drawable.robot_nv_anim);
			mAudioPlayIcon.setImageDrawable(curDrawable);
			curDrawable.start();
		} else {
			Drawable curDrawable = ContextCompat.getDrawable(getContext(), R.drawable.robot_nv_play);
			mAudioPlayIcon.setImageDrawable(curDrawable);
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();

		// The icon is re-synced on every resume, since the play state may change while the page is
		// hidden.
		freshPlayingIcon();
	}
	
	@Override
	protected void onDestroy() {
		// The page is unregistered before super.onDestroy, so no event handler runs on a torn-down
		// page.
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}
	
}
