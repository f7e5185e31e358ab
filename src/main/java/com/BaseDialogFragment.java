package com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the dialogs: inflates getLayoutResource(), then calls initUI(). The window takes
 * getWindowLayoutParams, and the back key calls onDialogBack().
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private View rootView;

    protected abstract int getLayoutResource();

    protected abstract void initUI();

    protected abstract WindowManager.LayoutParams getWindowLayoutParams(WindowManager.LayoutParams params);

    protected abstract void onDialogBack();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResource(), container, false);
        initUI();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK)
                    return false;
                if (event.getAction() == KeyEvent.ACTION_UP)
                    onDialogBack();
                return true;
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setAttributes(getWindowLayoutParams(window.getAttributes()));
    }

    public <T extends View> T findViewById(int id, Class<T> type) {
        return type.cast(rootView.findViewById(id));
    }
}
