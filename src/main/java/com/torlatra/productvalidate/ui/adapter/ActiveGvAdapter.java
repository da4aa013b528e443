/*
 * Binds a list of ActiveInfo entries to grid cells, each showing a name, a description, a full
 * name and an icon loaded through displayCirImage. The constructor prepares a loading bitmap and
 * an image service backed by the SD card image cache path. getView reuses cell views through a
 * ViewHolder, requests the icon, fills the three texts and resizes the cell container.
 * setActiveInfos swaps the list that later bindings read.
 */
package com.torlatra.productvalidate.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.bitmap.MBitmapService;
import com.torlatra.productvalidate.common.config.SDCardConfig;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.entity.ActiveInfo;

import java.util.List;

/**
 * 活动专区 -- GridView -- 适配器
 */
@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class ActiveGvAdapter extends BaseAdapter{

	private Context context;
	private List<ActiveInfo> activeInfos;
	private Bitmap loadingBitmap;
	private ScreenManager sm;
	private MBitmapService bitmapService;
	
	public ActiveGvAdapter(Context context, List<ActiveInfo> activeInfos){
		this.context = context;
		this.activeInfos = activeInfos;
		sm = new ScreenManager(context);
		// The bitmap is decoded from a raw resource ID and later passed in both image arguments of
		// displayCirImage. If decoding returns null, getView skips icon loading altogether.
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), 2130837543);
		bitmapService = MBitmapService.create(MBitmapService.getInstance(context), context, SDCardConfig.getImageCachePath(context));
	}
	
	/**
	 * Only the reference is replaced, so the grid is not redrawn until the caller notifies the
	 * adapter. A null list makes getCount throw.
	 */
	public void setActiveInfos(List<ActiveInfo> activeInfos) {
		this.activeInfos = activeInfos;
	}
	
	@Override
	public int getCount() {
		return activeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return activeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled cell, so the layout is inflated and its child views
		// are looked up once and kept in the tag. Recycled cells reuse that holder instead of
		// searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(2130903062, null);
			viewHolder.image_active_gv_item_icon = (ImageView) convertView.findViewById(R.id.image_active_gv_item_icon);
			viewHolder.tv_active_gv_item_area = (TextView) convertView.findViewById(R.id.tv_active_gv_item_area);
			viewHolder.tv_active_gv_item_describe = (TextView) convertView.findViewById(R.id.tv_active_gv_item_describe);
			viewHolder.tv_active_gv_item_name = (TextView) convertView.findViewById(R.id.tv_active_gv_item_name);
			viewHolder.rel_active_gv_item = convertView.findViewById(R.id.rel_active_gv_item);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ActiveInfo activeInfo = activeInfos.get(position);
		// With no loading bitmap the icon is left untouched, so a recycled cell keeps the previous
		// item's image.
		if(loadingBitmap != null){
			bitmapService.displayCirImage(viewHolder.image_active_gv_item_icon, activeInfo.getImgUrl(), loadingBitmap, loadingBitmap);
		}
		viewHolder.tv_active_gv_item_name.setText(activeInfo.getActivityName());
		viewHolder.tv_active_gv_item_describe.setText(activeInfo.getDescription());
		viewHolder.tv_active_gv_item_area.setText(activeInfo.getActivityFullName());
		
		// The container gets its size on every bind, with 147 and 105 and zero for the other four
		// values, so recycled cells are sized the same way.
		sm.RelativeLayoutParams(viewHolder.rel_active_gv_item, 147f, 105f, 0f, 0f, 0f, 0f);
		
		return convertView;
	}

	class ViewHolder {
		private View rel_active_gv_item;
		private ImageView image_active_gv_item_icon;
		private TextView tv_active_gv_item_name;
		private TextView tv_active_gv_item_describe;
		private TextView tv_active_gv_item_area;
	}
}
