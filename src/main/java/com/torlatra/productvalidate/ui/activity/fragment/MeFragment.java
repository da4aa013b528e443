/*
 * Profile tab that serves as the view side of LoginContract, paired with a LoginPresenter.
 * loadView creates the presenter and the bitmap service. initDatas registers a local broadcast
 * receiver that hands login results to presenter.loginSuccess, and every onResume calls
 * presenter.start. Clicks on the login icon, record row, settings row and exit button each go to
 * one presenter method. The presenter updates the screen through the LoginContract.View methods
 * and requests navigation through intentPage. onDestroy stops ShareSDK and unregisters the
 * receiver.
 */
package com.torlatra.productvalidate.ui.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.bitmap.MBitmapService;
import com.torlatra.productvalidate.common.config.SDCardConfig;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.entity.UserInfo;
import com.torlatra.productvalidate.service.presenter.LoginContract;
import com.torlatra.productvalidate.service.presenter.impl.LoginPresenter;
import com.torlatra.productvalidate.ui.activity.base.BaseFragment;
import com.torlatra.productvalidate.ui.activity.dialog.LoginDialog;
import com.torlatra.productvalidate.ui.weight.CircleImageView;

/**
 * Project Name:Product Validate 
 * ClassName: MeFragment <br/>
 * Description: 我的
 */
public class MeFragment extends BaseFragment implements View.OnClickListener,LoginContract.View{
	private CircleImageView cimage_fragment_me_head;
	private TextView tv_fragment_me_nick;
	private View rel_fragment_me_zs_record,rel_fragment_me_setting,btn_fragment_me_exit,lin_login_icon;
	private ScreenManager sm;
	private Context context;
	private MBitmapService bitmapService;
	private LoginContract.Presenter presenter;
	/**
	 * Registered in initDatas and unregistered in onDestroy, both through the activity context
	 * captured in loadView.
	 */
	private LoginReceiver receiver;
	/**
	 * Stores the string under the "data" argument key, which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static MeFragment newInstance(String data) {
		MeFragment newFragment = new MeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public void showStartView(boolean hasLogin,String headUrl,String nick) {
		// When logged in, the head loads from headUrl, with the default head bitmap passed as both
		// of the last two arguments. When logged out, only the exit button is hidden, and the head
		// and nick are left unchanged.
		if(hasLogin){
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head_pic);
			bitmapService.displayCirImage(cimage_fragment_me_head, headUrl, b, b);
			tv_fragment_me_nick.setText(nick);
			btn_fragment_me_exit.setVisibility(View.VISIBLE);
		}else {
			btn_fragment_me_exit.setVisibility(View.INVISIBLE);
			}
		
	}

	@Override
	public void showUserInfo(UserInfo info) {
		// The default head picture is decoded again on each call and passed twice, as in
		// showStartView.
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_head_pic);
		bitmapService.displayCirImage(cimage_fragment_me_head, info.getHeadUrl(), b, b);
		tv_fragment_me_nick.setText(info.getNickname());
		btn_fragment_me_exit.setVisibility(View.VISIBLE);
	}


	@Override
	public void clearLoginView() {
//		清空数据
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_head_pic);
		// Resets the head and nick only; the exit button's visibility is left to LoginBtnStatus.
		cimage_fragment_me_head.setImageBitmap(b);
		tv_fragment_me_nick.setText(context.getResources().getString(R.string.loginNotice));
		
	}
	
	@Override
	public void LoginBtnStatus(boolean hasLogin) {
		if(hasLogin){
			btn_fragment_me_exit.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the button's space in the layout, so nearby views
			// do not shift.
			btn_fragment_me_exit.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void showToast(String content, int duration) {
		Toast.makeText(context, content, duration).show();
	}
	@Override
	public void showLoginDialog() {
		LoginDialog loginDialog =new LoginDialog(context);
		loginDialog.show();
	}
	@Override
	public boolean isActive() {
		// True only while the fragment is attached to an activity.
		return isAdded();
	}
	@Override
	public void intentPage(Class c, Intent data, boolean needForRes,
			int reqCode) {
		// The intent's target is replaced with c, so data must not be null and any component
		// already set in it is overwritten.
		data.setClass(context, c);
		if(needForRes){
		// With needForRes, the result comes back to this fragment's onActivityResult under
		// reqCode; otherwise the page starts from the context and returns no result.
		startActivityForResult(data,reqCode);
		}
		else{
			context.startActivity(data);
		}
	}
	
	
	@Override
	public void setPresenter(LoginContract.Presenter presenter) {
		// A null presenter is ignored, so the one created in loadView is kept.
		if(presenter != null){
		this.presenter = presenter;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container,
				savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including returns from pages opened through intentPage. It relies
		// on loadView having created the presenter.
		presenter.start();
	}

	@Override
	public View loadView(LayoutInflater inflater) {
		context = getActivity();
		sm = new ScreenManager(context);
		// Built from the shared MBitmapService instance, the context and the image cache path
		// given by SDCardConfig.
		bitmapService=MBitmapService.create(MBitmapService.getInstance(context), context, SDCardConfig.getImageCachePath(context));
			// The presenter gets the application context plus this fragment as its view.
			presenter=new LoginPresenter(context.getApplicationContext(),this);
		return inflater.inflate(R.layout.fragment_me, null);
	}

	@Override
	public void findViews(View view) {
		cimage_fragment_me_head = (CircleImageView) view
				.findViewById(R.id.cimage_fragment_me_head);
		tv_fragment_me_nick = (TextView) view
				.findViewById(R.id.tv_fragment_me_nick);
		rel_fragment_me_zs_record = view.findViewById(R.id.rel_fragment_me_zs_record);
		rel_fragment_me_setting = view.findViewById(R.id.rel_fragment_me_setting);
		btn_fragment_me_exit = view.findViewById(R.id.btn_fragment_me_exit);
		lin_login_icon = view.findViewById(R.id.lin_login_icon);
	}

	@Override
	public void initDatas() {
		registerBroadCast();
	}
	/**
	 * @Description: 注册监听广播
	 */
	private void registerBroadCast() {
		receiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action sent through LocalBroadcastManager in this
		// process reach the receiver.
		filter.addAction("com.echo.login.receiver.information");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}
	@Override
	public void initListener() {
			// All four views share onClick, which tells them apart by id.
			rel_fragment_me_zs_record.setOnClickListener(this);
			rel_fragment_me_setting.setOnClickListener(this);
			btn_fragment_me_exit.setOnClickListener(this);
			lin_login_icon.setOnClickListener(this);
	}

	@Override
	public void initTitleBar(View view) {
		View rel_title_bar = view.findViewById(R.id.rel_title_bar);
		sm.RelativeLayoutParams(rel_title_bar, 0, 35, 0, 0, 0, 0);
		TextView tv_title_bar_title = (TextView) view
				.findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText(context.getResources().getString(
				R.string.home_bottom_bar_me));
	}

	@Override
	public void screenMatch(View view) {

	
	}
	
	public void onDestroy() {
		super.onDestroy();
		// ShareSDK is stopped whenever this fragment is destroyed, before the receiver registered
		// in registerBroadCast is removed.
		ShareSDK.stopSDK();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		// Each id maps to one presenter call; any other id does nothing.
		switch (v.getId()) {
		case R.id.lin_login_icon:
			presenter.login();
			break;
		case R.id.rel_fragment_me_zs_record:
			presenter.intentTraceReRecord();
			break;
		case R.id.rel_fragment_me_setting:
			presenter.intentSettingPage(); 
			break;
		case R.id.btn_fragment_me_exit:	
			presenter.logOut();
			break;
		default:
			break;
		}
	}


	/**
	 * ClassName: LoginReceiver <br/>
	 * Description: 授权登录之后返回的信息的广播
	 */
	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The whole broadcast intent goes to the presenter unparsed.
			presenter.loginSuccess(intent);
		}
	}

}
