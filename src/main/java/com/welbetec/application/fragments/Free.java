/*
 * Inflates the fragment_free layout without attaching it to the container, so the fragment manager
 * can add it, and keeps a reference in layout; no data, listeners or state are set up.
 */
package com.welbetec.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbetec.application.R;

public class Free extends Fragment {
    private View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_free, container, false);
        return layout;
    }
}
