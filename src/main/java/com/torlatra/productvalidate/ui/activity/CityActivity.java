/*
 * Lets the user drill down through three region levels (province, city, then area) in one ListView
 * and returns the chosen area to the caller. currentData holds the level. Each tap queries CityBll
 * with the tapped entry and swaps the adapter's list, moving one level deeper. The back button
 * moves one level up, or closes the screen at level 1. At level 3 the choice is cached in the
 * "config" group and sent back with result code 1.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.entity.City;
import com.torlatra.productvalidate.service.bll.CityBll;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;
import com.torlatra.productvalidate.ui.adapter.CityChoicedLvAdapter;

import java.util.List;

/**
 * 省市
 */
public class CityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private Context context;
	@Override
	public int loadView() {
		// Setting context here matters because initDatas and both click handlers use it. loadView
		// must therefore run before them.
		context = CityActivity.this;
		return R.layout.activity_city;
	}

	private ListView lv_city_choiced;
	@Override
	public void findViews() {
		lv_city_choiced = (ListView) findViewById(R.id.lv_city_choiced);
	}

	private ImageView tv_city_back;
	@Override
	public void initTitleBar() {
		tv_city_back = (ImageView) findViewById(R.id.image_title_bar_back);
		tv_city_back.setVisibility(View.VISIBLE);

		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText(getResources().getString(R.string.textCity));
	}

	/**
	 * 0 until initDatas loads provinces. After that, 1 means provinces are shown, 2 cities and 3
	 * areas.
	 */
	private int currentData = 0;
	private CityBll cityBll;
	/**
	 * This always holds the list currently shown, so a click position indexes into it. Every level
	 * change must replace it and the adapter's list together.
	 */
	private List<City> citys;
	private CachePut cacheP = new CachePut();
	private City provinceCity;
	private City cityCity;
	private CityChoicedLvAdapter adapter;
	private boolean hasChoiced = false;
	private City hasChoicedCity;//已选城市
	@Override
	public void initDatas() {
		cityBll = new CityBll(context);
		citys = cityBll.queryProvince();
		currentData = 1;
		adapter = new CityChoicedLvAdapter(context, citys, currentData);
		lv_city_choiced.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		lv_city_choiced.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 请求 省、市、区城市 三级联动
				if (currentData == 1) {
					// The tapped province is kept so that going back from level 3 can reload its
					// cities.
					provinceCity = citys.get(position);
					currentData = 2;
					citys = cityBll.queryCityByProvince(provinceCity);
					adapter.setCurrentData(currentData);
					adapter.setCitys(citys);
					adapter.notifyDataSetChanged();
				}
				else if (currentData == 2) {
					// The tapped city is used only for the area query. Going back from level 3
					// reloads the province's cities rather than using this value.
					cityCity = citys.get(position);
					currentData = 3;
					citys = cityBll.queryCityByCity(cityCity);
					adapter.setCurrentData(currentData);
					adapter.setCitys(citys);
					adapter.notifyDataSetChanged();
				}
				else if (currentData == 3) {
					// 选中城市
					City city = citys.get(position);// 已选地区
					// 缓存已选地区
					cacheP.putCacheBooleanG(context, "config", "cityHasChoiced", true);
					// Names, the area's city code and the cityHasChoiced flag are cached so the
					// selection survives after this screen closes.
					cacheP.putCacheStringG(context, "config", "cityProvince", city.getProvinceName());
					cacheP.putCacheStringG(context, "config", "cityCity", city.getCityName());
					cacheP.putCacheStringG(context, "config", "cityArea", city.getAreasName());
					cacheP.putCacheInterG(context, "config", "cityAreaCode", city.getCityCode());
					hasChoiced = true;
					hasChoicedCity = city;
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					// The caller receives the City under key "ChoicedCity" with result code 1.
					// putSerializable requires City to be Serializable.
					bundle.putSerializable("ChoicedCity", hasChoicedCity);
					intent.putExtras(bundle);
					setResult(1, intent);
					finish();
				}
			}
		});

		tv_city_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing here without setResult leaves the caller with the default cancelled
				// result.
				if (currentData == 1) {
					finish();
				}else if (currentData == 2) {
					currentData = 1;
					citys = cityBll.queryProvince();
					adapter.setCurrentData(currentData);
					adapter.setCitys(citys);
					adapter.notifyDataSetChanged();
				}
				else if (currentData == 3) {
					// Level 3 is reached only through level 2, which sets provinceCity. The null
					// check otherwise leaves the area list on screen.
					if (provinceCity != null) {
						currentData = 2;
						citys = cityBll.queryCityByProvince(provinceCity);
						adapter.setCurrentData(currentData);
						adapter.setCitys(citys);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void screenMatch() {

	}

}
