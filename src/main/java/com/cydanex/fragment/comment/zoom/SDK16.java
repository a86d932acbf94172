/*
 * Wraps View.postOnAnimation, which runs the runnable on the next animation frame; marked for API
 * 16.
 */
package com.cydanex.fragment.comment.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
   public static void postOnAnimation(final View view, final Runnable runnable) {
      view.postOnAnimation(runnable);
   }
}
