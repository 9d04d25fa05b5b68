/*
 * Shared helpers for pager fragments: addDebuggingStep forwards to MainActivity and does nothing
 * otherwise, and getSelectedLanguage falls back to "en" when there is no MainActivity host or no
 * activity at all.
 */
package com.galtarex.pos2.fragments;

import androidx.fragment.app.Fragment;

import com.galtarex.pos2.MainActivity;

public class BaseFragment extends Fragment {

    public void addDebuggingStep(String step) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).saveDebugText(step);
        }
    }

    //Method to return the seleted language code...
    public String getSelectedLanguage() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getSelectedLanguage();
        }
        return "en";
    }

}
