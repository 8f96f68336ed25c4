/*
 * Declares a page-indicator contract: newInstance supplies its view, initialize takes the slide
 * count, and selectPosition and the color setters restyle it.
 */
package com.obsalio.bbclearningenglish.appintro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public interface IndicatorController {

    void initialize(int slideCount);

    void selectPosition(int index);

    void setSelectedIndicatorColor(int color);

    void setUnselectedIndicatorColor(int color);

    View newInstance(@NonNull Context context);

}
