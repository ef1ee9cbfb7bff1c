/*
 * Abstract reading view that subclasses fill with the book's pages. It adds extra insets to the
 * user margins to get the text area. It maps a brightness level onto the backlight or, with extra
 * dimming below 25, onto a grey multiply filter on the shared paint. It picks the page-turn
 * animation provider from the settings and paints the footer into its own bitmap below the main
 * area. Touches go to a scale detector and a gesture detector, window visibility goes to a
 * tracker, and animation providers read page bitmaps by direction from a three-entry BitmapCache.
 */
package org.zenvovel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.Insets;
import androidx.core.view.GestureDetectorCompat;

import animation.AnimationFactory;

import app.config.PagePainter;
import app.config.ReaderOptions;
import app.gesture.GestureListener;
import app.list.BrightnessUtil;
import app.list.DeviceType;
import app.list.PageDirection;
import app.list.Views;
import app.list.WindowStateTracker;

import inkbook.InkbookBrightness;

import app.render.PagePosition;
import app.render.PageDrawer;
import app.render.PageLayout;
import app.style.BaseStyle;
import app.style.StyleLoader;
import app.toc.ContentsTree;

import settings.AppSettings;

import org.zenvovel.book.Bookmark;
import org.zenvovel.book.Book;

import java.util.HashMap;

public abstract class ReaderView extends View {
    /**
     * Each getter reads this once into a local, so a change made at the same time still gives one
     * consistent value per call.
     */
    private volatile Insets extraTextInsets;
    /**
     * Null until setBatteryLevel is first called.
     */
    private Integer batteryLevel;

    private Bitmap footerBitmap;
    private AnimationProvider animationProvider;
    private AnimationType animationType;
    /**
     * Grey level of the multiply filter, from 96 to 248 as setBrightness computes it, or null for
     * no dimming.
     */
    protected volatile Integer dimming;
    protected final BitmapCache bitmapCache = new BitmapCache(3);
    protected final Paint paint = new Paint();
    public Insets systemGestureInsets = null;
    /**
     * -1 means that no layer type is saved.
     */
    private int savedLayerType = -1;
    /**
     * Created while ReaderView's own fields are being set, before any subclass field is, so
     * createGestureListener cannot rely on subclass state; the same listener serves both
     * detectors.
     */
    private final GestureHandler gestureListener = createGestureListener();

    private final GestureDetectorCompat gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    protected abstract GestureListener createGestureListener();

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    protected AnimationType getAnimationType() {
        // Read on each call, so getAnimationProvider notices a changed setting.
        return AppSettings.getInstance(getContext()).animationType.getValue();
    }

    protected abstract void onLayout();

    public abstract HashMap getPageMap(ContentsTree tree);

    protected abstract void onResume();

    public abstract void onBookmark(Bookmark bookmark);

    protected abstract void onStart();

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    protected abstract Footer getFooter();

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetectorCompat(context, gestureListener);
        this.scaleGestureDetector = new ScaleGestureDetector(context, gestureListener);
    }

    public abstract boolean isReady();

    protected final ReaderOptions.IndicatorType getScrollSettings() {
        return ReaderOptions.getInstance(getContext()).indicatorType.getValue();
    }

    public void clearCache() {
        this.bitmapCache.clearCache();
    }

    public int getRightInset() {
        Insets insets = this.extraTextInsets;
        // Each side's inset is the user margin plus the extra inset on that side, or the margin
        // alone when no extra insets are set.
        return ReaderOptions.getInstance(getContext()).rightMargin.getValue() + (insets != null ? insets.right : 0);
    }

    public int getBottomInset() {
        Insets insets = this.extraTextInsets;
        return ReaderOptions.getInstance(getContext()).bottomMargin.getValue() + (insets != null ? insets.bottom : 0);
    }

    public void applyDimming(Paint paint, int i) {
        // For example, i = 50 gives 195; with dimming at 160 this becomes 160 × 195 / 255 = 122,
        // so each channel is multiplied by 122/255.
        int i2 = i + 145;
        Integer num = this.dimming;
        if (num != null) {
            i2 = (num.intValue() * i2) / 255;
        }
        paint.setColorFilter(new PorterDuffColorFilter(Color.rgb(i2, i2, i2), PorterDuff.Mode.MULTIPLY));
    }

    public final void setBrightness(int level, boolean showLevel) {
        Activity activity = Views.getActivity(this);
        if (activity == null) {
            return;
        }
        ReaderOptions readerOptions = ReaderOptions.getInstance(activity);
        int minLevel = readerOptions.minBrightnessLevel.getValue();
        // The level is clamped to the range from the minimum brightness setting to 100.
        if (level < minLevel) {
            level = minLevel;
        } else if (level > 100) {
            level = 100;
        }
        switch (DeviceType.detect()) {
            case INKBOOK_EREADER:
                try {
                    // If that reader's light is unavailable, the method returns before the level
                    // is stored or shown.
                    if (!InkbookBrightness.isAvailable(activity)) {
                        return;
                    }
                    InkbookBrightness.setBrightness(level, activity);
                    break;
                } catch (Throwable e) {
                    break;
                }
            default:
                if (readerOptions.extraDimming.getBoolean()) {
                    Integer oldDimming = this.dimming;
                    float brightness;
                    // From 25 up, the backlight runs linearly from the minimum at 25 to full at
                    // 100: with a minimum of 10 and level 50, 0.10 + 25 × 0.01 × 90 / 75 = 0.40.
                    // Below 25 the grey is level × 159 / 25 + 96, from 96 at 0 to 248 at 24.
                    if (level >= 25) {
                        this.dimming = null;
                        brightness = minLevel * 0.01f + (((float) (level - 25)) * 0.01f * ((float) (100 - minLevel))) / 75.0f;
                    } else {
                        // below 25% the backlight stays at its minimum and a colour filter darkens the page
                        this.dimming = Math.max(level, 0) * 159 / 25 + 96;
                        brightness = 0.01f * ((float) minLevel);
                    }
                    BrightnessUtil.setBrightness(activity, brightness);
                    if (oldDimming != this.dimming) {
                        // The shared paint is the one drawFooter uses when it is given no
                        // animation provider, so the footer picks up the new filter.
                        setDimmingForPaint(this.paint);
                        postInvalidate();
                        break;
                    }
                } else {
                    // Without extra dimming the level maps straight to the backlight, so 40 gives
                    // 0.40.
                    BrightnessUtil.setBrightness(activity, Math.max(level, minLevel) * 0.01f);
                    break;
                }
                break;
        }
        // Every path reaches this except an unavailable Inkbook light, so the stored value is the
        // clamped level.
        getPainter().screenBrightness.setValue(level);
        if (showLevel) {
            showHint(level + "%");
        }
    }

    public final void showMessage(int resId) {
        showText(getContext().getString(resId));
    }

    public boolean isHorizontalMode() {
        // horizontal gives two columns only when the view is wider than tall, vertical only when
        // it is not, and both always.
        switch (ReaderOptions.getInstance(getContext()).twoColumnView.getValue()) {
            case horizontal:
                return getWidth() > getHeight();
            case vertical:
                return getWidth() <= getHeight();
            case both:
                return true;
            default:
                return false;
        }
    }

    public int getTopInset() {
        Insets insets = this.extraTextInsets;
        return ReaderOptions.getInstance(getContext()).topMargin.getValue() + (insets != null ? insets.top : 0);
    }

    public void hideHint() {
        showHint(null);
    }

    public PagePainter getPainter() {
        return PagePainter.getInstance(getContext());
    }

    protected AnimationProvider getAnimationProvider() {
        AnimationType animationType = getAnimationType();
        // A provider is made only when none exists or the setting has changed since the last call,
        // so it keeps its state between frames.
        if (this.animationProvider == null || this.animationType != animationType) {
            this.animationType = animationType;
            this.animationProvider = AnimationFactory.create(this, animationType);
            // Curl needs the software layer type. The previous type is saved here and restored
            // once another animation is chosen.
            if (animationType == AnimationType.curl) {
                this.savedLayerType = getLayerType();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else if (!(this.savedLayerType == -1)) {
                setLayerType(this.savedLayerType, null);
                this.savedLayerType = -1;
            }
        }
        return this.animationProvider;
    }

    public abstract Integer getPageCount();

    /**
     * Turns the page; the animation provider calls this once a page-turn animation has finished.
     */
    public abstract void startPageTurn(PageDirection pageDirection);

    public abstract void onPause();

    public abstract void onReset();

    public abstract void onPointer(Point point);

    public abstract ContentsTree getContentsTree();

    public abstract Book getBook();

    public abstract void removePointerHighlight();

    public Integer getBatteryLevel() {
        return this.batteryLevel;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final int getMainAreaHeight() {
        // The height left for the page above the footer, or the whole height when there is no
        // footer.
        int height = getHeight();
        Footer footer = getFooter();
        return footer != null ? height - footer.getHeight() : height;
    }

    public final int getScreenBrightness() {
        Activity activity = Views.getActivity(this);
        if (activity == null) {
            // 50 is returned when the view has no activity or the Inkbook read fails.
            return 50;
        }
        switch (DeviceType.detect()) {
            case INKBOOK_EREADER:
                try {
                    return InkbookBrightness.getBrightness(activity);
                } catch (Throwable e) {
                    return 50;
                }
            default:
                ReaderOptions instance = ReaderOptions.getInstance(activity);
                if (instance.extraDimming.getBoolean()) {
                    if (this.dimming != null) {
                        // Inverse of the dimming formula: a grey of 248 gives (152 × 25) / 159 =
                        // 23.
                        return (((this.dimming.intValue() - 96) * 25) / 159);
                    }
                    int minLevel = instance.minBrightnessLevel.getValue();
                    Float systemBrightness = BrightnessUtil.getBrightness(activity);
                    if (systemBrightness == null) {
                        systemBrightness = Float.valueOf(0.5f);
                    }
                    // Inverse of the linear backlight mapping: with a minimum of 10 and a
                    // backlight of 0.40, (0.30 × 75) / 0.90 + 25 = 50. An unknown backlight counts
                    // as 0.5.
                    return (int) (((systemBrightness.floatValue() - ((float) minLevel) * 0.01f) * 75.0f) / ((float) (100 - minLevel) * 0.01f)) + 25;
                }
                int minLevel = instance.minBrightnessLevel.getValue();
                Float systemBrightness = BrightnessUtil.getBrightness(activity);
                if (systemBrightness == null) {
                    systemBrightness = Float.valueOf(0.5f);
                }
                // Without extra dimming, the backlight is the level in percent.
                return Math.round(systemBrightness.floatValue() * 100.0f);
        }
    }

    public final PageLayout createPageLayout() {
        int width = getWidth();
        int height = getHeight();
        // The layout covers the whole view and uses the main area as its text height; the
        // scrollbar width is reserved only in scroll mode.
        return new PageLayout(getContext(), new PageLayout.PageLayoutSize(width, height, width, getMainAreaHeight(), 0, 0), isScrollMode() ? getVerticalScrollbarWidth() : 0);
    }

    public final PageDrawer createDrawer() {
        int width = getWidth();
        int height = getHeight();
        return new PageDrawer(getContext(), new PageLayout.PageLayoutSize(width, height, width, getMainAreaHeight(), 0, 0), isScrollMode() ? getVerticalScrollbarWidth() : 0);
    }

    protected final void drawAnimatedPage(Canvas canvas) {
        getAnimationProvider().drawAnimation(canvas);
    }

    protected final boolean drawFooter(Canvas canvas, AnimationProvider animationProvider) {
        Footer footer = getFooter();
        if (footer == null) {
            this.footerBitmap = null;
            return true;
        }
        int width = getWidth();
        int height = footer.getHeight();
        // The footer bitmap is kept between frames and made again only when the width or the
        // footer height changes.
        if (!(this.footerBitmap == null || (this.footerBitmap.getWidth() == width && this.footerBitmap.getHeight() == height))) {
            this.footerBitmap = null;
        }
        if (this.footerBitmap == null) {
            this.footerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        // This layout spans the full view height, and its area is the footer strip that starts at
        // the main area's height.
        boolean draw = footer.draw(new Canvas(this.footerBitmap), new PageLayout(getContext(), new PageLayout.PageLayoutSize(width, getHeight(), width, height, 0, getMainAreaHeight()), isScrollMode() ? getVerticalScrollbarWidth() : 0));
        int mainAreaHeight = getMainAreaHeight();
        if (animationProvider != null) {
            // With a provider, prepareDraw runs before drawFrame gets the footer bitmap and its y.
            // Without one, the bitmap is drawn directly with the shared paint and its dimming
            // filter.
            animationProvider.prepareDraw();
            animationProvider.drawFrame(canvas, this.footerBitmap, mainAreaHeight);
        } else {
            canvas.drawBitmap(this.footerBitmap, 0.0f, (float) mainAreaHeight, this.paint);
        }
        return draw;
    }

    protected void drawPageContent(Canvas canvas) {
        // Paints only the background, over the whole view rather than just the main area.
        new PageLayout(getContext(), new PageLayout.PageLayoutSize(getWidth(), getHeight(), getWidth(), getHeight(), 0, 0), 0).drawBackground(canvas, getPainter());
    }

    public abstract void onReady();

    public abstract PagePosition createPagePosition();

    public abstract void drawOverlay(Canvas canvas, Point point, boolean active);

    public abstract BitmapCache.CacheableItem getPageBitmapKey(PageDirection pageDirection);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with onHidden in onDetachedFromWindow; onWindowVisibilityChanged also reports to
        // the tracker, so onShown may arrive twice.
        WindowStateTracker.getInstance().onShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        WindowStateTracker.getInstance().onHidden();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getAnimationProvider creates a provider if none exists yet, so the first size change
        // also builds it.
        getAnimationProvider().reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector sees an event only when no
        // scale is in progress, and the rest go to the listener's onTouchEvent. Every event is consumed.
        this.scaleGestureDetector.onTouchEvent(event);
        if (this.scaleGestureDetector.isInProgress()) {
            // handled by the scale detector
        } else if (this.gestureDetector.onTouchEvent(event)) {
            // handled by the gesture detector
        } else {
            this.gestureListener.onTouchEvent(event);
        }
        // Returning true keeps the view receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any visibility but VISIBLE counts as hidden.
        if (visibility == VISIBLE) {
            WindowStateTracker.getInstance().onShown();
        } else {
            WindowStateTracker.getInstance().onHidden();
        }
    }

    public abstract boolean returnFromLink();

    public boolean canAnimate() {
        return true;
    }

    public BaseStyle getBaseStyle() {
        // Loads the style named "Base" on every call; nothing is cached here.
        return StyleLoader.load(getContext(), "Base").baseStyle;
    }

    protected abstract void showHint(String text);

    protected final boolean isScrollMode() {
        switch (getScrollSettings()) {
            case scroller:
            case scrollerAsProgress:
                return true;
            default:
                return false;
        }
    }

    /**
     * The scrollbar shows the position only with a scroller indicator.
     */
    protected final boolean isScrollbarVisible() {
        return isScrollMode();
    }

    /**
     * Stops a running page-turn animation without turning the page.
     */
    public void stopScroll() {
        AnimationProvider provider = this.animationProvider;
        // There is nothing to stop when no provider has been created yet.
        if (provider != null && provider.getMovement() != AnimationProvider.Movement.noMovement) {
            provider.reset();
            redraw();
        }
    }

    /**
     * Drops a page drag that the finger is still making; an animation already running on its own
     * goes on.
     */
    public void stopScrollGesture() {
        AnimationProvider provider = this.animationProvider;
        if (provider != null && provider.getMovement() == AnimationProvider.Movement.manualMovement) {
            provider.reset();
            redraw();
        }
    }

    /**
     * Called when the selected text changed; a view that shows a selection panel overrides this.
     */
    public void updateSelectionHighlight() {
        redraw();
    }

    public void setBatteryLevel(int level) {
        Integer oldLevel = this.batteryLevel;
        // Only a new value posts a redraw; the first call always does.
        if (oldLevel == null || level != oldLevel.intValue()) {
            this.batteryLevel = Integer.valueOf(level);
            postInvalidate();
        }
    }

    public final void setColorProfileName(@NonNull String name) {
        ReaderOptions.getInstance(getContext()).colorProfile.setValue(name);
    }

    public void setDimmingForPaint(Paint paint) {
        Integer dimming = this.dimming;
        if (dimming != null) {
            int grey = dimming.intValue();
            // The grey multiplies every channel, so 96 keeps about 38% of each colour and 248
            // about 97%.
            paint.setColorFilter(new PorterDuffColorFilter(Color.rgb(grey, grey, grey), PorterDuff.Mode.MULTIPLY));
            return;
        }
        paint.setColorFilter(null);
    }

    public void setExtraTextInsets(Insets insets) {
        Insets oldInsets = this.extraTextInsets;
        // The comparison handles null: null to null, or equal insets, does nothing, and any change
        // is stored and redrawn.
        if (insets != null ? !insets.equals(oldInsets) : oldInsets != null) {
            this.extraTextInsets = insets;
            redraw();
        }
    }

    public void setSystemGestureInsets(Insets windowInsets) {
        this.systemGestureInsets = windowInsets;
    }

    public void redraw() {
        // postInvalidate can be called from any thread; the draw itself happens later on the UI
        // thread.
        postInvalidate();
    }

    public abstract void showText(String text);

    public int getLeftInset() {
        Insets insets = this.extraTextInsets;
        return ReaderOptions.getInstance(getContext()).leftMargin.getValue() + (insets != null ? insets.left : 0);
    }
}
