package competition.action.optimalsolutionjo.com.competitionaction.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A dialog showing an advertisement image; tapping the image runs the callback.
 */
public class CustomAdvertisementDialog {
    private Activity activity;
    private CustomAdvertisementDialogCallback callback;

    public CustomAdvertisementDialog(Activity activity, CustomAdvertisementDialogCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadImage(String url) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView img = new ImageView(activity);
        img.setAdjustViewBounds(true);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callback();
                dialog.dismiss();
            }
        });
        // Wrap-content lets Glide size the image to the screen; a match-parent view in the
        // wrap-content dialog window measures 0 high and Glide would wait for it forever.
        dialog.setContentView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(activity).load(url).into(img);
        dialog.show();
    }
}
