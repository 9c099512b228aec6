/*
 * Shows a search screen by inflating search_fragment_layout; onViewCreated only calls the
 * superclass, so no views are wired up or filled here.
 */
package com.aw.amirsiddique.recyclerview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aw.amirsiddique.recyclerview.R;

public class SearchFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.search_fragment_layout,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
