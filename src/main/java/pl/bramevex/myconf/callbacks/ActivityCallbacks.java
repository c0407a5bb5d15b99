package pl.bramevex.myconf.callbacks;

import androidx.fragment.app.Fragment;

/** The host screen that places a fragment in one of its containers, e.g. the detail pane. */
public interface ActivityCallbacks {

    void replaceFragment(int containerId, Fragment fragment, Integer transition, String backStackName);
}
