/*
 * Serializable holder for one activity's fields, all kept as the strings they arrive as. Nothing
 * is parsed or checked here, and each field stays null until its setter runs.
 */
package com.torlatra.productvalidate.entity;

import java.io.Serializable;

/**
 * 一条活动信息，由 ActiveTools 从活动接口解析
 */
public class ActiveInfo implements Serializable {
	/**
	 * id, companyId, productId, area, startTime and endTime have setters but no getters in this
	 * class, so none of them can be read back through it.
	 */
	private String id;
	private String companyId;
	private String productId;
	private String area;
	private String activityName;
	private String imgUrl;
	private String description;
	/**
	 * Start and end times stay unparsed strings, so any date handling is left to the code that
	 * reads them.
	 */
	private String startTime;
	private String endTime;
	private String activityUrl;
	private String activityFullName;

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	public String getActivityFullName() {
		return activityFullName;
	}

	public void setActivityFullName(String activityFullName) {
		this.activityFullName = activityFullName;
	}
}
