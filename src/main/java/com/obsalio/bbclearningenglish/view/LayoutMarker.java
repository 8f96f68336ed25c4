/*
 * Declares a marker interface with no methods, so it adds no behaviour.
 */
package com.obsalio.bbclearningenglish.view;

public interface LayoutMarker {

}
