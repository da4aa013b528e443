/*
 * Shows an activity home screen: an address header filled from a location lookup, a banner and an
 * ad image, sign-in and fortune game entries, and a grid of activities. It acts as the
 * ActiveConstract.View side, with an ActivePresenter created in loadView taking clicks and
 * lifecycle calls. loadView sets up context, caches, the toast and the presenter; findViews,
 * initDatas and initListener wire the widgets; methods such as refreshResUI, showAddress and
 * parseGoogleMapAddress update the screen. Login state lives in the "userInfo" cache group,
 * written by saveUserInfo and read by checkIn and tryYourLuck. A local broadcast receiver forwards
 * login results to the presenter, and the two game icons animate only while the fragment is
 * resumed and not hidden.
 */
package com.torlatra.productvalidate.ui.activity.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.bitmap.MBitmapService;
import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.common.config.SDCardConfig;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.common.util.LanguageUtil;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.NetWorkHelper;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.entity.ActiveInfo;
import com.torlatra.productvalidate.entity.City;
import com.torlatra.productvalidate.entity.HomeActiveInfo;
import com.torlatra.productvalidate.entity.UserInfo;
import com.torlatra.productvalidate.entity.googleMap.GoogleMapRes;
import com.torlatra.productvalidate.entity.googleMap.GoogleMapResInfoBrief;
import com.torlatra.productvalidate.service.presenter.ActiveConstract;
import com.torlatra.productvalidate.service.presenter.impl.ActivePresenter;
import com.torlatra.productvalidate.service.tools.AMapLBS;
import com.torlatra.productvalidate.ui.activity.CityActivity;
import com.torlatra.productvalidate.ui.activity.WebViewActivity;
import com.torlatra.productvalidate.ui.activity.WebViewPostActivity;
import com.torlatra.productvalidate.ui.activity.base.BaseFragment;
import com.torlatra.productvalidate.ui.activity.dialog.LoginDialog;
import com.torlatra.productvalidate.ui.adapter.ActiveGvAdapter;
import com.torlatra.productvalidate.ui.weight.MyGridView;
import com.torlatra.productvalidate.ui.weight.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ActiveFragment extends BaseFragment implements
		View.OnClickListener, ActiveConstract.View {
	private View rootView;
	private TextView tv_request_fail, tv_home_active_address,
			btn_home_active_zs_describe, tv_home_active_address_detail;
	private ImageView image_home_active_banner, image_home_active_game_sign_in,
			image_home_active_hot_ad, image_home_active_game_fortune;
	private View rel_home_active_game_sign_in, rel_home_active_game_fortune,
			lin_home_active_address;

	private MyGridView gv_home_active;
	/**
	 * Backing list handed to the adapter in initDatas; later data reaches the adapter through
	 * setActiveInfos rather than through this list.
	 */
	private List<ActiveInfo> infos = new ArrayList<ActiveInfo>();
	private ActiveGvAdapter adapter;
	private Context context;
	private ScreenManager sm;
	private MyToast toast;
	/**
	 * Created in loadView, so every cache read in this class depends on loadView having run first.
	 */
	private CacheGet cacheG;
	/**
	 * Filled lazily by getCachaP; it stays null until parseGoogleMapAddress first runs.
	 */
	private CachePut cacheP;

	private ActiveConstract.Presenter presenter;

	private View view_home_active_loading;
	private View view_home_active_nodata;

	private Animation scaleAnimation;
	private Animation rotateAnimation;
	private MBitmapService mBitmapService;

	/**
	 * Kept so onDestroy can unregister the same instance that registerReceiver registered.
	 */
	private LoginReceiver receiver;

	@Override
	public void setPresenter(ActiveConstract.Presenter presenter) {
		// A null argument is ignored, so an existing presenter is never cleared this way; loadView
		// still replaces whatever was set here with a new ActivePresenter.
		if (presenter != null) {
			this.presenter = presenter;
		}
	}

	public static ActiveFragment newInstance(String data) {
		// Stores the given string under the "data" argument key so it survives fragment
		// re-creation with the arguments bundle.
		ActiveFragment newFragment = new ActiveFragment();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void showTipsDialog() {
		// The dialog can't be cancelled by back or an outside touch, so its only way out is the
		// confirm button, which opens city selection.
		final Dialog tipsDialog = new Dialog(context, R.style.NoTitleDialog);
		View tipsView = LayoutInflater.from(context).inflate(
				R.layout.dialog_tips, null);
		tipsDialog.setContentView(tipsView);
		tipsDialog.setCanceledOnTouchOutside(false);
		tipsDialog.setCancelable(false);

		View btn_tips_sure = tipsView.findViewById(R.id.btn_tips_sure);
		btn_tips_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, CityActivity.class);
				// Started from the fragment with request code 10010 so the chosen city comes back
				// to onActivityResult here; the dialog is dismissed afterwards, and any exception
				// from dismissing is swallowed.
				startActivityForResult(intent, 10010);
				try {
					if (tipsDialog != null && tipsDialog.isShowing()) {
						tipsDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		});

		tipsDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setAnimation and the network check below need context and tv_request_fail, which in this
		// class only loadView and findViews assign, so they must come after super.onCreateView.
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setAnimation();

		// Without a network the loading view is hidden and the failure text switches to the
		// no-network hint, even before any request has run.
		if (!NetWorkHelper.isNetworkAvailable(context)) {
			dismissLoading();
			tv_request_fail.setText(context.getResources().getString(
					R.string.hint_request_fail_no_net));
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		startAnimation();

		// start is called on every resume, not only the first, so returning to this screen runs it
		// again.
		presenter.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAnimation();
	}

	@Override
	public void initLBSView(Handler mHandler) {
		// The location helper gets both address TextViews and the caller's handler; it uses the
		// application context so it isn't tied to the activity.
		AMapLBS lbs = new AMapLBS(getActivity().getApplicationContext(),
				tv_home_active_address, tv_home_active_address_detail, mHandler);
		lbs.startLocation();
	}

	/**
	 * 保存用户信息
	 * 
	 * @param info
	 *            用户信息
	 */
	@Override
	public void saveUserInfo(UserInfo info) {
		// Writes the keys that checkIn and tryYourLuck later read: hasLogin flips them from
		// showing LoginDialog to opening the web page, and openId must be non-empty for that page
		// to open.
		CachePut cacheP = new CachePut();
		// 缓存是否登录状态
		cacheP.putCacheBooleanG(context, "userInfo", "hasLogin", true);
		// 缓存用户唯一标示
		cacheP.putCacheStringG(context, "userInfo", "openId", info.getOpenId());
		cacheP.putCacheStringG(context, "userInfo", "nickname",
				info.getNickname());
		cacheP.putCacheStringG(context, "userInfo", "headUrl",
				info.getHeadUrl());
		cacheP.putCacheStringG(context, "userInfo", "city", info.getCity());
		cacheP.putCacheStringG(context, "userInfo", "gender", info.getGender());

	}

	@Override
	public void checkIn() {
		// 判断用户是否已经登陆
		boolean hasLogin = cacheG.getCacheBooleanG(context, "userInfo",
				"hasLogin", false);

		// Three outcomes: not logged in shows LoginDialog; logged in with an empty openId shows
		// the data_error toast; otherwise the sign-in web page opens.
		if (hasLogin) {
			String openId = cacheG.getCacheStringG(context, "userInfo",
					"openId");
			if (!StringUtils.isEmpty(openId)) {
				Intent intent = new Intent(context,
						WebViewPostActivity.class);
				intent.putExtra("pageTitle", context
						.getResources().getString(R.string.signIn));

				String usernick = cacheG.getCacheStringG(context, "userInfo",
						"nickname");
				String headUrl = cacheG.getCacheStringG(context, "userInfo",
						"headUrl");

				// The form body is built as userid, nickname and headimg joined with & and passed
				// as bytes under "postParmas", which WebViewPostActivity receives along with
				// Config.activeSignIn as "webUrl". For openId "42", nickname "amy" and headUrl "h"
				// the text is userid=42&nickname=amy&headimg=h.
				byte[] postData=EncodingUtils.getBytes(String.format("userid=%s&nickname=%s&headimg=%s",
						openId, usernick, headUrl),"BASE64");
				intent.putExtra("postParmas", postData);
				intent.putExtra("webUrl",
						Config.activeSignIn);
				context.startActivity(intent);
			} else {
				Toast.makeText(
						context,
						context.getResources()
								.getString(R.string.data_error),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			LoginDialog loginDialog = new LoginDialog(context);
			loginDialog.show();
		}
	}

	@Override
	public void tryYourLuck() {
		// Same login checks as checkIn, but the posted body carries only userid and the target is
		// Config.activeGameFortune.
		boolean hasLogin = cacheG.getCacheBooleanG(context, "userInfo",
				"hasLogin", false);
		if (hasLogin) {
			String openId = cacheG.getCacheStringG(context, "userInfo",
					"openId");
			if (!StringUtils.isEmpty(openId)) {
				Intent intent = new Intent(context,
						WebViewPostActivity.class);
				intent.putExtra("pageTitle", context
						.getResources().getString(R.string.try_your_luck));
				byte[] postData=EncodingUtils.getBytes(String.format("userid=%s",
						openId),"BASE64");
				intent.putExtra("postParmas", postData);
				intent.putExtra("webUrl",
						Config.activeGameFortune);
				context.startActivity(intent);
			} else {
				Toast.makeText(
						context,
						context.getResources()
								.getString(R.string.data_error),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			LoginDialog loginDialog = new LoginDialog(context);
			loginDialog.show();
		}
	}

	@Override
	public void seeDetail() {
		/**
		 * 查看官网
		 */
		Intent zsDetailIntent = new Intent(context,
				WebViewActivity.class);
		zsDetailIntent.putExtra("webUrl", "http://www.company.example/");
		// needWebTitle and webTitle go with the fixed page address so WebViewActivity gets the
		// see_detail title.
		zsDetailIntent.putExtra("needWebTitle", true);
		zsDetailIntent.putExtra("webTitle", context
				.getResources().getString(R.string.see_detail));
		context.startActivity(zsDetailIntent);
	}

	@Override
	public <T> void intentPage(Class<T> clazz, Intent intent, boolean needRes,
			int reqCode) {
		// The caller's intent is reused with its target class replaced, so any extras it carries
		// are kept.
		intent.setClass(context, clazz);
		// Only the fragment's startActivityForResult routes a result back to onActivityResult
		// here; context.startActivity returns none.
		if (needRes) {
			startActivityForResult(intent, reqCode);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public boolean isActive() {
		// Reports whether the fragment is still attached, so the view can be checked before it is
		// updated.
		return this.isAdded();
	}

	@Override
	public void showInitView(boolean needAddress) {
		// Both address views are shown or hidden together; each visibility call runs only when the
		// state would change, and null views are skipped.
		if (needAddress) {
			if (lin_home_active_address != null
					&& lin_home_active_address.getVisibility() != View.VISIBLE) {
				lin_home_active_address.setVisibility(View.VISIBLE);
			}
			if (tv_home_active_address_detail != null
					&& tv_home_active_address_detail.getVisibility() != View.VISIBLE) {
				tv_home_active_address_detail.setVisibility(View.VISIBLE);
			}
		} else {
			if (lin_home_active_address != null
					&& lin_home_active_address.getVisibility() == View.VISIBLE) {
				lin_home_active_address.setVisibility(View.GONE);
			}
			if (tv_home_active_address_detail != null
					&& tv_home_active_address_detail.getVisibility() == View.VISIBLE) {
				tv_home_active_address_detail.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String getAppLanguage() {
		// Uses the activity's application context, so getActivity must not be null when this is
		// called.
		return LanguageUtil.getLanguage(getActivity()
				.getApplicationContext());
	}

	/**
	 * Picks country, province, city, district, ward, premise and street address from the geocoding
	 * results, writes the shortened province to the address view and a detail line to the detail
	 * view, and caches one address string under config/address if none is cached yet.
	 */
	@Override
	public void parseGoogleMapAddress(GoogleMapRes mapRes) {
		String country = null;
		String province = null;
		String city = null;
		String district = null;
		String premise = null;
		String stress_address = null;
		String ward = null;

		// Read before the loop so the cache write at the end only happens when no address was
		// stored beforehand.
		String addrStr = cacheG.getCacheStringG(context, "config", "address");
		int sublocality = 0;
		// administrative and sublocality record the deepest level already taken. A level's address
		// replaces the current one only if that level is deeper, so the deepest level wins and,
		// within one level, the first result is kept. For example, results typed level_1, level_2
		// and then level_1 leave administrative at 2 and province as the level_2 address.
		int administrative = 0;
		getCachaP();
		if (mapRes.getResults() != null) {
			for (int i = 0; i < mapRes.getResults().size(); i++) {
				GoogleMapResInfoBrief mapInfo = mapRes.getResults().get(i);
				LogUtil.i(
						"echoLbs",
						"i:" + i + "  "
								+ mapRes.getResults().get(i).toString() + "\n");
				if (mapInfo != null && mapInfo.getTypes() != null) {
					List<String> types = mapInfo.getTypes();
					// street_address, locality, ward and premise have no guard, so the last
					// matching result wins; country keeps the first non-empty one.
					if (types.contains("street_address")) {
						stress_address = mapInfo.getFormatted_address();
					}

					if (types.contains("route")) {

					}

					if (types.contains("intersection")) {

					}

					if (types.contains("political")) {

					}

					if (types.contains("country")) {
						if (StringUtils.isEmpty(country)) {
							country = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("administrative_area_level_1")) {
						if (administrative <= 0) {
							administrative = 1;
							province = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("administrative_area_level_2")) {
						if (administrative <= 1) {
							administrative = 2;
							province = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("administrative_area_level_3")) {
						if (administrative <= 2) {
							administrative = 3;
							province = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("administrative_area_level_4")) {
						if (administrative <= 3) {
							administrative = 4;
							province = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("administrative_area_level_5")) {
						if (administrative <= 4) {
							administrative = 5;
							province = mapInfo.getFormatted_address();
						}
					}

					// Plain "sublocality" counts as level 1 and sublocality_level_N as N+1, so any
					// numbered level overrides the plain one.
					if (types.contains("sublocality")) {
						if (sublocality <= 0) {
							sublocality = 1;
							district = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("sublocality_level_1")) {
						if (sublocality <= 1) {
							sublocality = 2;
							district = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("sublocality_level_2")) {
						if (sublocality <= 2) {
							sublocality = 3;
							district = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("sublocality_level_3")) {
						if (sublocality <= 3) {
							sublocality = 4;
							district = mapInfo.getFormatted_address();
						}
					}
					if (types.contains("sublocality_level_4")) {
						if (sublocality <= 4) {
							sublocality = 5;
							district = mapInfo.getFormatted_address();
						}
					}
					if (types.contains("sublocality_level_5")) {
						if (sublocality <= 5) {
							sublocality = 6;
							district = mapInfo.getFormatted_address();
						}
					}

					if (types.contains("colloquial_area")) {

					}

					if (types.contains("locality")) {
						city = mapInfo.getFormatted_address();
					}

					if (types.contains("ward")) {
						ward = mapInfo.getFormatted_address();
					}

					if (types.contains("neighborhood")) {

					}

					if (types.contains("premise")) {
						premise = mapInfo.getFormatted_address();
					}

					if (types.contains("subpremise")) {

					}
				}
			}

			// The ward is appended to province with a space before any trimming, so it also shows
			// in the address header.
			if (!StringUtils.isEmpty(ward)) {
				province = province + " " + ward;
			}

			LogUtil.w("echoLbs", "   country:" + country + "\nprovince:"
					+ province + "\ncity:" + city + "\ndistrict:" + district);

			// Nothing is written to the views unless both country and province are non-empty.
			if (!StringUtils.isEmpty(country)
					&& !StringUtils.isEmpty(province)) {

				if (tv_home_active_address != null) {
					// The country text is removed and a trailing ", " is cut at the last comma.
					// For province "Lakeside, Freedonia" and country "Freedonia", replaceAll
					// leaves "Lakeside, ", which ends with ", ", so substring keeps "Lakeside".
					String pro = province.replaceAll(country, "");
					String enIdentify = ", ";
					if (pro.endsWith(enIdentify)) {
						pro = pro.substring(0, pro.lastIndexOf(","));
					}
					LogUtil.d("echoLbs", " 截取后的省市信息： " + pro);
					tv_home_active_address.setText(pro);
					if (!StringUtils.isEmpty(city)) {
						String c;
						// When the locality text equals the province text, the detail line falls
						// back to the district, or to the province if there is no district;
						// otherwise it uses the city. Each choice is trimmed the same way as the
						// province.
						if (province.equals(city)) {
							if (!StringUtils.isEmpty(district)) {
								c = district.replaceAll(country, "");
								if (c.endsWith(enIdentify)) {
									c = c.substring(0, c.lastIndexOf(","));
								}
							} else {
								c = province.replaceAll(country, "");
								if (c.endsWith(enIdentify)) {
									c = c.substring(0, c.lastIndexOf(","));
								}
							}
						} else {
							c = city.replaceAll(country, "");
							if (c.endsWith(enIdentify)) {
								c = c.substring(0, c.lastIndexOf(","));
							}
						}

						if (tv_home_active_address_detail != null) {
							// An empty trimmed result leaves the detail view's old text in place.
							if (!StringUtils.isEmpty(c)) {
								tv_home_active_address_detail.setText(c);
							}
						}
						LogUtil.d("echoLbs", " 截取后的市区信息： " + c);
					}
				}
			}
			// Priority for the cached address: street address joined directly to premise, then
			// street address, premise, district, city, province and country; the first non-empty
			// choice is stored and the rest are ignored.
			if (StringUtils.isEmpty(addrStr)) {
				if (!StringUtils.isEmpty(premise)
						&& !StringUtils.isEmpty(stress_address)) {
					cacheP.putCacheStringG(getActivity()
							.getApplicationContext(),
							"config",
							"address", stress_address
									+ premise);
				} else if (!StringUtils.isEmpty(stress_address)) {
					cacheP.putCacheStringG(getActivity()
							.getApplicationContext(),
							"config",
							"address", stress_address);
				} else if (!StringUtils.isEmpty(premise)) {
					cacheP.putCacheStringG(getActivity()
							.getApplicationContext(),
							"config",
							"address", premise);
				} else if (!StringUtils.isEmpty(district)) {
					cacheP.putCacheStringG(getActivity()
							.getApplicationContext(),
							"config",
							"address", district);
				} else if (!StringUtils.isEmpty(city)) {
					cacheP.putCacheStringG(getActivity()
							.getApplicationContext(),
							"config",
							"address", city);
				} else if (!StringUtils.isEmpty(province)) {
					cacheP.putCacheStringG(getActivity()
							.getApplicationContext(),
							"config",
							"address", province);
				} else if (!StringUtils.isEmpty(country)) {
					cacheP.putCacheStringG(getActivity()
							.getApplicationContext(),
							"config",
							"address", country);
				}
			}
		}
	}

	@Override
	public void showToast(int msgId, int duration) {
		// toast is created in loadView, so a message requested before then is dropped.
		if (toast != null) {
			toast.show(msgId, duration);
		}
	}

	/**
	 * Lazily creates the shared CachePut used by parseGoogleMapAddress; it is called before the
	 * loop so cacheP is non-null at the final writes.
	 */
	private void getCachaP() {
		if (cacheP == null) {
			cacheP = new CachePut();
		}
	}

	@Override
	public View loadView(LayoutInflater inflater) {
		// The only place context, sm, toast, presenter and cacheG are set; all other methods
		// depend on it having run.
		context = getActivity();
		sm = new ScreenManager(context);
		toast = new MyToast(context.getApplicationContext());
		// Replaces any presenter passed to setPresenter with a new one bound to this view.
		presenter = new ActivePresenter(this);
		cacheG = new CacheGet();
		return inflater.inflate(R.layout.fragment_active, null);
	}

	private void setAnimation() {
		// Loaded once and reused; startAnimation and stopAnimation assume these are set and that
		// the two game ImageViews exist.
		scaleAnimation = AnimationUtils.loadAnimation(context,
				R.anim.scale_out_in);
		rotateAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rotate_anim);
	}

	private void startAnimation() {
		image_home_active_game_sign_in.startAnimation(scaleAnimation);
		image_home_active_game_fortune.startAnimation(rotateAnimation);
	}

	private void stopAnimation() {
		image_home_active_game_sign_in.clearAnimation();
		image_home_active_game_fortune.clearAnimation();
	}

	@Override
	public void showRequestFailView() {
		// Loading is hidden only when the failure view becomes visible; a second failure just
		// updates the text.
		if (tv_request_fail.getVisibility() != View.VISIBLE) {
			tv_request_fail.setVisibility(View.VISIBLE);
			dismissLoading();
		}

		// The message is chosen when the failure is shown: the generic hint with a network, the
		// no-network hint without one.
		if (NetWorkHelper.isNetworkAvailable(context)) {
			tv_request_fail.setText(context.getResources().getString(
					R.string.hint_request_fail));
		} else {
			tv_request_fail.setText(context.getResources().getString(
					R.string.hint_request_fail_no_net));
		}
	}

	private void hideRequestFail() {
		if (tv_request_fail.getVisibility() == View.VISIBLE) {
			tv_request_fail.setVisibility(View.GONE);
		}
	}

	@Override
	public void findViews(View view) {
		// Every view used by the other methods is looked up here; initListener, screenMatch and
		// the animations dereference several of them without null checks.
		lin_home_active_address = view
				.findViewById(R.id.lin_home_active_address);
		tv_home_active_address = (TextView) view
				.findViewById(R.id.tv_home_active_address);
		btn_home_active_zs_describe = (TextView) view
				.findViewById(R.id.btn_home_active_zs_describe);
		rel_home_active_game_sign_in = view
				.findViewById(R.id.rel_home_active_game_sign_in);
		rel_home_active_game_fortune = view
				.findViewById(R.id.rel_home_active_game_fortune);
		gv_home_active = (MyGridView) view.findViewById(R.id.gv_home_active);
		// The grid is made non-focusable, so it can't take focus from other views on the screen.
		gv_home_active.setFocusable(false);
		image_home_active_game_sign_in = (ImageView) view
				.findViewById(R.id.image_home_active_game_sign_in);
		image_home_active_game_fortune = (ImageView) view
				.findViewById(R.id.image_home_active_game_fortune);
		tv_home_active_address_detail = (TextView) view
				.findViewById(R.id.tv_home_active_address_detail);
		image_home_active_hot_ad = (ImageView) view
				.findViewById(R.id.image_home_active_hot_ad);
		image_home_active_banner = (ImageView) view
				.findViewById(R.id.image_home_active_banner);
		view_home_active_loading = view
				.findViewById(R.id.view_home_active_loading);
		view_home_active_nodata = view
				.findViewById(R.id.view_home_active_nodata);
		tv_request_fail = (TextView) view.findViewById(R.id.tv_request_fail);
	}

	@Override
	public void initDatas() {
		// Must run before refreshResUI, which uses mBitmapService to load the banner and the ad.
		mBitmapService = MBitmapService.create(
				MBitmapService.getInstance(context), context,
				SDCardConfig.getImageCachePath(context));
		// Registered here and unregistered in onDestroy, so each created fragment has exactly one
		// receiver.
		registerReceiver();
		// The adapter is bound to the grid before presenter.showInitView runs, so results can be
		// shown as soon as they arrive.
		adapter = new ActiveGvAdapter(context, infos);
		gv_home_active.setAdapter(adapter);
		presenter.showInitView();
	}

	private void registerReceiver() {
		receiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.echo.login.receiver.information");

		// Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
		// app reach the receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	@Override
	public void refreshResUI(HomeActiveInfo homeInfo) {
		// A successful result hides both the failure text and the no-data view before new content
		// goes in.
		hideRequestFail();
		if (view_home_active_nodata != null
				&& view_home_active_nodata.getVisibility() == View.VISIBLE) {
			view_home_active_nodata.setVisibility(View.GONE);
		}

		// 设置图片和广告
		Bitmap bannerDefault = BitmapFactory.decodeResource(getResources(),
				R.drawable.pic);
		mBitmapService.display(image_home_active_banner, homeInfo.getHeadUrl(),
				bannerDefault, bannerDefault);
		Bitmap adDefault = BitmapFactory.decodeResource(getResources(),
				R.drawable.hot_ad);
		mBitmapService.displayCirImage(image_home_active_hot_ad,
				homeInfo.getHotUrl(), adDefault, adDefault);
		// The new list goes to the adapter, and notifyDataSetChanged then redraws the grid.
		adapter.setActiveInfos(homeInfo.getActiveInfos());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initListener() {
		image_home_active_hot_ad.setOnClickListener(this);
		image_home_active_banner.setOnClickListener(this);
		lin_home_active_address.setOnClickListener(this);
		btn_home_active_zs_describe.setOnClickListener(this);
		rel_home_active_game_sign_in.setOnClickListener(this);
		rel_home_active_game_fortune.setOnClickListener(this);
		tv_request_fail.setOnClickListener(this);
		// Grid taps pass only the position, so the presenter must resolve it against the list it
		// handed to refreshResUI.
		gv_home_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				presenter.onGvItemClick(position);
			}
		});
	}

	@Override
	public void initTitleBar(View view) {
	}

	@Override
	public void screenMatch(View view) {
		View rel_home_active_title = view
				.findViewById(R.id.rel_home_active_title);
		// Each call passes fixed per-view float values to sm for the given view; the two padding
		// calls use sm's results for left, top and right, with a bottom of 0.
		sm.RelativeLayoutParams(rel_home_active_title, 0.0f, 35.0f, 0.0f,
				0.0f, 0.0f, 0.0f);
		View image_home_active_address_label = view
				.findViewById(R.id.image_home_active_address_label);
		sm.LinearLayoutParams(image_home_active_address_label, 14.0f, 20.0f,
				0.0f, 10.0f, 0.0f, 0.0f);

		sm.RelativeLayoutParams(image_home_active_banner, 0.0f, 153.0f, 0.0f,
				0.0f, 0.0f, 0.0f);
		View rel_home_active_zs_describe = view
				.findViewById(R.id.rel_home_active_zs_describe);
		sm.RelativeLayoutParams(rel_home_active_zs_describe, 0.0f, 30.0f, 2.0f,
				0.0f, 0.0f, 0.0f);
		View view_home_active_hx = view.findViewById(R.id.view_home_active_hx);
		sm.RelativeLayoutParams(view_home_active_hx, 0.0f, 1.0f, 2.0f, 10.0f,
				10.0f, 0.0f);
		View tv_home_active_hot_ad_label = view
				.findViewById(R.id.tv_home_active_hot_ad_label);
		tv_home_active_hot_ad_label.setPadding(sm.changeDipWidth(5.0f),
				sm.changeDipHeight(7.0f), sm.changeDipWidth(5.0f), 0);
		tv_home_active_address_detail.setPadding(sm.changeDipWidth(5.0f),
				sm.changeDipHeight(7.0f), sm.changeDipWidth(5.0f), 0);
		sm.RelativeLayoutParams(image_home_active_hot_ad, 0.0f, 55.0f, 7.0f,
				0.0f, 0.0f, 0.0f);
		View lin_home_active_game = view
				.findViewById(R.id.lin_home_active_game);
		sm.RelativeLayoutParams(lin_home_active_game, 0.0f, 56.0f, 10.0f, 0.0f,
				0.0f, 0.0f);
		sm.RelativeLayoutParams(gv_home_active, 0.0f, 0.0f, 10.0f, 0.0f, 0.0f,
				0.0f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_home_active_address:
			presenter.choiceCityClick();
			break;
		case R.id.image_home_active_banner:
			// Banner and ad clicks both pass the same string resource, fetched by a numeric id
			// rather than an R constant.
			presenter.bannerClick(context.getResources().getString(
					2131099650));
			break;
		case R.id.btn_home_active_zs_describe:
			presenter.seeDetail();
			break;
		case R.id.rel_home_active_game_sign_in:
			presenter.checkIn();
			break;
		case R.id.rel_home_active_game_fortune:
			presenter.tryYourLuck();
			break;
		case R.id.image_home_active_hot_ad:
			presenter.adClick(context.getResources().getString(
					2131099650));
			break;
		case R.id.tv_request_fail:
			// Retry hides the failure text, asks the presenter for data and then shows the loading
			// view.
			hideRequestFail();
			presenter.requestData();
			showLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hide and show through a fragment transaction don't call onPause or onResume, so
		// animations are stopped and started here too.
		if (hidden)
			stopAnimation();
		else
			startAnimation();

	}

	@Override
	public void showLoading() {
		// Both loading methods skip a null loading view and change visibility only when it would
		// actually change.
		if (view_home_active_loading != null) {
			if (view_home_active_loading.getVisibility() != View.VISIBLE) {
				view_home_active_loading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void dismissLoading() {
		if (view_home_active_loading != null) {
			if (view_home_active_loading.getVisibility() == View.VISIBLE) {
				view_home_active_loading.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showAddress(City city) {
		// A null city writes the location_fail text into both address views; otherwise the header
		// shows the city name and the detail view shows the city and area joined by "·".
		if (city == null) {
			if (tv_home_active_address != null) {
				tv_home_active_address.setText(context.getResources()
						.getString(R.string.location_fail));
			}
			if (tv_home_active_address_detail != null) {
				tv_home_active_address_detail.setText(context.getResources()
						.getString(R.string.location_fail));
			}
		} else {
			if (tv_home_active_address != null) {
				tv_home_active_address.setText(city.getCityName());
			}
			if (tv_home_active_address_detail != null) {
				tv_home_active_address_detail.setText(city.getCityName() + "·"
						+ city.getAreasName());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded whatever the requestCode, including a cancelled city choice,
		// so choiceCityComplete must check resultCode and data itself.
		presenter.choiceCityComplete(resultCode, data);
	}

	/**
	 * Inner, non-static class so it can reach the fragment's presenter; it is only registered for
	 * the login action set in registerReceiver.
	 */
	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			presenter.loginSuccess(intent);
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the instance created in registerReceiver and cancels any pending toast.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		if (toast != null) {
			toast.cancel();
		}
	}

}
