/*
 * Plain holder of a listed app's store link, description, name, icon link and pid, all
 * @Expose-marked for Gson.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class RcmApp {

    @Expose
    public String playStore_link;

    @Expose
    public String des;
    @Expose
    public String name;
    @Expose
    public String icon_link;

    @Expose
    public String pid;
}
