/*
 * Renders the rank and score into a 210x210 ARGB bitmap and sets it as the button's image,
 * rebuilding on every setRank or setScore. The banner and a rank-dependent badge load from
 * drawables by name. Each is drawn and recycled at once, then numbers are drawn on top. The rank
 * number appears only from rank 4, since ranks 1 to 3 have their own badges. Each rebuild recycles
 * the previous button bitmap.
 */
package com.renvirex.strategy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.renvirex.strategy.Engine;

import java.util.Locale;

/**
 * Turns the rank and score into an image to set that to the button.
 */
public class HighscoreButton extends AppCompatImageButton {
    private static final int WIDTH = 210;
    private static final int HEIGHT = 210;

    private static final int RANK_FONT_SIZE = 75;
    /**
     * Text Y values are baselines in pixels, as Canvas.drawText expects.
     */
    private static final int RANK_POSITION_Y = 100;

    private static final int SCORE_FONT_SIZE = 24;
    private static final int SCORE_POSITION_Y = 135;

    private static final int BANNER_HEIGHT = 210;
    /**
     * Centred horizontally: x = (210 - 147) / 2 = 31.5, and y = 0 since heights match.
     */
    private static final int BANNER_WIDTH = 147;

    private final Paint rankTextPaint = new Paint();
    private final Paint scoreTextPaint = new Paint();

    /**
     * Both start at 0, and each setter redraws using the other's current value. Setting rank and
     * then score builds two images.
     */
    private int rank;
    private int score;

    private Bitmap image;

    public HighscoreButton(Context context) {
        super(context);
        init();
    }

    public HighscoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setRank(int rank) {
        this.rank = rank;
        recreateButtonImage();
    }

    public void setScore(int score) {
        this.score = score;
        recreateButtonImage();
    }

    private void init() {
        setupRankTextPaint();
        setupScoreTextPaint();
    }

    private void setupRankTextPaint() {
        rankTextPaint.setColor(Color.WHITE);
        rankTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rankTextPaint.setTextSize(RANK_FONT_SIZE); // px
        rankTextPaint.setTextAlign(Paint.Align.CENTER);
        rankTextPaint.setShadowLayer(1, 1, 1, Color.BLACK);
        rankTextPaint.setAntiAlias(true);
    }

    private void setupScoreTextPaint() {
        scoreTextPaint.setColor(Color.WHITE);
        scoreTextPaint.setTextSize(SCORE_FONT_SIZE); // px
        scoreTextPaint.setTextAlign(Paint.Align.CENTER);
        scoreTextPaint.setAntiAlias(true);
    }

    private void recreateButtonImage() {
        if (image != null)
            image.recycle();

        image = imageWithCurrentRankAndScore();
        setImageBitmap(image);
    }

    public Bitmap imageWithCurrentRankAndScore() {
        RectF frame = new RectF(0, 0, WIDTH, HEIGHT);

        // A new bitmap starts fully transparent, so undrawn areas stay see-through.
        Bitmap background = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas ctx = new Canvas(background);

        // Order matters, since each layer paints over the previous: badge over banner, text over
        // badge.
        drawBackgroundBanner(ctx);
        drawBadge(ctx);
        drawRank(ctx);
        drawScore(ctx);

        return background;
    }

    private void drawBackgroundBanner(Canvas ctx) {
        Bitmap backgroundImage = bitmapWithName("highscore_back");
        ctx.drawBitmap(backgroundImage, null, bannerRect(), null);
        backgroundImage.recycle();
    }

    private Bitmap bitmapWithName(String imageName) {
        int drawableId = Engine.application.getResources().
                getIdentifier(imageName, "drawable", Engine.application.getPackageName());
        return BitmapFactory.decodeResource(getResources(), drawableId);
    }

    private RectF bannerRect() {
        float x, y;
        x = (WIDTH - BANNER_WIDTH) / 2.0f;
        y = (HEIGHT - BANNER_HEIGHT) / 2.0f;
        return new RectF(x, y, x + BANNER_WIDTH, y + BANNER_HEIGHT);
    }

    private void drawBadge(Canvas ctx) {
        Bitmap badgeImage = badgeImageForCurrentRank();
        // The badge is stretched over the whole image, not the banner rectangle.
        ctx.drawBitmap(badgeImage, null, new RectF(0, 0, WIDTH, HEIGHT), null);
        badgeImage.recycle();
    }

    private Bitmap badgeImageForCurrentRank() {
        String name;

        // For example, rank 7 uses rank4_10_big, while 11 and above, and 0 or below, use
        // rank11plus_big.
        if (rank == 1) {
            name = "rank1_big";
        } else if (rank == 2) {
            name = "rank2_big";
        } else if (rank == 3) {
            name = "rank3_big";
        } else if (rank >= 4 && rank <= 10) {
            name = "rank4_10_big";
        } else {
            name = "rank11plus_big";
        }

        return bitmapWithName(name);
    }

    private void drawRank(Canvas context) {
        // Ranks below 4, including 0 and negatives, draw no number.
        if (rank < 4)
            return;

        PointF position = rankTextPosition();
        drawNumber(rank, position, rankTextPaint, context);
    }

    private PointF rankTextPosition() {
        float x, y;
        // x is 105, the centre, because the paints use centre alignment.
        x = (float) (WIDTH / 2.0);
        y = RANK_POSITION_Y;
        return new PointF(x, y);
    }

    private void drawNumber(int number, PointF position, Paint attributes, Canvas context) {
        // Grouping follows the default locale, e.g. 12345 becomes "12,345" in English.
        String text = String.format(Locale.getDefault(), "%,d", number);
        context.drawText(text, position.x, position.y, attributes);
    }

    private void drawScore(Canvas context) {
        PointF position = scoreTextPosition();
        drawNumber(score, position, scoreTextPaint, context);
    }

    private PointF scoreTextPosition() {
        float x, y;
        x = (float) (WIDTH / 2.0);
        y = SCORE_POSITION_Y;
        return new PointF(x, y);
    }
}
