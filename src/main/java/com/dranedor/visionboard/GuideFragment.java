/*
 * Dialog fragment that shows the bundled guide.html in a WebView and dismisses itself when the
 * close button is pressed.
 */
package com.dranedor.visionboard;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

public class GuideFragment extends DialogFragment  {
    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and take no arguments.
     */
    public GuideFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_guide_fragment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        WebView w = (WebView)view.findViewById(R.id.wv);
        w.loadUrl("file:///android_asset/guide.html");
        Button close=(Button)view.findViewById(R.id.btnClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideFragment.this.dismiss();
            }
        });

    }


}
