/*
 * Draws a press highlight over a single content layer. The view passes state changes to
 * onStateChange, which decides whether the drawable counts as pressed. A press starts a
 * FadeClickEffect that fades in; a release moves that effect into a pool, where it fades out while
 * a new press may start another. draw paints the content, drops finished effects, then fills the
 * bounds with the press colour at each effect's animated alpha. The press colour comes from system
 * theme callbacks or a supplied ColorStateList, and its pressed-state alpha sets how far each
 * fade-in goes.
 */
package ui.clickdrawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.vclickdrawable.R;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClickDrawable extends LayerDrawable {
    private static final boolean debug = VLogUtils.sIsDebugOn;
    /**
     * Alpha of the press colour's pressed-state value. Fade-ins animate up to it because the
     * effect overwrites the paint alpha with its own animated value.
     */
    private int pressAlpha = 0;
    /**
     * When false, the selected, active and activated states no longer count as pressed; enabled
     * plus pressed or hovered still does.
     */
    private boolean selectable = true;
    private Paint paint; //用于绘制颜色
    /**
     * Last press state applied. setPressed compares against it so that repeated state updates do
     * not restart the fade.
     */
    private boolean pressed = false;
    private boolean animated = false;
    /**
     * The live effect for the current press, or null. A released effect leaves this field and
     * moves into effectPool.
     */
    private ClickEffect effect;

    private ClickEffect[] effectPool; //缓存所有特效
    private int effectCount = 0;//当前正在特效个数
    private boolean followSystemColor = true;
    private ColorStateList defaultColor;
    /**
     * Used until applySystemColor sets a colour; 0xfff2f2f2 is also the fallback when a state has
     * no colour.
     */
    ColorStateList pressColor = ColorStateList
            .valueOf(0xfff2f2f2);

    public ClickDrawable(Context context) {
        this(context, VResUtils.getColor(context, R.color.torviria_vclickdrawable_background_rom13_5));
    }

    public ClickDrawable(Context context, int color) {
        this(context, ColorStateList.valueOf(color), new ColorDrawable());
    }

    /**
     * Throws IllegalArgumentException for a null colour. The colour is kept as defaultColor, and
     * applySystemColor may replace the press colour at once, depending on which theme callback
     * runs.
     */
    public ClickDrawable(Context context, ColorStateList color, Drawable content) {
        super(new Drawable[]{content});
        if (color == null) {
            throw new IllegalArgumentException(
                    "VivoListViewSelectorDrawable requires a non-null color");
        }
        defaultColor = color;
        followSystemColor = VThemeIconUtils.getFollowSystemColor();
        applySystemColor(context);
        VLogUtils.d("vclickdrawable_4.1.0.1", "vclickdrawable_4.1.0.1");
    }

    /**
     * Cancels each pooled effect, clears its slot and resets the count to zero, then invalidates
     * so the overlay is gone on the next draw.
     */
    private void resetEffects() {
        final int count = effectCount;
        final ClickEffect[] items = effectPool;
        for (int i = 0; i < count; i++) {
            items[i].cancel();
        }

        if (items != null) {
            Arrays.fill(items, 0, count, null);
        }
        effectCount = 0;
        invalidateInternal(false);
    }

    /**
     * Drops the live effect and clears pressed so a later press starts fresh, then clears the
     * pool.
     */
    private void endEffects() {
        if (effect != null) {
            effect.cancel();
            effect = null;
            pressed = false;
        }
        resetEffects();
    }

    /**
     * 每次执行draw,压缩一下effect,去掉已经停止的effects
     */
    private void compactEffects() {
        ClickEffect[] items = effectPool;
        int count = effectCount;
        int ix = 0;
        // Keeps unfinished effects, in order, at the front. Example: [A finished, B running, C
        // finished] with count 3 becomes [B, null, null] with count 1.
        for (int i = 0; i < count; i++) {
            if (!items[i].isFinished()) {
                items[ix++] = items[i];
            }
        }
        for (int i = ix; i < count; i++) {
            items[i] = null;
        }
        effectCount = ix;
    }

    private void setPressed(boolean pressed) {
        if (this.pressed == pressed) return;
        this.pressed = pressed;
        if (pressed) {
            startEffect();
        } else {
            stopEffect();
        }
    }

    /**
     * Refuses to start when the pool already holds 10 effects, which keeps stopEffect within the
     * 10 slots it allocates. An existing live effect is reused rather than replaced.
     */
    private void startEffect() {
        if (effectCount >= 10) return;
        if (effect == null) {
            effect = new FadeClickEffect(this, animated);
        }
        // start triggers an invalidate through onUpdate; startFadeIn records the start time that
        // the later fade-out delay is measured from.
        effect.start();
        effect.startFadeIn();
    }


    /**
     * Moves the live effect into the pool so its fade-out keeps drawing after release; the pool is
     * created on the first release.
     */
    private void stopEffect() {
        if (effect != null) {
            if (effectPool == null)
                effectPool = new ClickEffect[10];
            effectPool[effectCount++] = effect;
            effect.startFadeOut();
            effect = null;
        }
    }

    private void readColorAttributes(TypedArray a) {
        ColorStateList colors = a.getColorStateList(R.styleable.ColorDrawable_click_color);
        if (colors != null) {
            setPressColor(colors);
        }
    }


    /**
     * Throws for null. pressAlpha comes from the colour's pressed state, or from its default
     * colour if no pressed state is listed. For example, a pressed colour of 0x33000000 gives a
     * pressAlpha of 0x33, which is 51.
     */
    public void setPressColor(ColorStateList color) {
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null");
        }
        pressColor = color;
        int clr = color.getColorForState(new int[]{android.R.attr.state_pressed},
                color.getDefaultColor());
        pressAlpha = Color.alpha(clr);
        if (debug) {
            VLogUtils.d("vclickdrawable_4.1.0.1",
                    "pressColor:" + Integer.toHexString(clr) + "  mPressAlpha:" + pressAlpha + " this:" + this);
        }
        invalidateSelf();
    }

    public int getPressAlpha() {
        return pressAlpha;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean setDrawableByLayerId(int id, Drawable drawable) {
        return super.setDrawableByLayerId(id, drawable);
    }

    @Override
    public void setPaddingMode(int mode) {
        super.setPaddingMode(mode);
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // The attributes are obtained before super.inflate but read after it has built the layers;
        // the array is recycled only after that read.
        TypedArray a = obtainAttributes(r, theme, attrs,
                R.styleable.ColorDrawable);
        // Mode 1 is LayerDrawable's stack padding mode.
        setPaddingMode(1);
        super.inflate(r, parser, attrs, theme);
        readColorAttributes(a);
        a.recycle();
    }

    /**
     * Without a theme, attributes come straight from Resources; with one, theme attribute
     * references can be resolved.
     */
    protected static TypedArray obtainAttributes(
            Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // The content layers draw first. Finished effects are dropped next. Pooled fading effects
        // draw before the live one.
        super.draw(canvas);
        compactEffects();
        final int count = effectCount;
        if (effect != null || count > 0) {
            Paint p = getPaint();
            if (count > 0) {
                final ClickEffect[] items = effectPool;
                for (int i = 0; i < count; i++) {
                    items[i].draw(canvas, p);
                }
            }
            if (effect != null)
                effect.draw(canvas, p);
        }
    }

    /**
     * Scans the state set once. The drawable counts as pressed when it is enabled and pressed or
     * hovered, or when it is enabled, selectable and selected, active or activated. Example:
     * [enabled, selected] with selectable false gives not pressed.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean focused = false;
        boolean pressed = false;
        boolean hovered = false;
        boolean selected = false;
        boolean activated = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused) {
                focused = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            } else if (state == android.R.attr.state_hovered) {
                hovered = true;
            } else if (state == android.R.attr.state_selected || state == android.R.attr.state_active) {
                selected = true;
            } else if (state == android.R.attr.state_activated) {
                activated = true;
            }
        }
        if (debug) {
            VLogUtils.d("vclickdrawable_4.1.0.1",
                    "enabled:" + enabled + " focused:" + focused + " pressed:" + pressed + " hovered:" + hovered + " selected:" + selected +
                            " activated:" + activated + " color:" + Integer.toHexString(pressColor.getColorForState(getState(), 0xfff2f2f2)));
        }
        setPressed((enabled && pressed) ||
                (enabled && hovered) ||
                (enabled && selected && selectable) ||
                (enabled && activated && selectable));
        return super.onStateChange(stateSet);
    }

    /**
     * Both this method and invalidateInternal end in super.invalidateSelf; the flag passed to
     * invalidateInternal does not change what it does.
     */
    @Override
    public void invalidateSelf() {
        invalidateInternal(true);
    }

    void invalidateInternal(boolean all) {
        super.invalidateSelf();
    }

    /**
     * Ends the live effect's animators and clears the pool so that no fade keeps running after a
     * jump; the live effect itself stays set.
     */
    @Override
    public void jumpToCurrentState() {
        super.jumpToCurrentState();
        if (effect != null) {
            effect.cancel();
        }
        resetEffects();
    }

    /**
     * Each theme branch goes through setPressColor, so pressAlpha is recomputed along with the
     * colour. The day and night branches take fixed entries from the colour array that the theme
     * utility supplies.
     */
    public void applySystemColor(Context context) {
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float roundValue) {
                setPressColor(defaultColor);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setPressColor(ColorStateList.valueOf(colors[12]));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setPressColor(ColorStateList.valueOf(colors[6]));
            }

            @Override
            public void setViewDefaultColor() {
                // With a global theme applied, the colour list comes from a resource resolved
                // through getGlobalIdentifier; otherwise defaultColor is used.
                if (VGlobalThemeUtils.isApplyGlobalTheme(context)) {
                    setPressColor(VResUtils.getColorStateList(context,
                            VGlobalThemeUtils.getGlobalIdentifier(context,  R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_color_list_selector_background")));
                } else {
                    setPressColor(defaultColor);
                }
            }
        });
    }

    /**
     * Each effect is told about the new bounds so it can invalidate. Effects fill getBounds, so
     * the whole area is redrawn.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        final int count = effectCount;
        if (effect != null) {
            effect.onBoundsChanged();
        }
        if (count > 0) {
            final ClickEffect[] items = effectPool;
            for (int i = 0; i < count; i++) {
                items[i].onBoundsChanged();
            }
        }
        invalidateSelf();
    }

    /**
     * The paint is created once, and on each call its colour is reset to the press colour for the
     * current state, or to 0xfff2f2f2 when the list has none. Effects then replace its alpha.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
        int color = pressColor.getColorForState(getState(), 0xfff2f2f2);
        paint.setColor(color);
        return paint;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is stored on the shared paint, so it applies to every effect drawn
        // afterwards.
        getPaint().setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returning true makes the view pass state changes to onStateChange.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Hiding ends every effect. When the drawable really becomes visible again, it restarts the
     * effect if still pressed and then jumps animations to their end state.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            endEffects();
        } else if (changed) {
            if (pressed) {
                startEffect();
            }
            jumpToCurrentState();
        }
        return changed;
    }

    /**
     * The outline covers the full bounds, and its alpha is scaled from the drawable's 0 to 255
     * range to 0 to 1.
     */
    @Override
    public void getOutline(Outline outline) {
        outline.setRect(getBounds());
        outline.setAlpha(getAlpha() / 255.0f);
    }
}
