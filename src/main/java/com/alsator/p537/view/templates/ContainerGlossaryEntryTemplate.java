/*
 * Shows a glossary entry's name and HTML text. The overridden addTextViewWithText parses the text
 * as HTML and swaps each URL span for a clickable span. That span hands the link's URL to the
 * entry's URL command instead of the default link handling. Clicks on the view itself go to the
 * same command, with the view as argument.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerGlossaryEntry;
import com.alsator.p537.view.Styles.Styles;

public class ContainerGlossaryEntryTemplate extends ContainerBaseTemplate {

	private ContainerGlossaryEntry _entryContainer;
	
	public ContainerGlossaryEntryTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerGlossaryEntryTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		_entryContainer = (ContainerGlossaryEntry)container;
		
		loadView();
		viewDidLoad();
	}
	
	@Override
	public void onClick(View v) {
		// The command is given the clicked view, guarded by canExecute.
		if(_entryContainer.getURLCommand().canExecute(v))
			_entryContainer.getURLCommand().execute(v);
	}
	
	@Override
	protected void loadView() {
		super.loadView();

		addTextWithHeader(_entryContainer.getName(), _entryContainer.getText());
	}
	
	@Override
	protected TextView addTextViewWithText(String text) {
		TextView textView = super.addTextViewWithText(text);
		
		CharSequence sequence = Html.fromHtml(text);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		// Collects every URL span across the whole parsed text.
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for(URLSpan span : urls){
			makeLinkClickable(strBuilder, span);
		}
		textView.setText(strBuilder);
		// LinkMovementMethod is needed for the clickable spans to receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		RelativeLayout.LayoutParams oldLayoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		// Re-measures the view for the styled text at screen width minus two window margins, then
		// copies the margins over from the old params.
		RelativeLayout.LayoutParams layoutParams = measureViewWithMaxWidth(textView, Styles.screenWidth() - Styles.marginWindow()*2);
		layoutParams.leftMargin = oldLayoutParams.leftMargin;
		layoutParams.topMargin = oldLayoutParams.topMargin;
		layoutParams.rightMargin = oldLayoutParams.rightMargin;
		
		return textView;
	}
	
	/**
	 * Replaces a URL span with a clickable one over the same range and flags.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
	    int start = strBuilder.getSpanStart(span);
	    int end = strBuilder.getSpanEnd(span);
	    int flags = strBuilder.getSpanFlags(span);
	    // The original span is removed so only the new span handles the tap.
	    strBuilder.removeSpan(span);
	    ClickableSpan clickable = new ClickableSpan() {
	        public void onClick(View view) {
	        	// Passes the span's URL string to the command, guarded by canExecute.
	        	if(_entryContainer.getURLCommand().canExecute(span.getURL()))
	        		_entryContainer.getURLCommand().execute(span.getURL());
	        }
	    };
	    strBuilder.setSpan(clickable, start, end, flags);
	}
}
