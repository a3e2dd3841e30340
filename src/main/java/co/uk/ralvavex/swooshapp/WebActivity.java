/*
 * Shows a web page in an in-app browser with a title bar, a progress bar and back, refresh, home
 * and close buttons. On a fresh start, onCreate takes the start URL from the launching intent's
 * "url" extra and loads it. After the activity is recreated, onCreate instead restores the WebView
 * state and the URL from the bundle that onSaveInstanceState wrote. The chrome client drives the
 * progress bar, the view client sets the title when a page finishes and cancels pages with SSL
 * errors, and the home button returns to the start URL.
 */
package co.uk.ralvavex.swooshapp;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebActivity extends InsideBaseActivity {

    private WebView browser;
    private TextView browserTitle;
    private ProgressBar progressBar;
    /**
     * Start URL, kept across recreation under the "url" bundle key; the home button reloads it.
     */
    private String webUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        browser = (WebView)findViewById(R.id.webview);

        // True only when there is no saved state, so the initial loadUrl below does not load over
        // a WebView whose history was just restored.
        boolean freshStart = false;

        if (savedInstanceState != null) {

            browser.restoreState(savedInstanceState);

            // Falls back to an empty string when no URL was saved, because onSaveInstanceState
            // only writes a non-empty URL.
            webUrl = savedInstanceState.getString("url", "");

        } else {

            // Requires the launching intent to carry extras; getExtras() returns null without them
            // and this line then throws NullPointerException.
            webUrl = getIntent().getExtras().getString("url");

            freshStart = true;
        }

        browserTitle = findViewById(R.id.browser_title);

        browserTitle.setText("Loading...");

        progressBar = findViewById(R.id.progress_bar);
        // Tints the progress drawable white; SRC_IN keeps the drawable's shape and replaces its
        // colour.
        progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        Button btnBack = findViewById(R.id.btn_browser_back);
        Button btnRefresh = findViewById(R.id.btn_browser_refresh);
        Button btnHome = findViewById(R.id.btn_browser_home);
        Button btnClose = findViewById(R.id.btn_browser_close);

        browser.getSettings().setLoadsImagesAutomatically(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setDisplayZoomControls(false);

        browser.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);

                // Makes the bar visible again when a new load starts after an earlier one reached
                // 100. For example, progress 30 arriving while the bar is hidden shows it, and
                // progress 100 hides it again.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.INVISIBLE) {

                    progressBar.setVisibility(ProgressBar.VISIBLE);

                }

                progressBar.setProgress(progress);

                if(progress == 100)
                    progressBar.setVisibility(ProgressBar.INVISIBLE);

            }
        });

        browser.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // Replaces the "Loading..." placeholder with the finished document's title.
                browserTitle.setText(view.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                if (handler != null){
                    // Cancelling stops the load of any page whose certificate fails validation,
                    // and no error page is shown here.
                    handler.cancel();
                }
            }
        });

        if (freshStart && !TextUtils.isEmpty(webUrl)) {

            browser.loadUrl(webUrl);

        }

        btnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // History is cleared before the load, so the back button cannot return to pages
                // visited before home was pressed.
                browser.clearHistory();

                browser.loadUrl(webUrl);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (browser.canGoBack()) {

                    browser.goBack();
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                browser.reload();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();

                // Runs after finish() so the closing transition uses the app's leave animations
                // instead of the default.
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stores the back/forward list so that restoreState in onCreate can rebuild it after
        // recreation.
        browser.saveState(outState);

        if (!TextUtils.isEmpty(webUrl)) {

            outState.putString("url", webUrl);
        }
    }
}
