package com.torlatra.productvalidate.common.bitmap.download;

/**
 * Fetches the resource at a URL as raw bytes.
 */
public abstract interface Downloader
{
  public abstract byte[] download(String url);
}
