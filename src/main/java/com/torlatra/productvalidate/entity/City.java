/*
 * Serializable holder for a province, city and district name, plus the id of the matching row.
 */
package com.torlatra.productvalidate.entity;

import java.io.Serializable;

/**
 * 省/市/区 城市信息，cityCode 为城市表中的 id
 */
public class City implements Serializable {
	private String provinceName;
	private String cityName;
	private String areasName;
	/**
	 * Stays 0 until it is set, which is the same value AddressUtil returns when no row matches.
	 */
	private int cityCode;

	public City() {
	}

	/**
	 * Leaves the city and district names null and cityCode at 0.
	 */
	public City(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreasName() {
		return areasName;
	}

	public void setAreasName(String areasName) {
		this.areasName = areasName;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}
}
