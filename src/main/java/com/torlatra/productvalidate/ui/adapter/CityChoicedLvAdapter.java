/*
 * Shows City entries as rows with a province, city or district name, chosen by a display level of
 * 1, 2 or 3. getView reuses rows through a ViewHolder, shows the option image at levels 1 and 2
 * and hides it at level 3. Neither setter refreshes the list, except setCitys when the new list
 * has exactly one entry.
 */
package com.torlatra.productvalidate.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.entity.City;

import java.util.List;

/**
 * 当前城市 LBS定位城市/省份/城市 -- 标签列表视图 -- 适配器
 */
@SuppressLint("InflateParams")
public class CityChoicedLvAdapter extends BaseAdapter{
	
	private Context context;
	private List<City> citys;
	/**
	 * 显示级别：1 省份，2 城市，3 区县
	 */
	private int currentData = 0;
	
	public CityChoicedLvAdapter(Context context, List<City> citys, int currentData){
		this.context = context;
		this.citys = citys;
		this.currentData = currentData;
		
	}
	
	/**
	 * Only a list with exactly one entry calls notifyDataSetInvalidated here. For any other size
	 * the caller must notify the adapter, and a null list throws.
	 */
	public void setCitys(List<City> citys) {
		this.citys = citys;
		
		if (citys.size() == 1) {
			LogUtil.w("echoLbs", "citys.size() == 1");
			this.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * The level changes without a refresh, so visible rows keep their old text until they are
	 * bound again.
	 */
	public void setCurrentData(int currentData) {
		this.currentData = currentData;
	}
	
	
	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(2130903041, null);
			viewHolder.tv_city_lv_item_name = (TextView) convertView.findViewById(R.id.tv_city_lv_item_name);
			viewHolder.image_city_lv_item_option = (ImageView) convertView.findViewById(R.id.image_city_lv_item_option);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Any level outside 1 to 3, such as the default 0, sets nothing. A recycled row then keeps
		// its old name and its old image visibility.
		if (currentData == 1) {
			viewHolder.image_city_lv_item_option.setVisibility(View.VISIBLE);
			viewHolder.tv_city_lv_item_name.setText(citys.get(position).getProvinceName());
		}else if (currentData == 2) {
			viewHolder.image_city_lv_item_option.setVisibility(View.VISIBLE);
			viewHolder.tv_city_lv_item_name.setText(citys.get(position).getCityName());
		}else if (currentData == 3) {
			viewHolder.tv_city_lv_item_name.setText(citys.get(position).getAreasName());
			viewHolder.image_city_lv_item_option.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_city_lv_item_name;
		ImageView image_city_lv_item_option;
	}

}
