/*
 * Callback pair for an ad item being clicked or shown.
 */
package com.obsalio.bbclearningenglish.interfaces;

public interface ItemAdCrossListener {
   void onClickAds(String barcodeId);
   void onShow(String barcodeId);
}
