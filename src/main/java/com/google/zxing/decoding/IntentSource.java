/*
 * Names four possible intent origins, with NONE meaning no particular source.
 */
package com.google.zxing.decoding;

public enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
