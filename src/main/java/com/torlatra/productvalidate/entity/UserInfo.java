/*
 * Serializable holder for the profile fields of a signed-in user. Every field is a String that
 * stays null until set, so gender, for example, is kept as text and is not mapped to a number or
 * an enum.
 */
package com.torlatra.productvalidate.entity;

import java.io.Serializable;

/**
 * 第三方登录返回的用户信息
 */
public class UserInfo implements Serializable {
	private String openId;
	private String unionid;
	/**
	 * token, like language, has a setter but no getter here, so neither value can be read back
	 * through this class.
	 */
	private String token;
	private String nickname;
	private String gender;
	private String headUrl;
	private String country;
	private String province;
	private String city;
	private String language;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
