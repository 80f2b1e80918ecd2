// Stand-in for the Leonids library's ParticleSystem (not served here): emits ImageViews of one
// drawable from a point in the parent, moves, rotates and fades them every frame with a
// TimeAnimator, and applies the added modifiers. Speeds are dp per millisecond, angles degrees
// (0 = right, 90 = down), rotation speeds degrees per second, emit coordinates are on screen.
package com.plattysoft.leonids;

import android.animation.TimeAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final class Particle {
        final ImageView view;
        long born;
        float x, y, vx, vy, rotationSpeed;

        Particle(ImageView view) {
            this.view = view;
        }
    }

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    private final List<Particle> active = new ArrayList<>();
    private final List<Particle> pool = new ArrayList<>();

    private float speedMin, speedMax;
    private int angleMin, angleMax;
    private float rotationSpeedMin, rotationSpeedMax;
    private long fadeOutMillis;

    private TimeAnimator animator;
    private boolean emitting;
    private float emitX, emitY;
    private int particlesPerSecond;
    private long emitStart;
    private long emitted;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        this.density = parent.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** A range whose max is below its min wraps through 0 degrees, e.g. 340..0 is 340..360. */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.angleMin = minAngle;
        this.angleMax = maxAngle < minAngle ? maxAngle + 360 : maxAngle;
        return this;
    }

    public ParticleSystem setFadeOut(long millis) {
        this.fadeOutMillis = millis;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minDegreesPerSecond, float maxDegreesPerSecond) {
        this.rotationSpeedMin = minDegreesPerSecond;
        this.rotationSpeedMax = maxDegreesPerSecond;
        return this;
    }

    /** Emits particlesPerSecond particles from the screen point (x, y) until stopEmitting. */
    public void emit(int x, int y, int particlesPerSecond) {
        int[] loc = new int[2];
        parent.getLocationOnScreen(loc);
        emitX = x - loc[0];
        emitY = y - loc[1];
        this.particlesPerSecond = particlesPerSecond;
        emitStart = -1;
        emitted = 0;
        emitting = true;
        if (animator == null) {
            animator = new TimeAnimator();
            animator.setTimeListener((a, total, delta) -> onFrame(total));
            animator.start();
        }
    }

    public void stopEmitting() {
        emitting = false;
    }

    /** Stops at once and removes every particle view from the parent. */
    public void cancel() {
        emitting = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        for (Particle p : active) parent.removeView(p.view);
        for (Particle p : pool) parent.removeView(p.view);
        active.clear();
        pool.clear();
    }

    private void onFrame(long now) {
        if (emitting) {
            if (emitStart < 0) emitStart = now;
            long total = (now - emitStart) * particlesPerSecond / 1000;
            long due = total - emitted;
            for (; due > 0 && active.size() < maxParticles; due--) {
                spawn(now);
            }
            // Particles that did not fit under maxParticles are skipped, not queued.
            emitted = total;
        }
        for (int i = active.size() - 1; i >= 0; i--) {
            Particle p = active.get(i);
            long age = now - p.born;
            if (age >= timeToLive) {
                p.view.setVisibility(View.INVISIBLE);
                active.remove(i);
                pool.add(p);
                continue;
            }
            update(p, age);
        }
        if (!emitting && active.isEmpty() && animator != null) {
            animator.end();
            animator = null;
        }
    }

    private void spawn(long now) {
        Particle p;
        if (!pool.isEmpty()) {
            p = pool.remove(pool.size() - 1);
        } else {
            ImageView v = new ImageView(parent.getContext());
            Drawable.ConstantState cs = drawable.getConstantState();
            v.setImageDrawable(cs != null ? cs.newDrawable(parent.getResources()).mutate() : drawable);
            parent.addView(v, new ViewGroup.LayoutParams(
                    Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight())));
            p = new Particle(v);
        }
        float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
        double angle = Math.toRadians(angleMin + random.nextFloat() * (angleMax - angleMin));
        p.born = now;
        p.x = emitX;
        p.y = emitY;
        p.vx = (float) (speed * Math.cos(angle));
        p.vy = (float) (speed * Math.sin(angle));
        p.rotationSpeed = rotationSpeedMin + random.nextFloat() * (rotationSpeedMax - rotationSpeedMin);
        p.view.setVisibility(View.VISIBLE);
        active.add(p);
        update(p, 0);
    }

    private void update(Particle p, long age) {
        View v = p.view;
        int w = v.getLayoutParams().width, h = v.getLayoutParams().height;
        v.setTranslationX(p.x + p.vx * age - w / 2f - v.getLeft());
        v.setTranslationY(p.y + p.vy * age - h / 2f - v.getTop());
        v.setRotation(p.rotationSpeed * age / 1000f);
        long left = timeToLive - age;
        v.setAlpha(fadeOutMillis > 0 && left < fadeOutMillis ? left / (float) fadeOutMillis : 1f);
        for (ParticleModifier m : modifiers) m.apply(v, age);
    }
}
