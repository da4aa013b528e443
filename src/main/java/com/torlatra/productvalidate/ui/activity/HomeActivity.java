/*
 * Runs the main screen: a RadioGroup of four tabs swaps fragments inside R.id.activity_content,
 * and the scanner image opens ScannerActivity when the network is up, otherwise it shows a toast.
 * The chosen tab index lives in position. setTabSelection hides every fragment created so far,
 * then adds or shows the chosen one, all in one transaction. Only the index survives recreation,
 * since onSaveInstanceState drops the saved fragments and onRestoreInstanceState rebuilds the tab.
 * Two back presses within two seconds call exitApplication.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.LanguageUtil;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.NetWorkHelper;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.ui.activity.base.BaseFragmentActivity;
import com.torlatra.productvalidate.ui.activity.fragment.ActiveFragment;
import com.torlatra.productvalidate.ui.activity.fragment.DiscoverFragment;
import com.torlatra.productvalidate.ui.activity.fragment.MeFragment;
import com.torlatra.productvalidate.ui.activity.fragment.TopFragment;

public class HomeActivity extends BaseFragmentActivity {
	
	private ImageView image_home_scanner; 

	private DiscoverFragment discoverFragment;
	private ActiveFragment activeFragment;
	private TopFragment topFragment;
	private MeFragment meFragment;
	
	private Context context;
	
	private RadioGroup rg_home_tab;
	
	private FragmentManager fragmentManager;
	/**
	 * Index of the visible tab, 0 to 3 in the order rb_tab1 to rb_tab4, saved under the "position"
	 * bundle key.
	 */
	private int position = 0;
	/**
	 * Starts at 0, so the first back press always falls far outside the two-second window and only
	 * shows the toast.
	 */
	private long startTimeMillis; //开始时间毫秒数
	private ScreenManager sm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int loadView() {
		// loadView also sets context and sm, which the toasts and screenMatch use, so it has to
		// run before them.
		context = this;
		sm = new ScreenManager(context);
		return R.layout.activity_home_new;
	}

	@Override
	public void findViews() {
		
		rg_home_tab = (RadioGroup)findViewById(R.id.rg_home_tab);
		image_home_scanner = (ImageView) findViewById(R.id.image_home_scanner);
		
	}

	@Override
	public void initDatas() {
	    LogUtil.d("echoLbs", "language:"+LanguageUtil.getLanguage(getApplicationContext()));
        LogUtil.d("echoLbs", "country:"+LanguageUtil.getCountry(getApplicationContext()));
	}

	@Override
	public void initListener() {
		//点击扫描按钮
		image_home_scanner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Skipped once the activity is finishing, so a late click cannot start the scanner
				// over a closing screen.
				if(!isFinishing()){
	                if(NetWorkHelper.isNetworkAvailable(getApplicationContext())){
					    //跳转到相机
					    Intent intent = new Intent(HomeActivity.this, ScannerActivity.class);
	                    startActivity(intent);
	                    HomeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	                }else{
	                    Toast.makeText(HomeActivity.this, context.getResources().getString(R.string.toast_net_exception), Toast.LENGTH_SHORT).show();
	                }
				}
			}
		});
	}

	@Override
	public void setFragment() {
		// fragmentManager must be set before the first setTabSelection call, which shows the tab
		// held in position (0 on a fresh start).
		fragmentManager = getSupportFragmentManager();
		setTabSelection(position);
		
		rg_home_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_tab1://首页  
						position = 0;
						break;
					case R.id.rb_tab2://发现
						position = 1;
						break;
					case R.id.rb_tab3://排行
						position = 2;
						break;
					case R.id.rb_tab4://我的
						position = 3;
						break;
					// An unknown id leaves position unchanged, so the call below just shows the
					// current tab again.
					default:
						break;
				}
				setTabSelection(position);
			}
		});
	}
	
	/**
	 * 设置底部选中的tab
	 * @param position
	 */
	private void setTabSelection(int position) {
		// Each fragment is created only on its first selection and then kept in its field, so
		// later switches only hide and show. Example: choosing tabs 0, 2, 0 gives add(active),
		// then hide(active) and add(top), then hide(active, top) and show(active).
		if(!isFinishing()){			
			this.position = position;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			//activity_content : 要切换成fragment的控件 
			switch (position) {
				case 0://首页
					if(activeFragment == null){
						activeFragment = ActiveFragment.newInstance("homeAllLive");
						transaction.add(R.id.activity_content, activeFragment);
					}else{
						transaction.show(activeFragment);
					}
					break;
				case 1://发现
					if(discoverFragment == null){
						discoverFragment = DiscoverFragment.newInstance("homeDiscover");
						transaction.add(R.id.activity_content, discoverFragment);
					}else{
						transaction.show(discoverFragment);
					}
					break;
				case 2://排行
					if(topFragment == null){
						topFragment = TopFragment.newInstance("homeTop");
						transaction.add(R.id.activity_content, topFragment);
					}else{
						transaction.show(topFragment);
					}
					break;
				case 3://我
					if(meFragment == null){
						meFragment = MeFragment.newInstance("homeMe");
						transaction.add(R.id.activity_content, meFragment);
					}else{
						transaction.show(meFragment);
					}
					break;
			}
			// commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
			// after onSaveInstanceState; in that case the switch may be lost.
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Only fragments already created are hidden; a null field is a tab never opened.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (activeFragment != null) {
			transaction.hide(activeFragment);
		}
		if (topFragment != null) {
			transaction.hide(topFragment);
		}
		if (discoverFragment != null) {
			transaction.hide(discoverFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// getInt gives 0 if the key is missing. After recreation the fragment fields are null, so
		// a fresh fragment is added for the saved tab; this needs fragmentManager from
		// setFragment.
		position = savedInstanceState.getInt("position");
		setTabSelection(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the views' state, the checked tab among them. The fragments' state is dropped:
		// setFragment adds the tabs anew, so restored copies would stand beside them.
		super.onSaveInstanceState(outState);
		outState.remove("android:support:fragments");
		outState.putInt("position", position);
	}

	@Override
	public void screenMatch() {
		// Needs the views from findViews and the object from loadView, so both must have run
		// first.
		sm.RelativeLayoutParams(rg_home_tab, 0f, 53f, 0f, 0f, 0f, 0f);
		rg_home_tab.setPadding(0, sm.changeDipHeight(8), 0, 0);
		sm.RelativeLayoutParams(image_home_scanner, 49f, 49f, 0f, 0f, 0f, 2f);
	}

	/**
	 * 连续点击back退出 
	 */
	@Override
	public void onBackPressed() {
		// 获取当前时间毫秒数
		long endTimeMillis = System.currentTimeMillis();
		// Example: presses at 10,000 ms and 11,500 ms are 1,500 apart, under 2,000, so the app
		// exits. A press at 12,500 ms instead shows the toast again and restarts the window.
		if (endTimeMillis - startTimeMillis < 2000) {//两秒内按两次back,就退出
			exitApplication();//真正退出
		} else {
			Toast.makeText(context, getResources().getString(R.string.toast_click_second_exit), Toast.LENGTH_SHORT).show();
			//重新计时
			startTimeMillis = endTimeMillis;
		}
	}
	
}
