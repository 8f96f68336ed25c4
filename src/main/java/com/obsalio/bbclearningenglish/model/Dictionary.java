/*
 * Name and URL pair, both fields marked @Expose for Gson mapping.
 */
package com.obsalio.bbclearningenglish.model;

import com.google.gson.annotations.Expose;

public class Dictionary {
    @Expose
    public String name;

    @Expose
    public String url;
}
