/*
 * Builds one pager page that shows a remote image: newInstance stores the URL, and onCreateView
 * inflates an ImageView and lets Picasso load into it.
 */
package com.garvinix.template.views.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garvinix.template.R;
import com.squareup.picasso.Picasso;

/**
 * One page of the detail pager: the image at its URL.
 */
public class ImageFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The URL is kept in the arguments rather than a field, because the framework recreates
        // fragments from their arguments.
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the root of fragment_image is an ImageView.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
        Picasso.get().load(getArguments().getString(ARG_URL)).into(imageView);
        return imageView;
    }
}
