/*
 * Reads a province, city and area table from a local SQLite database and turns each row into a
 * City object. The constructor has DBHelper prepare the database once. Each query then opens a
 * readable database, runs a parameterised SELECT, maps every row through getCityInfo, filters the
 * rows and closes the cursor. For a fixed set of province-level names, getCityInfo moves the
 * columns up one level: the province name becomes the city, and the stored city column becomes the
 * area.
 */
package com.torlatra.productvalidate.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.entity.City;
import com.torlatra.productvalidate.service.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CityDal {
	private DBHelper helper;
	private SQLiteDatabase db;

	public CityDal(Context mContext) {
		helper = new DBHelper(mContext,false);
		try {
			// An IOException is only printed, so construction still succeeds and any problem with
			// the database shows up on the first query instead.
			helper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化省份
	 */
	public List<City> queryProvince() {
		// The db field is reassigned by every query and is never closed here; only the cursor is
		// closed.
		db = helper.getReadableDatabase();
		// A province row is one whose city and area columns are both null.
		Cursor cursor = db.rawQuery("SELECT * FROM city WHERE city is null " + " AND area is null", null);
		List<City> list = new ArrayList<City>();
		
		// These three regions are added by hand before the table rows, so they always come first
		// in the list whatever the database contains.
		City city1 = new City("香港");
		list.add(city1);
		City city2 = new City("澳门");
		list.add(city2);
		City city3 = new City("台湾");
		list.add(city3);		
		while (cursor.moveToNext()) {
			City city = getCityInfo(cursor);
			list.add(city);
		}
		cursor.close();
		return list;
	}

	/**
	 * 通过省份名称查城市
	 */
	public List<City> queryCityByProvince(City city) {
		db = helper.getReadableDatabase();
		// Rows with a null area are city-level rows; any row whose mapped city name is empty is
		// dropped below.
		Cursor cursor = db.rawQuery("SELECT * FROM city WHERE " + "province = ?" + " AND area is null", new String[] { city.getProvinceName() });
		List<City> list = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City c = getCityInfo(cursor);
			if (!StringUtils.isEmpty(c.getCityName())) {
				list.add(c);
			}
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * 省份级别城市，根据省份获取区域
	 */
	public List<City> queryCityWhenProvinceLevel(City city) {
		db = helper.getReadableDatabase();
		// There is no area filter here, because for a province-level province getCityInfo copies
		// the city column into areasName, so the non-empty areasName check keeps exactly the rows
		// that have a sub-region.
		Cursor cursor = db.rawQuery("SELECT * FROM city WHERE " + "province = ?", new String[] { city.getProvinceName() });
		List<City> list = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City c = getCityInfo(cursor);
			if (!StringUtils.isEmpty(c.getAreasName())) {
				list.add(c);
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 通过省份和城市名称查地区
	 */
	public List<City> queryCityByCity(City city) {
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM city WHERE " + "province = ?" + " AND city = ?",
				new String[] { city.getProvinceName(), city.getCityName() });
		List<City> list = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City c = getCityInfo(cursor);
			if (!StringUtils.isEmpty(c.getAreasName())) {
				list.add(c);
			}
		}
		cursor.close();
		return list;
	}

	private City getCityInfo(Cursor c) {
		City city = new City();
		city.setProvinceName(c.getString(c.getColumnIndex("province")));
		// Example: a row with province "北京市" yields cityName "北京市" and areasName taken from the
		// city column; any other province yields city and area from their own columns.
		boolean isPrivinceLevel = isProvinceLevelCity(c.getString(c.getColumnIndex("province")));
		if (isPrivinceLevel) {
			city.setCityName(c.getString(c.getColumnIndex("province")).toString());			
		}else{
			city.setCityName(c.getString(c.getColumnIndex("city")));
		}
		if(isPrivinceLevel){
			city.setAreasName(c.getString(c.getColumnIndex("city")));
		}else{
			city.setAreasName(c.getString(c.getColumnIndex("area")));
		}
		
		city.setCityCode(c.getInt(c.getColumnIndex("id")));
		return city;
	}

	private boolean isProvinceLevelCity(String province) {
		String citys = "香港,澳门,台湾,北京市,上海市,天津市,重庆市,";
		// Every listed name ends with a comma, so the argument must be followed by a comma to
		// match; a null province becomes "null," and matches nothing.
		return citys.contains(province + ",");
	}
}
