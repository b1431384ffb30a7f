/*
 * Shows a container's page in a WebView that fills the content view. loadView creates and
 * configures the web view, and viewDidLoad then loads the container's path. dispose stops and
 * destroys the web view before the base class disposes. A path ending in ".pdf" is opened through
 * the Google Docs viewer rather than loaded directly.
 */
package com.alsator.p537.view.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerWebsite;

public class ContainerWebsiteTemplate extends ContainerBaseTemplate
{
	/**
	 * The container from the constructor, under its website type; viewDidLoad reads its path.
	 */
	private ContainerWebsite _websiteContainer;
	private WebView _webView;
		
	//-----------------------------------------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------------------------------------

	public ContainerWebsiteTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerWebsiteTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super(container, context, attrs);	
		_websiteContainer = (ContainerWebsite)container;
		loadView();
		viewDidLoad();
	}
	
	@Override
	public void dispose()
	{
		// Null when loadView never ran, as with the two-argument constructor. Stopping before
		// destroy ends any load still in progress.
		if (_webView != null)
		{
			_webView.stopLoading();
			_webView.destroy();
		}
		
		super.dispose();
	}

	//-----------------------------------------------------------------------------------------------------------	
	// layout
	//-----------------------------------------------------------------------------------------------------------
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadView()
	{
		super.loadView();
		
	    _webView = new WebView(getContext());
	    _contentView.addView(_webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	    WebSettings webSettings = _webView.getSettings();
		// The page starts zoomed out with built-in pinch zoom. JavaScript, automatic window
		// opening and DOM storage are all turned on.
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true);		
		webSettings.setBuiltInZoomControls(true);		
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setDomStorageEnabled(true);
	    
	    // zoom out so the page fits the view width
	    _webView.getSettings().setLoadWithOverviewMode(true);
	    _webView.getSettings().setUseWideViewPort(true);
	}
		
	@Override
	protected void viewDidLoad()
	{
		super.viewDidLoad();
				
    	// The suffix check is case-sensitive, so only a lowercase ".pdf" takes the viewer route.
    	// The path is URL-encoded because it travels as the viewer's url query parameter.
    	if (_websiteContainer.getPath().endsWith(".pdf"))
    	{
    	    _webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(_websiteContainer.getPath()));
    	}
    	else
    	{
        	_webView.loadUrl(_websiteContainer.getPath());
    	}
	}
}
