/*
 * Photo-only version of the base local media picker fragment, which tells the PickMediaHelper to
 * read photos.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.os.Bundle;

import com.mimerex.jieyou.ui.main.media.pickmedia.PickMediaHelper;

public class SelectLocalPhotoFragment extends BaseSelectLocalMediaFragment {

    /**
     * The given Bundle becomes the fragment's arguments unchanged.
     */
    public static SelectLocalPhotoFragment newInstance(final Bundle arg) {
        SelectLocalPhotoFragment scaleBgLocalPhotoFragment = new SelectLocalPhotoFragment();
        scaleBgLocalPhotoFragment.setArguments(arg);
        return scaleBgLocalPhotoFragment;
    }

    @Override
    protected void onStartRead(PickMediaHelper pickMediaHelper) {
        pickMediaHelper.startReadPhoto();
    }
}
