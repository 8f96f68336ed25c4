package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.a.a_2;

/**
 * Gson-filled config entry. Renaming a field may change the JSON key read into it.
 */
public class RcmApp {

    @a_2
    public String playStore_link;

    @a_2
    public String des;
    @a_2
    public String name;
    @a_2
    public String icon_link;

    @a_2
    public String pid;
}
