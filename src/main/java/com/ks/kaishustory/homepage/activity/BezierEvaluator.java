/*
 * Computes points on a quadratic Bezier curve for an animator: t runs from 0 at the start point to
 * 1 at the end, and the path bends toward the fixed control point.
 */
package com.ks.kaishustory.homepage.activity;

import android.graphics.Point;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * 二阶贝塞尔曲线估值器: 从起点经控制点弯向终点, 飞入播放条的动画用它算每一帧的位置
 */
public class BezierEvaluator implements TypeEvaluator<Point> {

    private Point controlPoint;

    public BezierEvaluator(Point controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public Point evaluate(float t, Point startValue, Point endValue) {
        // B(t) = (1-t)^2 * P0 + 2t(1-t) * P1 + t^2 * P2
        float u = 1 - t;
        // Example: start (0,0), control (100,0), end (100,100), t=0.5 gives x=0+50+25=75 and
        // y=0+0+25=25; the int cast truncates any fraction.
        int x = (int) (u * u * startValue.x + 2 * t * u * controlPoint.x + t * t * endValue.x);
        int y = (int) (u * u * startValue.y + 2 * t * u * controlPoint.y + t * t * endValue.y);
        return new Point(x, y);
    }
}
