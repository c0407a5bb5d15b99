package pl.bramevex.myconf.common;

import android.content.Context;

/** A detail fragment inside a congress, which names its congress context congressContext. */
public class BaseFragment2 extends BaseFragment {

    protected CongressContext congressContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        congressContext = congress;
    }
}
