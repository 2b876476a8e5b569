/*
 * Shows the result of WebView page loads for the Browser screen: a finished page hides the
 * progress bar, clears the status text and makes the browser's web view the activity's content,
 * while a failed load shows a toast and puts the same error text in the status line.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

class BrowserPageClient extends WebViewClient {
    
  final Browser browser;
  final Activity activity;
  final ProgressBar progressBar;
  final TextView textView;
  
  BrowserPageClient(Browser owner, Activity hostActivity, ProgressBar progress, TextView progressText) {
    super();
    browser=owner;
    activity=hostActivity;
    progressBar=progress;
    textView=progressText;
  }
  
  @Override
  public void onPageFinished(WebView view, String url) {
    progressBar.setVisibility(View.INVISIBLE); // hide the progress bar
    textView.setText(""); // sets the text in the text view
    // This runs for every finished load, so the content view is set again each time.
    activity.setContentView(browser.webView);
  }
  
  @Override
  public void onReceivedError(WebView view, int errorCode,
                              String description, String failingUrl)  {
    Toast.makeText(activity,"Error: "+description, Toast.LENGTH_SHORT).show();
    progressBar.setVisibility(View.INVISIBLE); // hide the progress bar
    textView.setText("Error: "+description); //sets the text in the text view
  }
}
