package com.obsalio.bbclearningenglish.model;

import com.google.gson.a.a_2;

/**
 * Gson-filled data holder. Renaming a field may change the JSON key read into it.
 */
public class Dictionary {
    @a_2
    public String name;

    @a_2
    public String url;
}
