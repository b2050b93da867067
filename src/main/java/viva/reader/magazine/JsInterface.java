/*
 * Methods a WebView page can call from JavaScript, each taking one string of content.
 */
package viva.reader.magazine;

import android.webkit.JavascriptInterface;

public interface JsInterface {
    @JavascriptInterface
    void actionPopPictures(String content);

    @JavascriptInterface
    void actionForwardPage(String content);

    @JavascriptInterface
    void call(String content);
}
