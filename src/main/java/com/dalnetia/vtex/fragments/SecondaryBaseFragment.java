package com.dalnetia.vtex.fragments;

/**
 * Base for secondary screens shown in the main content, which leave the Back press to the host.
 */
public abstract class SecondaryBaseFragment extends BackHandledFragment {

    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
