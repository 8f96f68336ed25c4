package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.a.a_2;

/**
 * Gson-filled config entry. Renaming a field may change the JSON key read into it.
 */
public class HomeAdsInterstitial {
	@a_2
	public String title;
	@a_2
	public String shortDesc;
	@a_2
	public String desc;
	@a_2
	public String noTitle;
	@a_2
	public String actionTitle;
	@a_2
	public String imgIcon;
	@a_2
	public String imgFeature;
	@a_2
	public String pid;
	@a_2
	public String nRate;
	@a_2
	public int id;
}
