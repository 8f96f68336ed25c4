/*
 * Plain holder of texts, image references, ids and a rating string for an interstitial, each field
 * marked @Expose for Gson.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class HomeAdsInterstitial {
	@Expose
	public String title;
	@Expose
	public String shortDesc;
	@Expose
	public String desc;
	@Expose
	public String noTitle;
	@Expose
	public String actionTitle;
	@Expose
	public String imgIcon;
	@Expose
	public String imgFeature;
	@Expose
	public String pid;
	@Expose
	public String nRate;
	@Expose
	public int id;
}
