/*
 * Shows a bottom-anchored dialog with an editable message field, a list of option rows and an
 * optional cancel text. onCreate reads the message, the cancel label and the option strings from
 * the fragment arguments. onCreateView then builds the header, the list and the cancel views from
 * that data, and onResume moves the window to the bottom with a fixed vertical offset. A row click
 * reports its position and the whitespace-stripped field text to the registered listener, then
 * dismisses; cancel only dismisses.
 */
package com.bigkoo.alertview;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvobex.loAndroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DialogFragment封装
 */
public class AlertViewCustom extends DialogFragment {
    public static final String TAG = "AlertView";
    public static final int CANCELPOSITION = -1;

    private String msg;
    private String cancel;



    private ViewGroup mContentView;
    private ViewGroup loAlertHeader;

    /**
     * Null when no option array was supplied; otherwise it holds the same entries as mDatas and is
     * passed to the adapter alongside it.
     */
    private List<String> mDestructive;
    /**
     * Read only while the views are built, so setTitleCanEdit must be called before onCreateView
     * to take effect.
     */
    private boolean isTitleCanEdit;

    private ArrayList<String> mDatas = new ArrayList<String>();
    private OnItemClickListener1 onItemClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Alert);

        // getArguments() must be non-null, so the fragment has to be given an argument bundle
        // before it is shown; a missing key just gives a null value.
        initData(getArguments().getString("msg"),
                getArguments().getString("cancel"), getArguments().getStringArray("destructive"));
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.y = getResources().getDimensionPixelOffset(R.dimen.home_margin);//设置提示框的Y轴坐标
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) inflater.inflate(R.layout.layout_alertview, container, false);
        initActionSheetViews(inflater);
        return mContentView;
    }


    /**
     * With a null option array, mDatas stays empty and mDestructive stays null, so the list shows
     * no rows.
     */
    protected void initData(String msg, String cancel, String[] destructive) {
        this.msg = msg;
        this.cancel = cancel;

        if (destructive != null) {
            this.mDestructive = Arrays.asList(destructive);

            mDatas.addAll(mDestructive);
        }
    }

    protected void initHeaderView(ViewGroup parent) {
        loAlertHeader = parent.findViewById(R.id.loAlertHeader);

        TextView tvTitle = parent.findViewById(R.id.tvAlertTitle);
        EditText tvMsg = parent.findViewById(R.id.tvAlertMsg);



        // A null message hides the field, but the field stays in the layout, so getSceneName still
        // reads it.
        if (msg != null) {
            tvMsg.setText(msg);
        } else {
            tvMsg.setVisibility(View.GONE);
        }




    }

    /**
     * Requires onCreateView to have run, because the field is looked up in mContentView. For
     * example, the text " My  scene" followed by a newline becomes "Myscene".
     */
    public String getSceneName()
    {
        EditText tvMsg = mContentView.findViewById(R.id.tvAlertMsg);
        return replaceBlank(tvMsg.getText().toString()).trim();
    }

    protected void initListView(LayoutInflater inflater) {
        //List
        ListView alertButtonListView = mContentView.findViewById(R.id.alertButtonListView);

        AlertViewAdapter alertAdapter = new AlertViewAdapter(mDatas, mDestructive);
        alertButtonListView.setAdapter(alertAdapter);

        alertButtonListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The listener gets the field text at click time, so edits made after the dialog
                // opened are included; with no listener the click only dismisses.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(
                            AlertViewCustom.this, position,getSceneName());

                dismiss();
            }
        });
    }

    public static String replaceBlank(String str)
    {
        String dest = "";
        if (str != null)
        {
            // The \s* alternative matches every whitespace run as well as zero-length gaps, so
            // replaceAll removes all whitespace and not just line breaks. Null input gives an
            // empty string.
            Pattern pattern=Pattern.compile("\\s*|\t|\r|\n");
            Matcher m=pattern.matcher(str);
            dest=m.replaceAll("");
        }
        return dest;
    }

    protected void initActionSheetViews(LayoutInflater inflater) {
        // Inflating with mContentView as the root attaches the sheet to it and returns
        // mContentView itself, so parent and mContentView are the same view.
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.layout_alertview_actionsheet1, mContentView);
        initHeaderView(parent);

        // Runs after the sheet is inflated, because the list and the message field are both looked
        // up inside mContentView.
        initListView(inflater);

        mContentView.findViewById(R.id.tvAlertMsg).setEnabled(isTitleCanEdit);


        //cancel
        TextView tv = mContentView.findViewById(R.id.tvAlertCancel);
        // Without a cancel label, the text keeps the visibility set in the layout, yet it still
        // gets the dismissing click handler.
        if (cancel != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(cancel);
        }
        tv.setOnClickListener(new OnTextClickListener(CANCELPOSITION));

    }



    /**
     * OnTextClickListener
     */
    class OnTextClickListener implements View.OnClickListener {

        private int position;

        public OnTextClickListener(int position) {
            this.position = position;
        }

        /**
         * Dismisses without calling the item listener, so a cancel is not reported to the caller.
         */
        @Override
        public void onClick(View view) {

                dismiss();
        }


    }

    @Override
    public void dismiss() {
        // Allowing state loss avoids the IllegalStateException that a plain dismiss throws after
        // the host has saved its state.
        dismissAllowingStateLoss();
    }


    /**
     * Returns this so the call can be chained after construction.
     */
    public AlertViewCustom setOnItemClickListener(OnItemClickListener1 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public void setTitleCanEdit(boolean _isTitleCanEdit){
        isTitleCanEdit = _isTitleCanEdit;
    }
}
