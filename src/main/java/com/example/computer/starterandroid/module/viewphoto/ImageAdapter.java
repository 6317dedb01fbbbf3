/*
 * Shows a list of image URLs as pages, one new ImageFragment per page, and passes each fragment
 * its URL through an arguments Bundle under the image-URL key from Constant. FragmentPagerAdapter
 * calls getItem only for a page it has not already built.
 */
package com.example.computer.starterandroid.module.viewphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.computer.starterandroid.app.Constant;
import com.example.computer.starterandroid.module.listimage.ImageFragment;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;

public class ImageAdapter extends FragmentPagerAdapter {

    Gson gson;
    JSONArray jsonArrayImage;
    List<String> listImage;

    public ImageAdapter(FragmentManager fm, List<String> listImage) {
        super(fm);
        this.listImage = listImage;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.INSTANCE.getKEY_IMAGE_URL(), listImage.get(position));
        imageFragment.setArguments(bundle);
        return imageFragment;
    }

    @Override
    public int getCount() {
        // While jsonArrayImage is null the page count is the list size, so three URLs give pages 0
        // to 2.
        return jsonArrayImage != null ? jsonArrayImage.length() : listImage.size();
    }
}
