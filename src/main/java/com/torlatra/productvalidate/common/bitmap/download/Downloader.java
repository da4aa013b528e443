/*
 * Contract for fetching a URL's content as raw bytes.
 */
package com.torlatra.productvalidate.common.bitmap.download;

public interface Downloader
{
  byte[] download(String url);
}
