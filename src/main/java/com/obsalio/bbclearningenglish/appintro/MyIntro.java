/*
 * Builds a three-slide introduction on the AppIntro library, each slide pairing a title and
 * description string with the app icon on the same red background. Skip and done both end in
 * openMain, which clears the intro preference before starting MainActivity.
 */
package com.obsalio.bbclearningenglish.appintro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;

/**
 * The intro slides shown on the first launch. Done or skip opens the main screen, and the intro is not shown
 * again.
 */
public class MyIntro extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row holds a title resource and its description resource, and slides are added in
        // row order, so adding a row adds a slide.
        int[][] slides = {{R.string.intro_title_1, R.string.intro_desc_1}, {R.string.intro_title_2, R.string.intro_desc_2},
                {R.string.intro_title_3, R.string.intro_desc_3}};
        for (int[] slide : slides) {
            addSlide(AppIntroFragment.newInstance(getString(slide[0]), getString(slide[1]), R.mipmap.app_icon,
                    Color.rgb(0xB7, 0x1C, 0x1C)));
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        openMain();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        openMain();
    }

    private void openMain() {
        AppPrefs.getInstance(this).setViewIntro(false);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the intro from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }
}
