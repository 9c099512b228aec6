/*
 * Shows the document at the "url" intent extra in a WebView with pinch zoom, under a bottom bar
 * that opens the app's main screens. Unless a "from" extra is present, the URL is first rewritten
 * by convertTheUrl. onNewIntent applies the same rule when the activity is brought back to the
 * front with a new URL.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.bottomnavigation.BottomNavigationView

var pdfView: PDFView? = null

class WebviewActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview)

        val bottomNavigationView = findViewById<View>(R.id.bottomNav_webview) as BottomNavigationView
        bottomNavigationView.disableShiftMode()
        val toolbar = findViewById<Toolbar>(R.id.toolbarWebview)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(null)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val extras = intent.extras
        // Both !! require the starting intent to carry a "url" string extra; without one, the
        // activity throws here.
        var urlSplit = extras!!.getString("url")!!

        // A "from" extra of any value skips the rewrite.
        urlSplit = if(!intent.hasExtra("from")){
            convertTheUrl(urlSplit)
        }else {
            urlSplit
        }

        println("urlSplit join: $urlSplit")
        // The layout's pdfView id is a WebView, not the top-level PDFView variable;
        // displayZoomControls false keeps pinch zoom but hides the on-screen zoom buttons.
        findViewById<WebView>(R.id.pdfView).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.pdfView).settings.displayZoomControls = false
        findViewById<WebView>(R.id.pdfView).loadUrl(urlSplit)

        println("url27th: $urlSplit")

        val menu = findViewById<BottomNavigationView>(R.id.bottomNav_webview).menu
        // Marks the fourth menu item (News) as selected on entry.
        val newsItem = menu.getItem(3)
        newsItem.isChecked = true

        // A tap brings an existing instance of the chosen screen forward, and returning false
        // leaves the News item checked.
        findViewById<BottomNavigationView>(R.id.bottomNav_webview).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.home -> {
                        val intent = Intent(this@WebviewActivity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.watchlist -> {
                        val intent = Intent(this@WebviewActivity, WatchlistActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.portfolio -> {
                        val intent = Intent(this@WebviewActivity, PortfolioActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.settings -> {
                        val intent = Intent(this@WebviewActivity, SettingsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                }
                return false
            }
        })
    }

    // Callers bring a running instance to the front (REORDER_TO_FRONT): its new url arrives here,
    // not in onCreate, and is loaded the same way.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val url = intent.getStringExtra("url")!!
        findViewById<WebView>(R.id.pdfView).loadUrl(if (intent.hasExtra("from")) url else convertTheUrl(url))
    }

    // Turns the sixth path segment into a "?file=" query and pluralises the "file" segment before it
    fun convertTheUrl(url: String): String {
        val urlSegments = url.split("/")

        println("split array: $url")

        if(urlSegments.size > 5) {
            val toSave = url.split("/").toTypedArray()
            toSave[5] = "?file=" + toSave[5]
            Log.d("DBG", toSave[5])
            // Only the exact segments "file" and "file-attachment" are renamed, while the sixth
            // segment gets its "?file=" prefix either way.
            if (toSave[4] == "file") {
                toSave[4] = "files"
            } else if (toSave[4] == "file-attachment") {
                toSave[4] = "files-attachment"
            }

            return toSave.joinToString("/")
        } else {
            return url
        }
    }
}
