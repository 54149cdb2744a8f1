package com.dravidex.logomaker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ChangeLogoFragment extends Fragment {

    Button changeButton;
    LinearLayout imageListLayout;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        changeButton=(Button)rootView.findViewById(R.id.change_logo);

        // Found through getActivity(), not rootView, so the layout must already exist there when
        // this runs; the button only ever shows it, never hides it.
        imageListLayout=(LinearLayout)getActivity().findViewById(R.id.imageListLayout);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageListLayout.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
