/*
 * Base for the app's fragments; its refresh hook does nothing unless a subclass overrides it.
 */
package com.caltemex.dj_ofd_reader.bases;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Called when the fragment's tab is shown again; subclasses reload their data.
     */
    public void refresh(boolean flag) {
    }
}
