package br.com.pelralia.utils;

import androidx.activity.result.ActivityResult;

/**
 * Receives the result of an activity started through PelraliaActivity.callNewActivityForResult.
 */
public interface ActivityResultListener {
    public void onResult(ActivityResult result);
}
