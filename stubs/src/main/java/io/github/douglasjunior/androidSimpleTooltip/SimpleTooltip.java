// Stand-in for the android-simple-tooltip library's SimpleTooltip (not served here): a PopupWindow
// that covers the anchor's window and places a bubble (content view plus a drawn arrow) beside the
// anchor view, with the Builder options the app uses.
package io.github.douglasjunior.androidSimpleTooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    /** Arrow directions: the side of the bubble the arrow sticks out of. */
    private static final int ARROW_LEFT = 0, ARROW_TOP = 1, ARROW_RIGHT = 2, ARROW_BOTTOM = 3;

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder b;
    private final View content;
    private final LinearLayout bubble;
    private final View arrow;
    private final int arrowSide;
    private final PopupWindow popup;
    private ObjectAnimator animator;
    private boolean dismissed;

    private SimpleTooltip(final Builder b) {
        this.b = b;
        final Context ctx = b.context;
        float dp = ctx.getResources().getDisplayMetrics().density;

        if (b.contentLayout != 0) {
            content = LayoutInflater.from(ctx).inflate(b.contentLayout, null, false);
        } else {
            TextView tv = new TextView(ctx);
            int pad = (int) (8 * dp);
            tv.setPadding(pad, pad, pad, pad);
            content = tv;
        }
        View tv = b.textViewId != 0 ? content.findViewById(b.textViewId) : content;
        if (tv instanceof TextView) {
            if (b.text != null) ((TextView) tv).setText(b.text);
            if (b.textColor != null) ((TextView) tv).setTextColor(b.textColor);
        }
        if (content.getBackground() == null) content.setBackgroundColor(b.backgroundColor);

        arrowSide = b.arrowDirection >= ARROW_LEFT && b.arrowDirection <= ARROW_BOTTOM
                ? b.arrowDirection : sideFromGravity(b.gravity);
        boolean vertical = arrowSide == ARROW_TOP || arrowSide == ARROW_BOTTOM;
        final int arrowW = (int) ((vertical ? 16 : 8) * dp), arrowH = (int) ((vertical ? 8 : 16) * dp);
        arrow = new View(ctx) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final Path path = new Path();

            @Override
            protected void onDraw(Canvas c) {
                float w = getWidth(), h = getHeight();
                path.reset();
                switch (arrowSide) {
                    case ARROW_TOP: path.moveTo(0, h); path.lineTo(w / 2, 0); path.lineTo(w, h); break;
                    case ARROW_BOTTOM: path.moveTo(0, 0); path.lineTo(w / 2, h); path.lineTo(w, 0); break;
                    case ARROW_LEFT: path.moveTo(w, 0); path.lineTo(0, h / 2); path.lineTo(w, h); break;
                    default: path.moveTo(0, 0); path.lineTo(w, h / 2); path.lineTo(0, h); break;
                }
                path.close();
                paint.setColor(b.arrowColor);
                c.drawPath(path, paint);
            }
        };
        arrow.setVisibility(b.showArrow ? View.VISIBLE : View.GONE);

        bubble = new LinearLayout(ctx) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int size = MeasureSpec.getSize(widthSpec);
                if (b.maxWidth > 0 && (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED || size > b.maxWidth)) {
                    widthSpec = MeasureSpec.makeMeasureSpec(b.maxWidth, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        bubble.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        bubble.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(arrowW, arrowH);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (arrowSide == ARROW_TOP || arrowSide == ARROW_LEFT) {
            bubble.addView(arrow, ap);
            bubble.addView(content, cp);
        } else {
            bubble.addView(content, cp);
            bubble.addView(arrow, ap);
        }

        FrameLayout overlay = new FrameLayout(ctx) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    boolean inside = e.getX() >= bubble.getX() && e.getX() < bubble.getX() + bubble.getWidth()
                            && e.getY() >= bubble.getY() && e.getY() < bubble.getY() + bubble.getHeight();
                    if (inside ? b.dismissOnInsideTouch : b.dismissOnOutsideTouch) {
                        dismiss();
                        return true;
                    }
                    if (!inside) return b.modal;
                }
                return super.dispatchTouchEvent(e);
            }
        };
        overlay.addView(bubble, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.addOnLayoutChangeListener((v, l, t, r, bt, ol, ot, or, ob) -> place(v));

        popup = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(b.focusable);
        popup.setClippingEnabled(false);
        popup.setOnDismissListener(() -> {
            dismissed = true;
            if (animator != null) animator.cancel();
            if (b.onDismissListener != null) b.onDismissListener.onDismiss(SimpleTooltip.this);
        });
    }

    private static int sideFromGravity(int gravity) {
        switch (gravity) {
            case Gravity.TOP: return ARROW_BOTTOM;
            case Gravity.START: case Gravity.LEFT: return ARROW_RIGHT;
            case Gravity.END: case Gravity.RIGHT: return ARROW_LEFT;
            default: return ARROW_TOP;
        }
    }

    /** Puts the bubble next to the anchor (arrow tip {@code margin} away) and the arrow at its centre. */
    private void place(View overlay) {
        int[] o = new int[2], a = new int[2];
        overlay.getLocationOnScreen(o);
        b.anchorView.getLocationOnScreen(a);
        float ax = a[0] - o[0], ay = a[1] - o[1];
        float aw = b.anchorView.getWidth(), ah = b.anchorView.getHeight();
        float w = bubble.getWidth(), h = bubble.getHeight();
        float x, y;
        switch (arrowSide) {
            case ARROW_BOTTOM: x = ax + aw / 2 - w / 2; y = ay - h - b.margin; break;
            case ARROW_LEFT: x = ax + aw + b.margin; y = ay + ah / 2 - h / 2; break;
            case ARROW_RIGHT: x = ax - w - b.margin; y = ay + ah / 2 - h / 2; break;
            default: x = ax + aw / 2 - w / 2; y = ay + ah + b.margin; break;
        }
        if (b.gravity == Gravity.CENTER) {
            x = ax + aw / 2 - w / 2;
            y = ay + ah / 2 - h / 2;
        }
        x = Math.max(0, Math.min(x, overlay.getWidth() - w));
        y = Math.max(0, Math.min(y, overlay.getHeight() - h));
        bubble.setX(x);
        bubble.setY(y);
        if (arrowSide == ARROW_TOP || arrowSide == ARROW_BOTTOM) {
            float target = ax + aw / 2 - x - arrow.getWidth() / 2f;
            arrow.setTranslationX(Math.max(0, Math.min(target, w - arrow.getWidth())) - arrow.getLeft());
        } else {
            float target = ay + ah / 2 - y - arrow.getHeight() / 2f;
            arrow.setTranslationY(Math.max(0, Math.min(target, h - arrow.getHeight())) - arrow.getTop());
        }
    }

    public void show() {
        b.anchorView.post(() -> {
            if (dismissed || popup.isShowing() || b.anchorView.getWindowToken() == null) return;
            popup.showAtLocation(b.anchorView.getRootView(), Gravity.NO_GRAVITY, 0, 0);
            if (b.animated) {
                float d = 4 * b.context.getResources().getDisplayMetrics().density;
                boolean vertical = arrowSide == ARROW_TOP || arrowSide == ARROW_BOTTOM;
                animator = ObjectAnimator.ofFloat(content, vertical ? View.TRANSLATION_Y : View.TRANSLATION_X, -d, d);
                animator.setDuration(800);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
        });
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        if (dismissed) return;
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            dismissed = true;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) content.findViewById(id);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private Integer textColor;
        private int backgroundColor = Color.BLACK;
        private int arrowColor = Color.BLACK;
        private boolean modal;
        private boolean showArrow = true;
        private boolean animated;
        private int arrowDirection = -1;
        private float margin;
        private int maxWidth;
        private int contentLayout;
        private int textViewId;
        private boolean focusable;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) { this.anchorView = anchorView; return this; }

        public Builder text(int textRes) { this.text = context.getString(textRes); return this; }

        public Builder text(CharSequence text) { this.text = text; return this; }

        public Builder gravity(int gravity) { this.gravity = gravity; return this; }

        public Builder dismissOnOutsideTouch(boolean value) { this.dismissOnOutsideTouch = value; return this; }

        public Builder dismissOnInsideTouch(boolean value) { this.dismissOnInsideTouch = value; return this; }

        public Builder textColor(int color) { this.textColor = color; return this; }

        public Builder backgroundColor(int color) { this.backgroundColor = color; return this; }

        public Builder arrowColor(int color) { this.arrowColor = color; return this; }

        /** The overlay always covers the window; modal decides whether touches outside the bubble are swallowed. */
        public Builder modal(boolean modal) { this.modal = modal; return this; }

        public Builder showArrow(boolean showArrow) { this.showArrow = showArrow; return this; }

        public Builder animated(boolean animated) { this.animated = animated; return this; }

        public Builder arrowDirection(int arrowDirection) { this.arrowDirection = arrowDirection; return this; }

        /** A dimension resource id. */
        public Builder margin(int marginRes) { this.margin = context.getResources().getDimension(marginRes); return this; }

        /** A dimension resource id. */
        public Builder maxWidth(int maxWidthRes) { this.maxWidth = context.getResources().getDimensionPixelSize(maxWidthRes); return this; }

        public Builder contentView(int layoutRes) { this.contentLayout = layoutRes; this.textViewId = 0; return this; }

        public Builder contentView(int layoutRes, int textViewId) { this.contentLayout = layoutRes; this.textViewId = textViewId; return this; }

        public Builder focusable(boolean focusable) { this.focusable = focusable; return this; }

        public Builder onDismissListener(OnDismissListener listener) { this.onDismissListener = listener; return this; }

        public SimpleTooltip build() {
            if (anchorView == null) throw new IllegalArgumentException("anchorView is required");
            return new SimpleTooltip(this);
        }
    }
}
