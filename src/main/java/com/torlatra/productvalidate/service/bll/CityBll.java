/*
 * Sits between callers and CityDal and handles the fixed province-level regions itself. For those
 * regions it builds the city list from the province name and routes area lookups to the
 * province-level query. Every other case is passed straight to CityDal.
 */
package com.torlatra.productvalidate.service.bll;

import android.content.Context;

import com.torlatra.productvalidate.dal.CityDal;
import com.torlatra.productvalidate.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CityBll {
	private CityDal cityDal;

	public CityBll(Context mContext) {
		cityDal = new CityDal(mContext);
	}

	/**
	 * 初始化省份
	 */
	public List<City> queryProvince() {
		return cityDal.queryProvince();
	}
	public List<City> queryCityByProvince(City city) {
		List<City> list = null;
		// Example: for "上海市" the result is a single City whose province and city are both "上海市",
		// and the database is not queried.
		if(isProvinceLevelCity(city.getProvinceName())){
			list = new ArrayList<City>();
			City cTemp = new City();
			cTemp.setProvinceName(city.getProvinceName());
			cTemp.setCityName(city.getProvinceName());
			list.add(cTemp);
		}else{
			list = cityDal.queryCityByProvince(city);
		}
		
		
		return list;
	}
	
	public List<City> queryCityByCity(City city) {
		boolean isPriviceLevelCity = isProvinceLevelCity(city.getProvinceName());
		// Province-level regions have their sub-regions stored in the city column, so they need
		// the query that matches on province alone.
		return isPriviceLevelCity?cityDal.queryCityWhenProvinceLevel(city):cityDal.queryCityByCity(city);
	}
	private boolean isProvinceLevelCity(String province) {
		String citys = "香港,澳门,台湾,北京市,上海市,天津市,重庆市,";
		return citys.contains(province + ",");
	}
}
