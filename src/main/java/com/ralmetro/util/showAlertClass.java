/*
 * Shows a title-less dialog with a title, HTML-rendered content and one button that closes it. The
 * constructor only stores the strings, and onCreate applies them once the layout is inflated.
 */
package com.ralmetro.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brimefen.activity.R;

public class showAlertClass extends Dialog implements android.view.View.OnClickListener {

    public Button yes;
    TextView titleTextView,conTextView;
    String title,content;

    public showAlertClass(Context a, String nTitle, String nContent) {
        super(a);
        this.title = nTitle;
        this.content = nContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_dialog);
        
        yes=(Button) findViewById(R.id.button1);
    	yes.setOnClickListener(this);
    	yes.setVisibility(View.VISIBLE);
        
        titleTextView = (TextView) findViewById(R.id.dialogTvTitle);
        titleTextView.setText(title);
        
        conTextView = (TextView) findViewById(R.id.dialogTvContent);
        // Content is parsed as HTML, so markup such as <b> is rendered rather than shown
        // literally.
        conTextView.setText(Html.fromHtml(content));
    }

    @Override
    public void onClick(View v) {
 	   // Any click, whatever the view id, dismisses the dialog.
 	   switch (v.getId()) {    
           default:
               dismiss();
	    }
    }
}
