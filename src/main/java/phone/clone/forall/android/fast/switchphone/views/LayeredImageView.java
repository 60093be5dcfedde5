/*
 * Stacks up to four fixed-size images in a RelativeLayout, each shifted 25 px right and down from
 * the previous one, and outlines each one with a white 3 px rectangle. addImage places a child and
 * advances the shared margin. onDrawForeground then draws one outline per added image over the
 * children, using the current image size.
 */
package phone.clone.forall.android.fast.switchphone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import phone.clone.forall.android.fast.switchphone.R;

public class LayeredImageView extends RelativeLayout {


    private Paint paint = new Paint();
    private Context context;

    /**
     * onDrawForeground steps the outlines by this same offset, so they stay on the images.
     */
    private  final int offset = 25;
    /**
     * Top and left margin for the next image; it starts at 25 and grows by offset for each image
     * added.
     */
    private int offsetMargin = 25;

    /**
     * Number of images added, which is also the number of outlines drawn.
     */
    private int count = 0;
    private int imageHeight = 200;
    private int imageWidth = 200;

    public LayeredImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LayeredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LayeredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(3);
        // A layout skips its own drawing by default, and this makes the outline drawing run.
        setWillNotDraw(false);
        this.paint.setColor(Color.WHITE);
    }

    public void addImage(String url){
        // A count of 0 to 3 passes this check, so at most four images are added; later calls do
        // nothing.
        if (count <= 3){
            count++;
            ImageView imageView = new ImageView(context);
            try{
                // Load errors are ignored, so the view keeps the placeholder or stays blank.
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.videosn)
                        .centerCrop()
                        .into(imageView);
            }catch (Exception ignore){}

            LayoutParams layoutParams = new LayoutParams(imageWidth,imageHeight);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layoutParams.setMargins(offsetMargin, offsetMargin, 0,0);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            invalidate();
            // The third image gets margins of 75, so the next one starts at 100.
            offsetMargin += offset;
        }

    }

    /**
     * Places the image the same way as the URL version but sets the drawable resource directly.
     */
    public void addImage(int drawable){
        if (count <= 3){
            count++;
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, drawable));
            LayoutParams layoutParams = new LayoutParams(imageWidth,imageHeight);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layoutParams.setMargins(offsetMargin, offsetMargin, 0,0);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            invalidate();
            offsetMargin += offset;
        }
    }

    /**
     * Only images added later take the new size, but outlines use it from the next redraw.
     */
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }

    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }

    @Override
    public void onDrawForeground(Canvas canvas){
        int margin = offset;
        for (int i=0; i < count; i++){
            // With 200 px images the second outline spans 50 to 250 on both axes, which matches
            // the second image's margins.
            canvas.drawRect(margin,margin,(margin + imageWidth), (margin + imageHeight), paint);
            margin += offset;
        }
        super.onDrawForeground(canvas);
    }
}
