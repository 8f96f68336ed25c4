package com.obsalio.bbclearningenglish.utils;

import com.google.gson.reflect.TypeToken;

public final class CentroidCalculator$1 extends TypeToken<int[]> {
}
